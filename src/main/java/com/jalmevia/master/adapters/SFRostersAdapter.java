/*
 * Fills a one-section list with roster entries, one row per SFRoster in the list given to the
 * constructor. The base class sizes the list through getSectionCount, getCountForSection and
 * getItem, then builds rows with getItemView and the header with getSectionHeaderView. Each row is
 * reused when recycled and carries its holder in the view tag. A row shows an optional photo
 * loaded by Glide, a card name and a short bio. The header shows upper-cased text from
 * getHeaderTextForSection, which subclasses may override and which by default hides it.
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
import com.jalmevia.master.models.SFRoster;

import java.util.List;

@SuppressWarnings("unchecked") public class SFRostersAdapter extends SectionedBaseAdapter {

    /**
     * Reassigned on every getItemView call, so it only carries the row being bound during that
     * call.
     */
    private View rosterItemView = null;
    protected RosterViewHolder rosterViewHolder;
    private View separatorItemView = null;
    protected SeparatorViewHolder separatorViewHolder;
    private LayoutInflater mInflater;
    /**
     * Stored as passed in; getCountForSection treats null as zero rows.
     */
    private List<SFRoster> mRosters;

    public SFRostersAdapter(Activity activity, List<SFRoster> rosters) {
        super(activity);

        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRosters = rosters;
    }

    @Override
    public Object getItem(int section, int position) {
        // The section is ignored because getSectionCount reports one section, so position indexes
        // mRosters directly.
        return mRosters.get(position);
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
        // With a null list the count is 0, so the list asks for no rows and getItem is never
        // reached.
        return mRosters != null ? mRosters.size() : 0;
    }

    @Override
    public View getItemView(int section, int position, View view, ViewGroup parent) {
        rosterItemView = view;

        // A non-null view is a recycled row whose tag already holds its RosterViewHolder, so
        // ButterKnife binding runs once per inflated row rather than on every bind.
        if (rosterItemView != null) {
            rosterViewHolder = (RosterViewHolder) rosterItemView.getTag();
        } else {
            // Passing parent with attachToRoot false applies the row layout's params while leaving
            // attachment to the list.
            rosterItemView = mActivity.getLayoutInflater().inflate(R.layout.list_item_roster, parent, false);
            rosterViewHolder = new RosterViewHolder(rosterItemView);
            rosterItemView.setTag(rosterViewHolder);
        }

        SFRoster roster = (SFRoster) getItem(section, position);

        String rosterPhoto = roster.getPhoto();

        // Visibility is set in both branches because recycled rows keep the previous roster's
        // state; a null or empty photo hides the image entirely.
        if (rosterPhoto != null && rosterPhoto.length() > 0) {

            Glide.with(mContext)
                    .load(rosterPhoto)
                    .apply(RequestOptions.fitCenterTransform())
                    .into(rosterViewHolder.rosterImageView);
            rosterViewHolder.rosterImageView.setVisibility(View.VISIBLE);

        } else {
            rosterViewHolder.rosterImageView.setVisibility(View.GONE);
        }

        String rosterCard = roster.getCardName();
        rosterViewHolder.rosterTitleTextView.setText(rosterCard);

        String rosterBio = roster.getShortBio();
        rosterViewHolder.rosterDescriptionTextView.setText(rosterBio);

        return rosterItemView;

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

        // A null or empty result hides the header text, which is the default since
        // getHeaderTextForSection returns null.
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
     * Subclass hook; any non-empty string returned here becomes the upper-cased header, e.g.
     * "Players" shows as "PLAYERS".
     */
    protected String getHeaderTextForSection(int section) {
        // Override
        return null;
    }

    /**
     * Holds the header's text view, bound from R.id.textSeparator once per inflated header.
     */
    static class SeparatorViewHolder {

        @BindView(R.id.textSeparator)
        TextView headerTextView;

        public SeparatorViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }

    /**
     * Binds the photo, title and description views once when a row is first inflated.
     */
    static class RosterViewHolder {

        @BindView(R.id.rosterImageView)
        ImageView rosterImageView;
        @BindView(R.id.rosterTitleTextView)
        TextView rosterTitleTextView;
        @BindView(R.id.rosterDescriptionTextView)
        TextView rosterDescriptionTextView;

        public RosterViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }

}
