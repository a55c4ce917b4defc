/*
 * Fills its background with the brand primary colour and centres a single white title label whose
 * text setTitle replaces.
 */
package com.jalmevia.master.ui.components;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalmevia.master.models.SFBrand;

/**
 * A details screen's title bar in the brand colour.
 */
public class SFDetailsNavBar extends FrameLayout {

    private TextView mTitleTextView;

    public SFDetailsNavBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(SFBrand.getPrimaryColor(context));
        mTitleTextView = new TextView(context);
        mTitleTextView.setTextColor(Color.WHITE);
        // setTextSize with a plain number uses scaled pixels, so the title follows the user's font
        // size setting.
        mTitleTextView.setTextSize(18);
        addView(mTitleTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setTitle(String title) {
        mTitleTextView.setText(title);
    }
}
