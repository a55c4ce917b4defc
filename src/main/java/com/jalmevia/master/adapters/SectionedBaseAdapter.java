/*
 * Maps flat list positions to sections: each section takes one header row followed by its items.
 * ListView sees two view types, so headers and items recycle separately. Subclasses supply the
 * counts and views for each section, and getItem, getItemId and getView find the section by
 * walking the counts from the start.
 */
package com.jalmevia.master.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Flattens sections into list positions: each section is one header row followed by its items.
 */
public abstract class SectionedBaseAdapter extends SFBaseAdapter {
    private static final int ITEM_VIEW_TYPE = 0;
    private static final int HEADER_VIEW_TYPE = 1;

    public SectionedBaseAdapter(Activity activity) {
        super(activity);
    }

    public abstract Object getItem(int section, int position);

    public abstract long getItemId(int section, int position);

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        int count = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            // The +1 is the section's header row; for example, sections of 2 and 3 items give a
            // count of 7.
            count += getCountForSection(section) + 1;
        }
        return count;
    }

    public int getSectionForPosition(int position) {
        int start = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            int end = start + getCountForSection(section) + 1;
            if (position < end) return section;
            start = end;
        }
        // A position past the last section, or any position when there are no sections, falls
        // through to section 0.
        return 0;
    }

    /**
     * Returns -1 for a section header.
     */
    public int getPositionInSectionForPosition(int position) {
        int start = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            int end = start + getCountForSection(section) + 1;
            // Example with sections of 2 and 3 items: position 3 is past the first range 0..2, so
            // start is 3 and 3-3-1 gives -1, the header; position 4 gives 0.
            if (position < end) return position - start - 1;
            start = end;
        }
        // Out-of-range positions return 0, not -1, so they never count as headers.
        return 0;
    }

    public boolean isSectionHeader(int position) {
        return getPositionInSectionForPosition(position) == -1;
    }

    @Override
    public Object getItem(int position) {
        // Headers have no data item, so they map to null and to an id of 0.
        if (isSectionHeader(position)) return null;
        return getItem(getSectionForPosition(position), getPositionInSectionForPosition(position));
    }

    @Override
    public long getItemId(int position) {
        if (isSectionHeader(position)) return 0;
        return getItemId(getSectionForPosition(position), getPositionInSectionForPosition(position));
    }

    @Override
    public int getViewTypeCount() {
        // Must cover both values from getItemViewType, 0 and 1, which ListView uses to pick a
        // recycle pool.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeader(position) ? HEADER_VIEW_TYPE : ITEM_VIEW_TYPE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int section = getSectionForPosition(position);
        if (isSectionHeader(position)) {
            return getSectionHeaderView(section, convertView, parent);
        }
        return getItemView(section, getPositionInSectionForPosition(position), convertView, parent);
    }
}
