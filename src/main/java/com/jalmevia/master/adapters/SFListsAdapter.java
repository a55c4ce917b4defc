/*
 * Feeds a one-section list in which each item shows either an image or its display text, never
 * both. A non-empty image URL is loaded with Glide and hides the text; otherwise the text is shown
 * and the image hidden. Recycled row views keep a view holder in their tag, so a bind updates
 * existing child views instead of looking them up again. The header follows the same recycle
 * pattern and stays hidden while the title hook returns null.
 */
package com.jalmevia.master.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.RequestOptions;
import com.jalmevia.master.R;
import com.jalmevia.master.models.SFList;

import java.util.List;

public class SFListsAdapter extends SectionedBaseAdapter {

    /**
     * Holder of the row bound most recently; it is reassigned on each getItemView call.
     */
    protected ListViewHolder listViewHolder;
    protected SeparatorViewHolder separatorViewHolder;
    private View listItemView = null;
    private View separatorItemView = null;

    /**
     * Runs after super(activity) returns, so it reads mContext as the base constructor set it.
     */
    private LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    /**
     * Items in display order; a null list yields no rows.
     */
    private List<SFList> mListItems;

    public SFListsAdapter(Activity activity, List<SFList> lists) {
        super(activity);
        mListItems = lists;
    }

    @Override
    public Object getItem(int section, int position) {
        // The section is ignored since getSectionCount reports a single section.
        return mListItems.get(position);
    }

    @Override
    public int getSectionCount() {
        return 1;
    }

    @Override
    public int getCountForSection(int section) {
        return mListItems != null ? mListItems.size() : 0;
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        // Keeps the recycled view when one is given; it is replaced only if a new row has to be
        // inflated.
        listItemView = convertView;

        if (convertView != null) {
            listViewHolder = (ListViewHolder) convertView.getTag();
        }
        else {
            listItemView = mActivity.getLayoutInflater().inflate(R.layout.list_item_list, parent, false);
            listViewHolder = new ListViewHolder(listItemView);
            listItemView.setTag(listViewHolder);
        }


        SFList listItem = (SFList)getItem(section, position);
        String display = listItem.getDisplay();

        // The text is set even when an image will hide it, so the text view never keeps a recycled
        // item's text.
        listViewHolder.listContentTextView.setText(display);

        String imageURL = listItem.getImageUrl();


        // Image NOT Required
        if (imageURL != null && imageURL.length() > 0) {
            // Fit-center scales the whole image to fit inside the view without cropping; the
            // placeholder drawable shows until the load completes.
            RequestOptions options = new RequestOptions();
            options.transform(new FitCenter());
            options.placeholder(R.drawable.background_home_imageview);
            Glide.with(mContext).load(imageURL).apply(options).into(listViewHolder.listContentImageView);
            // Visibility is set in both branches because a recycled row may have been showing the
            // other mode.
            listViewHolder.listContentImageView.setVisibility(View.VISIBLE);
            listViewHolder.listContentTextView.setVisibility(View.GONE);
        }
        else {
            // Without a URL the image view is hidden, not cleared, so only the text is visible.
            listViewHolder.listContentTextView.setVisibility(View.VISIBLE);
            listViewHolder.listContentImageView.setVisibility(View.GONE);
        }


        return listItemView;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView,  ViewGroup parent) {
        // Same recycle-or-inflate pattern as the rows, using the shared header layout.
        separatorItemView = convertView;
        if (convertView != null) {
            separatorViewHolder = (SeparatorViewHolder) convertView.getTag();
        }
        else {
            separatorItemView = mActivity.getLayoutInflater().inflate(R.layout.list_header_layout, parent, false);
            separatorViewHolder = new SeparatorViewHolder(separatorItemView);
            separatorItemView.setTag(separatorViewHolder);
        }

        String title = getHeaderTextForSection(section);

        // A null or empty title hides the header text view; otherwise it is shown uppercased.
        if (title != null && title.length() > 0) {
            separatorViewHolder.headerTextView.setText(getHeaderTextForSection(section).toUpperCase());
            separatorViewHolder.headerTextView.setVisibility(View.VISIBLE);
        }
        else
            separatorViewHolder.headerTextView.setVisibility(View.GONE);

        return separatorItemView;
    }

    /**
     * Title hook for subclasses; the null here leaves every header hidden.
     */
    protected String getHeaderTextForSection(int section) {
        return null;
    }

    static class SeparatorViewHolder {
        public SeparatorViewHolder(View v) {
            ButterKnife.bind(this, v);
        }

        @BindView(R.id.textSeparator)
        TextView headerTextView;

    }

    /**
     * Caches the row's image and text views; ButterKnife binds them by id once per inflated row.
     */
    static class ListViewHolder {
        public ListViewHolder(View v) {
            ButterKnife.bind(this, v);
        }

        @BindView(R.id.listContentImageView)
        ImageView listContentImageView;

        @BindView(R.id.listContentTextView)
        TextView listContentTextView;

    }

    @Override
    public long getItemId(int section, int position) {
        // Each row reports id 0.
        return 0;
    }
}
