/*
 * Feeds a sectioned list with one section of reward rows, where each element is either an
 * SFRewardAward or an SFRewardPrize. getItemView reuses or inflates a row, then branches on the
 * element's exact class. Each branch reads the title, image URL, share message, hkey and hvalue,
 * and tints and fills a progress bar from the element's progress data. The row's like/share action
 * bar is then configured from one JSON setup shared by all rows, with the hearted flag taken from
 * the application data manager. Finally the row loads either the reward image with rounded corners
 * or a fallback drawable on the brand's primary color. Headers follow the same holder pattern but
 * stay hidden.
 */
package com.jalmevia.master.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.jalmevia.master.R;
import com.jalmevia.master.SFApplication;
import com.jalmevia.master.models.SFBrand;
import com.jalmevia.master.models.SFRewardAward;
import com.jalmevia.master.models.SFRewardPrize;
import com.jalmevia.master.ui.components.SFCellActionBar;
import com.jalmevia.master.ui.components.SFCellActionBarListener;
import com.jalmevia.master.ui.components.SFFeedTypeImageView;
import com.jalmevia.master.util.SFUtils;

import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.json.JSONException;
import org.json.JSONObject;

public class SFRewardsAdapter extends SectionedBaseAdapter {
    private View rewardItemView = null;
    private View separatorItemView = null;

    protected RewardViewHolder rewardViewHolder;
    protected SeparatorViewHolder separatorViewHolder;

    /**
     * Mixed list of SFRewardAward and SFRewardPrize elements. An element of any other class
     * reaches the prize branch in getItemView and fails its cast.
     */
    private List<Object> mRewards;
    /**
     * Stored by the constructor and read only through getRewardType. It plays no part in how rows
     * are drawn.
     */
    private int mRewardType;
    private LayoutInflater mInflater = (LayoutInflater) mContext
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    /**
     * Action bar setup with a like action and a share action, both on the left. It is parsed once
     * in the constructor, and every row shares the result.
     */
    private String actionsJsonString = "{\"like\":{\"name\":\"like\",\"position\":\"left\"},\"share\":{\"name\":\"share\",\"position\":\"left\"}}";
    private JSONObject actionBarSetupJson = null;

