/*
 * Feeds a one-section leaderboard list. Each row shows a leader's rank, name, formatted points and
 * optional picture. Leaders whose uid is a key in the captains JSON also get a crown, a
 * highlighted background and their captain labels, one per line. Row and header views are recycled
 * through tags that hold view holders, so each bind has to reset every view it may have changed.
 * Because the rank comes from the list position, the leaders list must already be in ranking
 * order.
 */
package com.jalmevia.master.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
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
import com.jalmevia.master.models.SFLeader;

import java.util.List;

import org.apache.commons.text.StrBuilder;
import org.json.JSONArray;
import org.json.JSONObject;

public class SFLeadersAdapter extends SectionedBaseAdapter {

    /**
     * Holder of the row bound most recently; getItemView reassigns it on each call, so it only
     * means something during that call.
     */
    protected LeaderViewHolder leaderViewHolder;
    protected SeparatorViewHolder separatorViewHolder;
    private View leaderItemView = null;
    private View separatorItemView = null;

    /**
     * Field initializers run after super(activity) returns, so this reads mContext as the base
     * constructor left it.
     */
    private LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    /**
     * Leaders in display order; a null list gives zero rows through getCountForSection.
     */
    private List<SFLeader> mLeaders;
    /**
     * Maps a leader uid to a JSON array of captain labels; when null, no row is highlighted.
     */
    private JSONObject mCaptainsObj;

    public SFLeadersAdapter(Activity activity, List<SFLeader> leaders, JSONObject captainsObj) {
        super(activity);
        mLeaders = leaders;
        mCaptainsObj = captainsObj;
    }

    @Override
    public Object getItem(int section, int position) {
        // The section index is ignored because there is only one section, so position indexes the
        // list directly.
        return mLeaders.get(position);
    }

    @Override
    public int getSectionCount() {
        return 1;
    }

    @Override
    public int getCountForSection(int section) {
        return mLeaders != null ? mLeaders.size() : 0;
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        // Starts from the recycled view and is replaced below only when there is nothing to reuse.
        leaderItemView = convertView;

        // A recycled row carries the holder set as its tag when it was first inflated, so child
        // lookups run once per view rather than once per bind.
        if (convertView != null) {
            leaderViewHolder = (LeaderViewHolder) convertView.getTag();
        }
        else {
            leaderItemView = mActivity.getLayoutInflater().inflate(R.layout.list_item_leader, parent, false);
            leaderViewHolder = new LeaderViewHolder(leaderItemView);
            leaderItemView.setTag(leaderViewHolder);
        }

        SFLeader leader = (SFLeader)getItem(section, position);
        String uid = leader.getUid();
        String leaderName = leader.getUsername();
        String imageURL = leader.getProfilePic();
        String totalPointsFormatted = leader.getTotalPointsFormatted();
        // Rank is one-based: position 0 shows "1" and position 9 shows "10".
        String rank = Integer.toString(position+1);
        leaderViewHolder.leaderNameTextView.setText(leaderName);
        leaderViewHolder.leaderPointsTextView.setText(totalPointsFormatted);
        leaderViewHolder.leaderRankTextView.setText(rank);


        StrBuilder sb = new StrBuilder("");

        // Both branches set the crown, the caption visibility and the background, since a recycled
        // row may still show the previous leader's highlight.
        if (mCaptainsObj != null && mCaptainsObj.has(uid)) {
            JSONArray captainArray = mCaptainsObj.optJSONArray(uid);
            for (int i=0; i < captainArray.length(); i++) {
                // Puts a newline only between labels: ["A","B"] gives "A\nB", and a one-label
                // array gives just that label.
                if (i != 0) sb.append("\n");
                sb.append(captainArray.optString(i));
            }
            leaderViewHolder.crownImageView.setVisibility(View.VISIBLE);
            leaderViewHolder.leaderCaptainTextView.setVisibility(View.VISIBLE);
            leaderViewHolder.leaderCaptainTextView.setText(sb.toString());
            leaderViewHolder.backgroundView.setBackgroundColor(Color.parseColor("#fce268"));

        }
        else {
            leaderViewHolder.crownImageView.setVisibility(View.GONE);
            leaderViewHolder.leaderCaptainTextView.setVisibility(View.GONE);
            leaderViewHolder.backgroundView.setBackgroundColor(Color.WHITE);
        }



        // Image NOT Required
        if (imageURL != null && imageURL.length() > 0) {
            Glide.with(mContext).load(imageURL).apply(RequestOptions.circleCropTransform()).into(leaderViewHolder.leaderImageView);
        } else { // a recycled row drops the previous leader's picture
            Glide.with(mContext).clear(leaderViewHolder.leaderImageView);
        }


        return leaderItemView;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView,  ViewGroup parent) {
        // Uses the same recycle-or-inflate pattern as the rows, with its own holder type and
        // layout.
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

        // With the default hook returning null, the header text view is hidden; an override that
        // returns text shows it uppercased.
        if (title != null && title.length() > 0) {
            separatorViewHolder.headerTextView.setText(getHeaderTextForSection(section).toUpperCase());
            separatorViewHolder.headerTextView.setVisibility(View.VISIBLE);
        }
        else
            separatorViewHolder.headerTextView.setVisibility(View.GONE);

        return separatorItemView;
    }

    /**
     * Section title hook for subclasses; returning null or an empty string hides the header text.
     */
    protected String getHeaderTextForSection(int section) {
        return null;
    }

    /**
     * ButterKnife fills the annotated field from the inflated view by id when the holder is
     * constructed.
     */
    static class SeparatorViewHolder {
        public SeparatorViewHolder(View v) {
            ButterKnife.bind(this, v);
        }

        @BindView(R.id.textSeparator)
        TextView headerTextView;

    }

    /**
     * Caches the row's child views; it is built once per inflated row and stored as that row's
     * tag.
     */
    static class LeaderViewHolder {
        public LeaderViewHolder(View v) {
            ButterKnife.bind(this, v);
        }

        @BindView(R.id.leaderRankTextView)
        TextView leaderRankTextView;

        @BindView(R.id.leaderImageView)
        ImageView leaderImageView;

        @BindView(R.id.leaderNameTextView)
        TextView leaderNameTextView;

        @BindView(R.id.leaderPointsTextView)
        TextView leaderPointsTextView;

        @BindView(R.id.leaderCaptainTextView)
        TextView leaderCaptainTextView;

        @BindView(R.id.backgroundView)
        View backgroundView;

        @BindView(R.id.crownImageView)
        ImageView crownImageView;

    }

    @Override
    public long getItemId(int section, int position) {
        // Every row reports the same id, 0, whatever its position.
        return 0;
    }
}
