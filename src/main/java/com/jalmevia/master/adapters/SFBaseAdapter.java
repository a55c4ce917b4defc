/*
 * Keeps the activity as a Context for Glide and new views, and as an Activity for inflation and
 * casts.
 */
package com.jalmevia.master.adapters;

import android.app.Activity;
import android.content.Context;
import android.widget.BaseAdapter;

public abstract class SFBaseAdapter extends BaseAdapter {
    protected Context mContext;
    protected Activity mActivity;

    public SFBaseAdapter(Activity activity) {
        mContext = activity;
        mActivity = activity;
    }
}