    public SFRewardsAdapter(Activity activity,
                            List<Object> rewards, int rewardType) {
        super(activity);

        mRewards = rewards;

        mRewardType = rewardType;

        // If parsing throws, the trace is printed and actionBarSetupJson stays null.
        try {
            actionBarSetupJson = new JSONObject(actionsJsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Section is ignored because there is a single section. Position indexes the list directly and
     * throws when out of range.
     */
    public Object getItem(int section, int position) {

        return mRewards.get(position);
    }

    /**
     * All rows report id 0.
     */
    public long getItemId(int section, int position) {
        return 0;
    }

    public int getSectionCount() {
        return 1;
    }

    /**
     * A null list yields zero rows.
     */
    public int getCountForSection(int section) {
        int num = 0;
        if (mRewards != null) {
            num = mRewards.size();
        }
        return num;
    }

    public View getItemView(int section, int position, View convertView, ViewGroup parent) {

        // A recycled row brings its RewardViewHolder in the tag. Otherwise a row is inflated
        // unattached to parent, and its holder is tagged so the ButterKnife binding happens only
        // once per view.
        rewardItemView = convertView;
        if(rewardItemView !=null) {
            rewardViewHolder = (RewardViewHolder) rewardItemView.getTag();
        } else {
            rewardItemView = mActivity.getLayoutInflater().inflate(R.layout.list_item_reward, parent, false);
            rewardViewHolder = new RewardViewHolder(rewardItemView);
            rewardItemView.setTag(rewardViewHolder);
        }

        // The feed-type image is hidden on every bind, so it never shows in reward rows, recycled
        // or not.
        rewardViewHolder.feedTypeImageView.setVisibility(View.GONE);

        Object rewardObj = getItem(section, position);

        String rewardTitle;
        String rewardImgUrl;
        String rewardShareMessage = "";
        String rewardHkey;
        String rewardHvalue;

        // This is an exact class comparison, so a subclass of SFRewardAward does not match and is
        // cast to SFRewardPrize in the else branch.
        if (rewardObj.getClass().equals(SFRewardAward.class)) {
            SFRewardAward rewardAward = (SFRewardAward) rewardObj;
            rewardTitle = rewardAward.getName();
            rewardImgUrl = rewardAward.getIcon();
            if (rewardAward.getShareMessage()!=null && rewardAward.getShareMessage().length()>0) {
                rewardShareMessage = rewardAward.getShareMessage();
            }
            rewardAward.getCid();
            rewardHkey = rewardAward.getHkey();
            rewardHvalue = rewardAward.getHvalue();
            rewardAward.getHearted();

            // The progress drawable must be a LayerDrawable with at least two layers, or the cast
            // or getDrawable fails. Layer 0 is treated as the background and layer 1 as the
            // foreground.
            LayerDrawable progressLayer = (LayerDrawable) rewardViewHolder.rewardProgressBar.getProgressDrawable();

            Drawable backgroundDrawable = progressLayer.getDrawable(0);
            Drawable foregroundDrawable = progressLayer.getDrawable(1);

            int colorGray = Color.parseColor("#D7D7D7");

            // SRC_IN replaces each layer's color and keeps its shape. The background layer gets a
            // fixed light gray and the foreground gets the brand primary color. Both are set on
            // every bind, so recycled rows end up tinted the same way.
            backgroundDrawable.setColorFilter(colorGray, PorterDuff.Mode.SRC_IN);
            foregroundDrawable.setColorFilter(SFBrand.getPrimaryColor(mContext), PorterDuff.Mode.SRC_IN);

            // Without progress data, the bar and its text are hidden. With progress data but a
            // null percent, the bar shows 0. Otherwise the percent string is parsed and truncated,
            // so "42.9" sets progress 42. A non-numeric string throws NumberFormatException.
            if(rewardAward.getProgress()!=null) {
                double progressPercent = 0;
                if(rewardAward.getProgress().getPercent()!=null) {
                    progressPercent = Double.parseDouble(rewardAward.getProgress().getPercent());
                }
                rewardViewHolder.rewardProgressBar.setProgress((int) progressPercent);
                rewardViewHolder.rewardProgressTextView.setText(rewardAward.getProgress().getText());
                rewardViewHolder.rewardProgressBar.setVisibility(View.VISIBLE);
                rewardViewHolder.rewardProgressTextView.setVisibility(View.VISIBLE);
            } else {
                rewardViewHolder.rewardProgressBar.setVisibility(View.GONE);
                rewardViewHolder.rewardProgressTextView.setVisibility(View.GONE);
            }

        } else {
            // Mirrors the award branch, reading title and img in place of name and icon. The same
            // progress tinting and show-or-hide rules apply.
            SFRewardPrize rewardPrize = (SFRewardPrize) rewardObj;
            rewardTitle = rewardPrize.getTitle();
            rewardImgUrl = rewardPrize.getImg();
            if (rewardPrize.getShareMessage()!=null && rewardPrize.getShareMessage().length()>0) {
                rewardShareMessage = rewardPrize.getShareMessage();
            }
            rewardPrize.getId();
            rewardHkey = rewardPrize.getHkey();
            rewardHvalue = rewardPrize.getHvalue();
            rewardPrize.getHearted();


            LayerDrawable progressLayer = (LayerDrawable) rewardViewHolder.rewardProgressBar.getProgressDrawable();

            Drawable backgroundDrawable = progressLayer.getDrawable(0);
            Drawable foregroundDrawable = progressLayer.getDrawable(1);

            int colorGray = Color.parseColor("#D7D7D7");

            backgroundDrawable.setColorFilter(colorGray, PorterDuff.Mode.SRC_IN);
            foregroundDrawable.setColorFilter(SFBrand.getPrimaryColor(mContext), PorterDuff.Mode.SRC_IN);

            // Same progress rule as for awards: a null percent shows 0, and a parsed value is
            // truncated to an int before setProgress.
            if(rewardPrize.getProgress()!=null) {
                double progressPercent = 0;
                if(rewardPrize.getProgress().getPercent()!=null) {
                    progressPercent = Double.parseDouble(rewardPrize.getProgress().getPercent());
                }
                rewardViewHolder.rewardProgressBar.setProgress((int) progressPercent);
                rewardViewHolder.rewardProgressTextView.setText(rewardPrize.getProgress().getText());
                rewardViewHolder.rewardProgressBar.setVisibility(View.VISIBLE);
                rewardViewHolder.rewardProgressTextView.setVisibility(View.VISIBLE);
            } else {
                rewardViewHolder.rewardProgressBar.setVisibility(View.GONE);
                rewardViewHolder.rewardProgressTextView.setVisibility(View.GONE);
            }

        }


        rewardViewHolder.rewardTitleTextView.setText(rewardTitle);

        // The hearted state is looked up by hvalue, the same key the like listener passes to
        // heartReward. It is written into the like entry of the shared setup JSON, which each bind
        // overwrites for the row being set up.
        boolean isHearted = SFApplication.getDataManager().isRewardHearted(rewardHvalue);
        JSONObject likeJson = actionBarSetupJson.optJSONObject("like");
        try {
            likeJson.put("hearted", isHearted);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reconfigures the recycled action bar for this reward's hkey and hvalue, using the setup
        // that now carries its hearted flag.
        rewardViewHolder.actionBarView.setupActionBar(rewardHkey, rewardHvalue, actionBarSetupJson);

        // Replaced on every bind so a reused row hearts the reward currently shown. rewardHvalue
        // is assigned exactly once on each branch, which makes it effectively final and lets the
        // anonymous class capture it.
        rewardViewHolder.actionBarView.setOnLikeClickListener(new SFCellActionBarListener() {
            @Override
            public void onActionButtonClicked(View v, int position, JSONObject itemActionJson) {
                SFApplication.getDataManager().heartReward(rewardHvalue);
            }
        });

        // A final copy is needed because rewardShareMessage may be reassigned in the branches
        // above.
        final String finalShareMessage = rewardShareMessage;
        rewardViewHolder.actionBarView.setOnShareClickListener(new SFCellActionBarListener() {
            @Override
            public void onActionButtonClicked(View v, int position, JSONObject itemActionJson) {
                Intent shareIntent = SFUtils.getShareIntent(mContext, "Rewards", finalShareMessage);
                mActivity.startActivity(shareIntent);
            }
        });


        // A non-empty URL that does not equal the fixed URL literal, ignoring case, is treated as
        // a real image. It is loaded with a placeholder, a center crop and then rounded corners of
        // 10dp converted to pixels. The background is reset to transparent, clearing the primary
        // color a recycled row may still carry from the fallback branch.
        if (rewardImgUrl != null && rewardImgUrl.length()>0 && !rewardImgUrl.equalsIgnoreCase("https://app.rewardsclub.example/icons/")) {


            RequestOptions options = new RequestOptions();
            options.placeholder(R.drawable.background_home_imageview);
            // CenterCrop runs before the corner rounding, so the corners are cut from the already
            // cropped bitmap.
            options.transform(new MultiTransformation(new CenterCrop(),
                    new RoundedCornersTransformation(SFUtils.dp2px(mContext, 10), 0, RoundedCornersTransformation.CornerType.ALL)));


            Glide.with(mContext).load(rewardImgUrl)
                    .apply(options)
                    .into(rewardViewHolder.rewardImageView);

            rewardViewHolder.rewardImageView.setBackgroundColor(Color.TRANSPARENT);

        } else {

            // Otherwise the bundled bg_reward drawable is loaded center-cropped with no
            // placeholder. The view background is set to the brand primary color.
            RequestOptions options = new RequestOptions();
            options.placeholder(null);
            options.transform(new MultiTransformation(new CenterCrop()));

            Glide.with(mContext).load(R.drawable.bg_reward)
                    .apply(options)
                    .into(rewardViewHolder.rewardImageView);
            rewardViewHolder.rewardImageView.setBackgroundColor(SFBrand.getPrimaryColor(mContext));
        }

        return rewardItemView;
    }

    /**
     * Null keeps every header hidden. An override returning a non-empty title has it shown
     * upper-cased.
     */
    protected String getHeaderTextForSection(int section) {
        return null;
    }


    public View getSectionHeaderView(int section, View convertView,
                                     ViewGroup parent) {

        // Uses the same reuse-or-inflate pattern as getItemView, with the header layout and
        // SeparatorViewHolder.
        separatorItemView = convertView;
        if(separatorItemView!=null) {
            separatorViewHolder = (SeparatorViewHolder) separatorItemView.getTag();
        } else {
            separatorItemView = mActivity.getLayoutInflater().inflate(R.layout.list_header_layout, parent, false);
            separatorViewHolder = new SeparatorViewHolder(separatorItemView);
            separatorItemView.setTag(separatorViewHolder);
        }

        String headerTitle = getHeaderTextForSection(section);
        if (headerTitle != null && headerTitle.length() > 0) {
            separatorViewHolder.headerTextView.setText(getHeaderTextForSection(section).toUpperCase());
            separatorViewHolder.headerTextView.setVisibility(View.VISIBLE);
        } else {
            // Set explicitly so a recycled header that once showed a title is hidden again.
            separatorViewHolder.headerTextView.setVisibility(View.GONE);
        }

        return separatorItemView;
    }

    /**
     * Returns the reward type given to the constructor, unchanged.
     */
    public int getRewardType() {
        return mRewardType;
    }

    static class SeparatorViewHolder {
        @BindView(R.id.textSeparator) TextView headerTextView;

        public SeparatorViewHolder(View v) {
            ButterKnife.bind(this, v);
        }
    }

    /**
     * Holder for a reward row, bound once per inflated view through ButterKnife.
     * rewardProgressBar's drawable must be the two-layer LayerDrawable that getItemView tints.
     */
    static class RewardViewHolder {
        @BindView(R.id.rewardImageView) ImageView rewardImageView;
        @BindView(R.id.actionBarView) SFCellActionBar actionBarView;
        @BindView(R.id.feedTypeImageView) SFFeedTypeImageView feedTypeImageView;
        @BindView(R.id.rewardTitleTextView) TextView rewardTitleTextView;
        @BindView(R.id.rewardProgressTextView) TextView rewardProgressTextView;
        @BindView(R.id.progressBar) ProgressBar rewardProgressBar;

        public RewardViewHolder(View v) {
            ButterKnife.bind(this, v);
        }
    }

}
