/*
 * Shows art images grouped by category: each map key becomes a section whose header is the key in
 * upper case, and each SFArt in its list becomes a row whose img Glide loads. Section numbers
 * index mCategories, which is copied from the map's keys once in the constructor, so keys added to
 * the map later never become sections.
 */
package com.jalmevia.master.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jalmevia.master.R;
import com.jalmevia.master.models.SFArt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Fan cam art, one section per category in the map's order, one image per row.
 */
public class SFArtAdapter extends SectionedBaseAdapter {

    /**
     * Holder and view of the row bound most recently; they are read only inside the call that set
     * them.
     */
    protected ArtViewHolder artViewHolder;
    protected SeparatorViewHolder separatorViewHolder;
    private View artItemView = null;
    private View separatorItemView = null;

    private LinkedHashMap<String, List<SFArt>> mArtItems;
    private List<String> mCategories;

    public SFArtAdapter(Activity activity, LinkedHashMap<String, List<SFArt>> artItems) {
        super(activity);
        mArtItems = artItems;
        // Copy of the keys in the LinkedHashMap's insertion order; section i is the i-th key.
        mCategories = new ArrayList<>(artItems.keySet());
    }

    @Override
    public Object getItem(int section, int position) {
        return mArtItems.get(mCategories.get(section)).get(position);
    }

    @Override
    public long getItemId(int section, int position) {
        return 0;
    }

    @Override
    public int getSectionCount() {
        return mCategories.size();
    }

    @Override
    public int getCountForSection(int section) {
        return mArtItems.get(mCategories.get(section)).size();
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        artItemView = convertView;

        if (convertView != null) {
            // A recycled row carries the holder that was set as its tag when it was inflated. The
            // cast relies on getItemViewType, which keeps item rows and header rows in separate
            // recycle pools.
            artViewHolder = (ArtViewHolder) convertView.getTag();
        } else {
            artItemView = mActivity.getLayoutInflater().inflate(R.layout.list_item_art, parent, false);
            artViewHolder = new ArtViewHolder(artItemView);
            artItemView.setTag(artViewHolder);
        }

        SFArt art = (SFArt) getItem(section, position);
        // fitCenter scales the whole image to fit the ImageView without cropping it.
        Glide.with(mContext).load(art.getImg()).apply(RequestOptions.fitCenterTransform()).into(artViewHolder.artImageView);

        return artItemView;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        separatorItemView = convertView;

        if (convertView != null) {
            separatorViewHolder = (SeparatorViewHolder) convertView.getTag();
        } else {
            separatorItemView = mActivity.getLayoutInflater().inflate(R.layout.list_header_layout, parent, false);
            separatorViewHolder = new SeparatorViewHolder(separatorItemView);
            separatorItemView.setTag(separatorViewHolder);
        }

        String category = mCategories.get(section);
        // A null key, which LinkedHashMap allows, shows an empty header.
        separatorViewHolder.headerTextView.setText(category != null ? category.toUpperCase() : "");

        return separatorItemView;
    }

    static class SeparatorViewHolder {
        @BindView(R.id.textSeparator)
        TextView headerTextView;

        public SeparatorViewHolder(View v) {
            ButterKnife.bind(this, v);
        }
    }

    static class ArtViewHolder {
        @BindView(R.id.artImageView)
        ImageView artImageView;

        public ArtViewHolder(View v) {
            ButterKnife.bind(this, v);
        }
    }
}
