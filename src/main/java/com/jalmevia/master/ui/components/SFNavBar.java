/*
 * Top bar container whose unread badge is built lazily on the first setBadgeCount call and then
 * only updated, so callers never create or remove it themselves.
 */
package com.jalmevia.master.ui.components;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalmevia.master.R;

/**
 * The home screen's top bar. Its children come from the layout; the unread badge sits on top of
 * them at the top right.
 */
public class SFNavBar extends FrameLayout {

    /**
     * Null until setBadgeCount first runs; after that the same view is reused for every count.
     */
    private TextView mBadgeTextView;

    public SFNavBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the count as text and hides the badge for zero or negative values, e.g. 3 shows "3"
     * while 0 sets GONE; the text is still updated while hidden.
     */
    public void setBadgeCount(int count) {
        if (mBadgeTextView == null) {
            mBadgeTextView = new TextView(getContext());
            mBadgeTextView.setId(R.id.navBarBadgeTextView);
            mBadgeTextView.setTextColor(Color.WHITE);
            mBadgeTextView.setBackgroundColor(Color.RED);
            mBadgeTextView.setPadding(8, 0, 8, 0);
            // Added after the layout's own children, so FrameLayout draws it above them; the
            // padding above is in raw pixels, not dp.
            addView(mBadgeTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        mBadgeTextView.setText(String.valueOf(count));
        mBadgeTextView.setVisibility(count > 0 ? VISIBLE : GONE);
    }
}
