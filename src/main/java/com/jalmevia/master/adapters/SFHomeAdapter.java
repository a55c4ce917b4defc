/*
 * Shows the home feed as one section with a hidden header. Each SFHome wraps a module object, and
 * getItemView picks a title and image url by the object's class. The row is labelled with the
 * item's type in the brand's primary colour, and the title and image are hidden when empty. Fan
 * polls reuse SFFanPollsAdapter.bindPoll, and their answer clicks go to MainActivity.
 */
package com.jalmevia.master.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jalmevia.master.MainActivity;
import com.jalmevia.master.R;
import com.jalmevia.master.models.SFAdvertisement;
import com.jalmevia.master.models.SFBrand;
import com.jalmevia.master.models.SFEvent;
import com.jalmevia.master.models.SFFanCam;
import com.jalmevia.master.models.SFFanPoll;
import com.jalmevia.master.models.SFHome;
import com.jalmevia.master.models.SFOffer;
import com.jalmevia.master.models.SFRewardAward;
import com.jalmevia.master.models.SFRewardPrize;

import java.util.List;

/**
 * Single-section home feed. Each row shows the item's type, its title and image; a fan poll row
 * also shows its answer buttons or results.
 */
public class SFHomeAdapter extends SectionedBaseAdapter {

    /**
     * Holder and view of the row bound most recently; they are read only inside the call that set
     * them.
     */
    protected HomeViewHolder homeViewHolder;
    protected SeparatorViewHolder separatorViewHolder;
    private View homeItemView = null;
    private View separatorItemView = null;

    private List<SFHome> mHomeFeedItems;

    public SFHomeAdapter(Activity activity, List<SFHome> homeFeedItems) {
        super(activity);
        mHomeFeedItems = homeFeedItems;
    }

    @Override
    public Object getItem(int section, int position) {
        // There is only one section, so position indexes the feed list directly.
        return mHomeFeedItems.get(position);
    }

    @Override
    public long getItemId(int section, int position) {
        return 0;
    }

    @Override
    public int getSectionCount() {
        return 1;
    }

    @Override
    public int getCountForSection(int section) {
        return mHomeFeedItems != null ? mHomeFeedItems.size() : 0;
    }

    @Override
    public View getItemView(final int section, final int position, View convertView, ViewGroup parent) {
        homeItemView = convertView;

        if (convertView != null) {
            // A recycled row brings back the holder stored as its tag when it was inflated;
            // headers recycle separately because getItemViewType tells them apart.
            homeViewHolder = (HomeViewHolder) convertView.getTag();
        } else {
            homeItemView = mActivity.getLayoutInflater().inflate(R.layout.list_item_home, parent, false);
            homeViewHolder = new HomeViewHolder(homeItemView);
            homeItemView.setTag(homeViewHolder);
        }

        SFHome homeItem = (SFHome) getItem(section, position);
        // A class not matched below leaves both title and image null, so the row shows only its
        // type.
        Object moduleObject = homeItem.getModuleObject();
        String title = null;
        String imgUrl = null;

        // Cleared for every row, because only a fan poll adds views here and a recycled row may
        // still hold a previous poll's buttons.
        homeViewHolder.fanPollAnswersContainer.removeAllViews();
        if (moduleObject instanceof SFEvent) {
            title = ((SFEvent) moduleObject).getTitle();
            imgUrl = ((SFEvent) moduleObject).getImg();
        } else if (moduleObject instanceof SFAdvertisement) {
            // Advertisements and fan cams have no title; they show only the image from
            // mediaFullImagePath.
            imgUrl = ((SFAdvertisement) moduleObject).getMediaFullImagePath();
        } else if (moduleObject instanceof SFFanCam) {
            imgUrl = ((SFFanCam) moduleObject).getMediaFullImagePath();
        } else if (moduleObject instanceof SFFanPoll) {
            // Fan polls get no image url, so the image view is hidden and the answers container
            // shows the poll instead.
            title = ((SFFanPoll) moduleObject).getQuestion();
            // The click handler casts mActivity to MainActivity, so this adapter must be built
            // with that activity. It passes on the row's section and position and the answer index
            // from the button's tag.
            SFFanPollsAdapter.bindPoll(mContext, homeViewHolder.fanPollAnswersContainer, (SFFanPoll) moduleObject, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) mActivity).fanPollAnswerButtonClicked(section, position, (Integer) v.getTag());
                }
            });
        } else if (moduleObject instanceof SFOffer) {
            title = ((SFOffer) moduleObject).getTitle();
            imgUrl = ((SFOffer) moduleObject).getImg();
        } else if (moduleObject instanceof SFRewardAward) {
            title = ((SFRewardAward) moduleObject).getName();
            imgUrl = ((SFRewardAward) moduleObject).getIcon();
        } else if (moduleObject instanceof SFRewardPrize) {
            title = ((SFRewardPrize) moduleObject).getTitle();
            imgUrl = ((SFRewardPrize) moduleObject).getImg();
        }

        // Advertisements are always labelled "advertisement"; every other item shows its own type
        // in upper case, or nothing when the type is null.
        String type = moduleObject instanceof SFAdvertisement ? "advertisement" : homeItem.getType();
        homeViewHolder.homeTypeTextView.setText(type != null ? type.toUpperCase() : "");
        // The colour comes from the current network's brand and falls back to colorPrimary.
        homeViewHolder.homeTypeTextView.setTextColor(SFBrand.getPrimaryColor(mContext));

        homeViewHolder.homeTitleTextView.setText(title);
        // A null or empty title is set to GONE, so it takes no space in the row.
        homeViewHolder.homeTitleTextView.setVisibility(title != null && title.length() > 0 ? View.VISIBLE : View.GONE);

        // A recycled row must not keep the previous item's picture.
        if (imgUrl != null && imgUrl.length() > 0) {
            Glide.with(mContext).load(imgUrl).apply(RequestOptions.centerCropTransform()).into(homeViewHolder.homeImageView);
            homeViewHolder.homeImageView.setVisibility(View.VISIBLE);
        } else {
            homeViewHolder.homeImageView.setVisibility(View.GONE);
        }

        return homeItemView;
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
        // The header row still takes list position 0 but shows no text, so feed items start at
        // list position 1.
        separatorViewHolder.headerTextView.setVisibility(View.GONE);

        return separatorItemView;
    }

    static class SeparatorViewHolder {
        @BindView(R.id.textSeparator)
        TextView headerTextView;

        public SeparatorViewHolder(View v) {
            ButterKnife.bind(this, v);
        }
    }

    static class HomeViewHolder {
        @BindView(R.id.homeTypeTextView)
        TextView homeTypeTextView;

        @BindView(R.id.homeTitleTextView)
        TextView homeTitleTextView;

        @BindView(R.id.homeImageView)
        ImageView homeImageView;

        @BindView(R.id.fanPollAnswersContainer)
        LinearLayout fanPollAnswersContainer;

        public HomeViewHolder(View v) {
            ButterKnife.bind(this, v);
        }
    }
}
