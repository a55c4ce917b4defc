/*
 * Adds no behaviour to AppCompatImageView; it declares only the constructor used for layout
 * inflation.
 */
package com.jalmevia.master.ui.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The small icon that marks a feed row's type.
 */
public class SFFeedTypeImageView extends AppCompatImageView {

    public SFFeedTypeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
