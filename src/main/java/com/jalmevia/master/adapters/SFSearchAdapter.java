/*
 * Fills a one-section list with search results, one row per SFSearchList entry in the list given
 * to the constructor. The base class sizes the list through getSectionCount, getCountForSection
 * and getItem, then calls getItemView and getSectionHeaderView, which reuse recycled views and the
 * holders kept in their tags. Each row shows a username and a circle-cropped profile picture
 * loaded by Glide. The header text comes from getHeaderTextForSection, which returns null unless
 * overridden, so the header is hidden by default.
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
import com.bumptech.glide.request.RequestOptions;
import com.jalmevia.master.R;
import com.jalmevia.master.models.SFSearchList;

import java.util.List;

import org.json.JSONObject;

@SuppressWarnings("unchecked") public class SFSearchAdapter extends SectionedBaseAdapter {

    private JSONObject mCaptainsObj;
    private View userItemView = null;
    protected UserViewHolder userViewHolder;
    private View separatorItemView = null;
    protected SeparatorViewHolder separatorViewHolder;
    private LayoutInflater mInflater;
    /**
     * Stored as passed in; null is reported as zero rows by getCountForSection.
     */
    private List<SFSearchList> mUsers;

    public SFSearchAdapter(Activity activity, List<SFSearchList> users) {
        super(activity);

        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mUsers = users;
    }

    @Override
    public Object getItem(int section, int position) {
        // Only position is used, since there is a single section covering the whole list.
        return mUsers.get(position);
    }

    @Override
    public long getItemId(int section, int position) {
        // Do not implement
        return 0;
    }

    @Override
    public int getSectionCount() {
        // Only one section needed
        return 1;
    }

    @Override
    public int getCountForSection(int section) {
        // A null list yields 0, so no row is requested and getItem never reads it.
        return mUsers != null ? mUsers.size() : 0;
    }

    @Override
    public View getItemView(int section, int position, View view, ViewGroup parent) {
        userItemView = view;

        // A recycled row already carries its UserViewHolder as tag, so view binding runs only for
        // newly inflated rows.
        if (userItemView != null) {
            userViewHolder = (UserViewHolder) userItemView.getTag();
        } else {
            // attachToRoot is false so the list, not the inflater, attaches the row while the
            // layout params still come from parent.
            userItemView = mActivity.getLayoutInflater().inflate(R.layout.list_item_search, parent, false);
            userViewHolder = new UserViewHolder(userItemView);
            userItemView.setTag(userViewHolder);
        }

        SFSearchList userItem = (SFSearchList) getItem(section, position);

        String userName = userItem.getUsername();
        String userPhoto = userItem.getProfilePicCropped();

        // Set unconditionally so a recycled row always shows the current user's name, even when it
        // is null.
        userViewHolder.leaderNameTextView.setText(userName);

        if (userPhoto != null && userPhoto.length() > 0) {
            // circleCropTransform crops the loaded picture to a circle before it is placed in
            // leaderImageView.
            Glide.with(mContext)
                    .load(userPhoto)
                    .apply(RequestOptions.circleCropTransform())
                    .into(userViewHolder.leaderImageView);
        } else { // a recycled row drops the previous user's picture
            Glide.with(mContext).clear(userViewHolder.leaderImageView);
        }

        return userItemView;
    }

    @Override
    public View getSectionHeaderView(int section, View view, ViewGroup parent) {
        separatorItemView = view;

        if (separatorItemView != null) {
            separatorViewHolder = (SeparatorViewHolder) separatorItemView.getTag();
        } else {
            separatorItemView = mActivity.getLayoutInflater().inflate(R.layout.list_header_layout, parent, false);
            separatorViewHolder = new SeparatorViewHolder(separatorItemView);
            separatorItemView.setTag(separatorViewHolder);
        }

        // Null or empty header text hides the text view; otherwise it is shown upper-cased, e.g.
        // "results" becomes "RESULTS".
        String headerText = getHeaderTextForSection(section);
        if (headerText != null && headerText.length() > 0) {
            separatorViewHolder.headerTextView.setText(getHeaderTextForSection(section).toUpperCase());
            separatorViewHolder.headerTextView.setVisibility(View.VISIBLE);
        } else {
            separatorViewHolder.headerTextView.setVisibility(View.GONE);
        }

        return separatorItemView;
    }

    /**
     * Subclass hook for the header text; the default null keeps the header hidden.
     */
    protected String getHeaderTextForSection(int section) {
        // Override
        return null;
    }

    /**
     * Holds the header text view, bound from R.id.textSeparator once per inflated header.
     */
    static class SeparatorViewHolder {

        @BindView(R.id.textSeparator)
        TextView headerTextView;

        public SeparatorViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }

    /**
     * Binds the picture and name views once when a search row is inflated.
     */
    static class UserViewHolder {

        @BindView(R.id.leaderImageView)
        ImageView leaderImageView;
        @BindView(R.id.leaderNameTextView)
        TextView leaderNameTextView;

        public UserViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }

}
