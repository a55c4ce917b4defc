/*
 * Gives the brand's primary colour as an int for views and as a hex string, both through
 * getPrimaryColor.
 */
package com.jalmevia.master.models;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.jalmevia.master.R;
import com.jalmevia.master.util.SFPreferences;

/**
 * Brand colours of the current network, falling back to the app's colorPrimary.
 */
public class SFBrand {

    public static int getPrimaryColor(Context context) {
        SFNetwork network = SFPreferences.getCurrentNetwork(context);
        if (network != null && network.getNetworkInfo() != null) {
            String color = network.getNetworkInfo().getPrimaryColor();
            if (color != null && color.length() > 0) {
                // Color.parseColor throws IllegalArgumentException for a string it can't parse;
                // only a null or empty string falls back to colorPrimary.
                return Color.parseColor(color);
            }
        }
        return ContextCompat.getColor(context, R.color.colorPrimary);
    }

    public static String getPrimaryColorHexString(Context context) {
        // The mask drops the alpha byte, so 0xFF3366CC becomes "#3366CC".
        return String.format("#%06X", 0xFFFFFF & getPrimaryColor(context));
    }
}
