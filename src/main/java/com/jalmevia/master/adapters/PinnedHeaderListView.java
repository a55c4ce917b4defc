/*
 * Draws a copy of the current section's header on top of the list after the rows are drawn, and
 * turns raw click positions into section and row numbers. Both paths strip the ListView's own
 * header views from the position, then unwrap a HeaderViewListAdapter to reach the
 * SectionedBaseAdapter. With any other adapter nothing is pinned and clicks are ignored. The
 * pinned view is reused across frames as the adapter's convertView.
 */
package com.jalmevia.master.adapters;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView for a SectionedBaseAdapter that draws the current section header over the top of the
 * list, and reports clicks by section and position. Header views added with addHeaderView are
 * skipped.
 */
public class PinnedHeaderListView extends ListView {
    /**
     * Header view last returned by the adapter; it is passed back as convertView so each frame
     * rebinds it instead of inflating a new one.
     */
    private View mPinnedHeader;

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private static SectionedBaseAdapter getSectionedAdapter(ListAdapter adapter) {
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof SectionedBaseAdapter ? (SectionedBaseAdapter) adapter : null;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Dropped so that a view made by the old adapter is never handed to the new one as
        // convertView.
        mPinnedHeader = null;
        super.setAdapter(adapter);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        SectionedBaseAdapter adapter = getSectionedAdapter(getAdapter());
        int first = getFirstVisiblePosition() - getHeaderViewsCount();
        // first < 0 means a list header view is at the top, and first >= count means a footer is.
        // A child count of 0 guards the getChildAt(0) call below.
        if (adapter == null || first < 0 || first >= adapter.getCount() || getChildCount() == 0) return;
        // A header already lying at the top needs no copy drawn over it.
        if (adapter.isSectionHeader(first) && getChildAt(0).getTop() >= getPaddingTop()) return;

        mPinnedHeader = adapter.getSectionHeaderView(adapter.getSectionForPosition(first), mPinnedHeader, this);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // The view isn't added as a child, so this list measures and lays it out itself: exactly
        // the padded width, any height it asks for, placed at the origin.
        mPinnedHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = mPinnedHeader.getMeasuredHeight();
        mPinnedHeader.layout(0, 0, width, height);

        // The next section's header pushes the pinned one up as it arrives.
        int offset = 0;
        View next = getChildAt(1);
        if (next != null && first + 1 < adapter.getCount() && adapter.isSectionHeader(first + 1)) {
            // Example: height 40, top padding 0 and the next header's top at 30 give an offset of
            // -10, so the pinned header is drawn 10px higher; once next.top reaches 40 or more,
            // the offset stays 0.
            offset = Math.min(0, next.getTop() - getPaddingTop() - height);
        }
        // save and restore keep the translation from affecting later drawing on this canvas.
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
        mPinnedHeader.draw(canvas);
        canvas.restore();
    }

    public static abstract class OnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int rawPosition, long id) {
            ListAdapter listAdapter = (ListAdapter) parent.getAdapter();
            if (listAdapter instanceof HeaderViewListAdapter) {
                // Same header-view shift as in dispatchDraw, so rawPosition becomes an index into
                // the sectioned adapter.
                rawPosition -= ((HeaderViewListAdapter) listAdapter).getHeadersCount();
            }
            SectionedBaseAdapter adapter = getSectionedAdapter(listAdapter);
            // Clicks on header or footer views fall outside this range and are dropped.
            if (adapter == null || rawPosition < 0 || rawPosition >= adapter.getCount()) return;

            int section = adapter.getSectionForPosition(rawPosition);
            int position = adapter.getPositionInSectionForPosition(rawPosition);
            if (position == -1) {
                onSectionClick(parent, view, section, id);
            } else {
                onItemClick(parent, view, section, position, id);
            }
        }

        public abstract void onItemClick(AdapterView<?> parent, View view, int section, int position, long id);

        public abstract void onSectionClick(AdapterView<?> parent, View view, int section, long id);
    }
}
