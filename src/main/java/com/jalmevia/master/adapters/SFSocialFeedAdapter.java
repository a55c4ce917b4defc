/*
 * Fills a one-section list with social posts, one row per SFSocial in the list given to the
 * constructor. The base class sizes the list through getSectionCount, getCountForSection and
 * getItem, then calls getItemView for each post and getSectionHeaderView for the header. Both
 * reuse recycled views and the holders kept in their tags. A post row shows an optional display
 * name and @handle, a relative post time, the text, and an icon picked from the network name. It
 * also shows a circle-cropped author picture and an optional media image with rounded corners,
 * both loaded by Glide. Header text comes from getHeaderTextForSection and is hidden by default.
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
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.jalmevia.master.R;
import com.jalmevia.master.models.SFSocial;
import com.jalmevia.master.util.SFUtils;

import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class SFSocialFeedAdapter extends SectionedBaseAdapter {

    private View socialFeedItemView = null;
    protected SocialFeedViewHolder socialFeedViewHolder;
    private View separatorItemView = null;
    protected SeparatorViewHolder separatorViewHolder;
    private LayoutInflater mInflater;
    /**
     * Stored as passed in; a null list is reported as zero rows.
     */
    private List<SFSocial> mSocialFeedItems;

    public SFSocialFeedAdapter(Activity activity, List<SFSocial> socialFeedItems) {
        super(activity);

        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSocialFeedItems = socialFeedItems;
    }

    @Override
    public Object getItem(int section, int position) {
        // The section is ignored because the list is the only section.
        return mSocialFeedItems.get(position);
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
        // A null list yields 0, so getItem is never asked to read it.
        return mSocialFeedItems != null ? mSocialFeedItems.size() : 0;
    }

    @Override
    public View getItemView(int section, int position, View view, ViewGroup parent) {
        socialFeedItemView = view;

        // A recycled row already holds its SocialFeedViewHolder in its tag, so the seven
        // ButterKnife lookups run only when a row is first inflated.
        if (socialFeedItemView != null) {
            socialFeedViewHolder = (SocialFeedViewHolder) socialFeedItemView.getTag();
        } else {
            socialFeedItemView = mActivity.getLayoutInflater().inflate(R.layout.list_item_social_feed, parent, false);
            socialFeedViewHolder = new SocialFeedViewHolder(socialFeedItemView);
            socialFeedItemView.setTag(socialFeedViewHolder);
        }

        SFSocial social = (SFSocial) getItem(section, position);

        String socialName = social.getUserName();
        String socialUsername = social.getUser();
        String socialText = social.getText();
        String socialNetwork = social.getSocialNetwork();
        String socialMediaUrl = social.getMediaUrl();
        String socialUserImage = social.getUserImg();
        String socialDate = social.getTx();

        // The raw timestamp is parsed with the pattern yyyy-MM-dd HH:mm:ss, so it must arrive in
        // that shape for SFUtils.getTimeAgoSimple to turn it into the relative string shown.
        socialDate = SFUtils.getTimeAgoSimple(socialDate, "yyyy-MM-dd HH:mm:ss");

        // Visibility is set in both branches because recycled rows otherwise keep the previous
        // post's name hidden or shown.
        if (socialName != null && socialName.length() > 0) {
            socialFeedViewHolder.socialNameTextView.setText(socialName);
            socialFeedViewHolder.socialNameTextView.setVisibility(View.VISIBLE);
        } else {
            socialFeedViewHolder.socialNameTextView.setVisibility(View.GONE);
        }

        if (socialUsername != null && socialUsername.length() > 0) {
            // The handle gets an @ prefix, e.g. "newsdesk" is shown as "@newsdesk"; null or empty
            // hides the field.
            socialFeedViewHolder.socialUserNameTextView.setText("@" + socialUsername);
            socialFeedViewHolder.socialUserNameTextView.setVisibility(View.VISIBLE);
        } else {
            socialFeedViewHolder.socialUserNameTextView.setVisibility(View.GONE);
        }

        // Time and text are set unconditionally so a recycled row never shows the previous post's
        // values.
        socialFeedViewHolder.socialPostTimeTextView.setText(socialDate);
        socialFeedViewHolder.socialContentTextView.setText(socialText);

        // socialNetwork must be non-null because equalsIgnoreCase is called on it. Matching
        // ignores case, so "Twitter" and "TWITTER" both pick ic_twitter.
        if (socialNetwork.equalsIgnoreCase("twitter")) {
            socialFeedViewHolder.socialIconImageView.setBackgroundResource(R.drawable.ic_twitter);
        } else if (socialNetwork.equalsIgnoreCase("facebook")) {
            socialFeedViewHolder.socialIconImageView.setBackgroundResource(R.drawable.ic_facebook);
        } else if (socialNetwork.equalsIgnoreCase("instagram")) {
            socialFeedViewHolder.socialIconImageView.setBackgroundResource(R.drawable.ic_instagram);
        } else if (socialNetwork.equalsIgnoreCase("youtube")) {
            socialFeedViewHolder.socialIconImageView.setBackgroundResource(R.drawable.ic_youtube);
        } else {
            // A background resource of 0 removes any icon left from a recycled row when the
            // network is not one of the four known names.
            socialFeedViewHolder.socialIconImageView.setBackgroundResource(0);
        }

        if (socialUserImage != null && socialUserImage.length() > 0) {
            Glide.with(mContext)
                    .load(socialUserImage)
                    .apply(RequestOptions.circleCropTransform())
                    .into(socialFeedViewHolder.socialUserImageView);
        } else { // a recycled row drops the previous author's picture
            Glide.with(mContext).clear(socialFeedViewHolder.socialUserImageView);
        }

        if (socialMediaUrl != null && socialMediaUrl.length() > 0) {
            // The corner radius is the pixel value SFUtils.dp2px returns for 10.0F with this
            // context.
            int cornerRadius = SFUtils.dp2px(mContext, 10.0F);

            RequestOptions requestOptions = new RequestOptions();
            // MultiTransformation applies its parts in order: CenterCrop fills the target first,
            // then all four corners are rounded with zero margin on the cropped bitmap, so the
            // rounding lands on the visible edges.
            requestOptions.transform(new MultiTransformation<>(new CenterCrop(), new RoundedCornersTransformation(cornerRadius, 0, RoundedCornersTransformation.CornerType.ALL)));

            Glide.with(mContext)
                    .load(socialMediaUrl)
                    .apply(requestOptions)
                    .into(socialFeedViewHolder.socialPostImageView);

            // Made visible again because a recycled row may have had the media view hidden for a
            // post without media.
            socialFeedViewHolder.socialPostImageView.setVisibility(View.VISIBLE);

        } else {
            socialFeedViewHolder.socialPostImageView.setVisibility(View.GONE);
        }

        return socialFeedItemView;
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

        String headerText = getHeaderTextForSection(section);
        if (headerText != null && headerText.length() > 0) {
            // Non-empty header text is shown upper-cased; null, the default from
            // getHeaderTextForSection, hides the header.
            separatorViewHolder.headerTextView.setText(getHeaderTextForSection(section).toUpperCase());
            separatorViewHolder.headerTextView.setVisibility(View.VISIBLE);
        } else {
            separatorViewHolder.headerTextView.setVisibility(View.GONE);
        }

        return separatorItemView;
    }

    /**
     * Subclass hook; any non-empty string returned becomes the visible section header.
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
     * Binds the seven post views once per inflated row so rebinding only sets their contents.
     */
    static class SocialFeedViewHolder {

        @BindView(R.id.socialContentTextView)
        TextView socialContentTextView;
        @BindView(R.id.socialIconImageView)
        ImageView socialIconImageView;
        @BindView(R.id.socialNameTextView)
        TextView socialNameTextView;
        @BindView(R.id.socialPostImageView)
        ImageView socialPostImageView;
        @BindView(R.id.socialPostTimeTextView)
        TextView socialPostTimeTextView;
        @BindView(R.id.socialUserImageView)
        ImageView socialUserImageView;
        @BindView(R.id.socialUserNameTextView)
        TextView socialUserNameTextView;

        public SocialFeedViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }

}
