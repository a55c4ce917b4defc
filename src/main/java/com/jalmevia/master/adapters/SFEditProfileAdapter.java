/*
 * Lays out a user's profile fields in sections: the outer list gives the sections, and each inner
 * list of SFUserMeta gives the rows. A row shows the meta's label and value and always sets the
 * placeholder as its hint, so an empty value shows the hint instead. Section headers come from a
 * fixed list of three titles, not from the data.
 */
package com.jalmevia.master.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalmevia.master.R;
import com.jalmevia.master.models.SFUserMeta;

import java.util.List;

/**
 * Edit profile rows: one section per list of SFUserMeta, each row a label and its value, with
 * the placeholder as a hint when the value is empty.
 */
public class SFEditProfileAdapter extends SectionedBaseAdapter {

    /**
     * Header titles by section index; sections past the third reuse the last title.
     */
    private static final String[] SECTION_TITLES = {"Username", "Personal Details", "Additional Details"};

    protected UserMetaViewHolder userMetaViewHolder;
    protected SeparatorViewHolder separatorViewHolder;
    private View userMetaItemView = null;
    private View separatorItemView = null;

    private List<List<SFUserMeta>> mUserMetaItems;

    public SFEditProfileAdapter(Activity activity, List<List<SFUserMeta>> userMetaItems) {
        super(activity);
        mUserMetaItems = userMetaItems;
    }

    @Override
    public Object getItem(int section, int position) {
        return mUserMetaItems.get(section).get(position);
    }

    @Override
    public long getItemId(int section, int position) {
        return 0;
    }

    @Override
    public int getSectionCount() {
        // A null outer list yields an empty adapter, and getCount then returns 0.
        return mUserMetaItems != null ? mUserMetaItems.size() : 0;
    }

    @Override
    public int getCountForSection(int section) {
        List<SFUserMeta> items = mUserMetaItems.get(section);
        // A null inner list still gives its section a header row, just no items.
        return items != null ? items.size() : 0;
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        userMetaItemView = convertView;

        if (convertView != null) {
            // The tag holds the holder made when the row was inflated; item rows and header rows
            // recycle separately because getItemViewType tells them apart.
            userMetaViewHolder = (UserMetaViewHolder) convertView.getTag();
        } else {
            userMetaItemView = mActivity.getLayoutInflater().inflate(R.layout.list_item_edit_profile, parent, false);
            userMetaViewHolder = new UserMetaViewHolder(userMetaItemView);
            userMetaItemView.setTag(userMetaViewHolder);
        }

        SFUserMeta userMeta = (SFUserMeta) getItem(section, position);
        String value = userMeta.getValue();
        // The text "null" in any case counts as a missing value, so "NULL" becomes "" and the
        // placeholder hint shows instead.
        if (value == null || value.equalsIgnoreCase("null")) {
            value = "";
        }

        userMetaViewHolder.userMetaLabelTextView.setText(userMeta.getLabel());
        // Text and hint are set on every bind, so a recycled row never shows the previous meta's
        // value.
        userMetaViewHolder.userMetaValueTextView.setText(value);
        userMetaViewHolder.userMetaValueTextView.setHint(userMeta.getPlaceholder());

        return userMetaItemView;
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

        // Example: section 1 gives "PERSONAL DETAILS", and section 4 is clamped to index 2 and
        // gives "ADDITIONAL DETAILS".
        separatorViewHolder.headerTextView.setText(SECTION_TITLES[Math.min(section, SECTION_TITLES.length - 1)].toUpperCase());

        return separatorItemView;
    }

    static class SeparatorViewHolder {
        @BindView(R.id.textSeparator)
        TextView headerTextView;

        public SeparatorViewHolder(View v) {
            ButterKnife.bind(this, v);
        }
    }

    static class UserMetaViewHolder {
        @BindView(R.id.userMetaLabelTextView)
        TextView userMetaLabelTextView;

        @BindView(R.id.userMetaValueTextView)
        TextView userMetaValueTextView;

        public UserMetaViewHolder(View v) {
            ButterKnife.bind(this, v);
        }
    }
}
