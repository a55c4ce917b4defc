/*
 * Feeds a sectioned list with one section of offer rows showing a title, expiry text, an optional
 * image and a like/share action bar. Each getItemView call reuses or inflates a row and binds the
 * offer's text and image. It then reconfigures the action bar from one shared JSON setup, whose
 * like entry is stamped with the offer's current hearted state from the application data manager.
 * Like clicks heart the offer by its hvalue, and share clicks start a share intent built from the
 * offer's share message. Headers use the same holder pattern but stay hidden, because
 * getHeaderTextForSection returns null.
 */
package com.jalmevia.master.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.orhanobut.logger.Logger;
import com.jalmevia.master.R;
import com.jalmevia.master.SFApplication;
import com.jalmevia.master.models.SFOffer;
import com.jalmevia.master.ui.components.SFCellActionBar;
import com.jalmevia.master.ui.components.SFCellActionBarListener;
import com.jalmevia.master.util.SFUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SFOffersAdapter extends SectionedBaseAdapter {
    private View offerItemView = null;
    private View separatorItemView = null;

    protected OfferViewHolder offerViewHolder;
    protected SeparatorViewHolder separatorViewHolder;

    /**
     * Action bar setup with a like action and a share action, both placed on the left. It is
     * parsed once in the constructor into actionBarSetupJson, which every row then shares.
     */
    private String actionsJsonString = "{\"like\":{\"name\":\"like\",\"position\":\"left\"},\"share\":{\"name\":\"share\",\"position\":\"left\"}}";
    private JSONObject actionBarSetupJson = null;

    private List<SFOffer> mOffers;
    private LayoutInflater mInflater = (LayoutInflater) mContext
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    public SFOffersAdapter(Activity activity,
                           List<SFOffer> offers) {
        super(activity);

        mOffers = offers;

        // On a parse error the stack trace is printed and actionBarSetupJson stays null.
        try {
           actionBarSetupJson = new JSONObject(actionsJsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Only one section exists, so section is ignored and position indexes the list directly. An
     * out-of-range position throws.
     */
    public Object getItem(int section, int position) {

        return mOffers.get(position);
    }

    /**
     * Every row reports id 0.
     */
    public long getItemId(int section, int position) {
        return 0;
    }

    public int getSectionCount() {
        return 1;
    }

    /**
     * A null list is treated as empty.
     */
    public int getCountForSection(int section) {
        int num = 0;
        if (mOffers != null) {
            num = mOffers.size();
        }
        return num;
    }

    public View getItemView(int section, int position, View convertView, ViewGroup parent) {

        // A recycled row already holds its OfferViewHolder in the tag. A fresh row is inflated
        // unattached, and its new holder is tagged for later reuse.
        offerItemView = convertView;
        if(offerItemView!=null) {
            offerViewHolder = (OfferViewHolder) offerItemView.getTag();
        } else {
            offerItemView = mActivity.getLayoutInflater().inflate(R.layout.list_item_offer, parent, false);
            offerViewHolder = new OfferViewHolder(offerItemView);
            offerItemView.setTag(offerViewHolder);
        }

        SFOffer offer = (SFOffer) getItem(section, position);
        String offerTitle = offer.getTitle();
        String offerDescription = offer.getDescription();
        String imgUrl = offer.getImg();
        String expiresDate = offer.getExpiresFormatted();

        // Starts empty so the share listener never receives null. A null message and an empty
        // message both end up as an empty string.
        String shareMessage = "";
        if(offer.getShareMessage()!=null && offer.getShareMessage().length()>0) {
            shareMessage = offer.getShareMessage();
        }

        Logger.d(offer);

        offerViewHolder.feedTypeContainer.setVisibility(View.GONE);

        offerViewHolder.offerTitleTextView.setText(offerTitle);
        // Any value other than the no-expiry text, compared ignoring case, gets a prefix, so a
        // formatted value X becomes "Expires on X". expiresDate must not be null here, or the call
        // throws.
        if(!expiresDate.equalsIgnoreCase("Does not expire")) {
            expiresDate = "Expires on " + expiresDate;
        }
        offerViewHolder.offerExpirationTextView.setText(expiresDate);

        // Visibility is set in both branches, because a recycled row may carry the state of a
        // different offer.
        if (imgUrl != null && imgUrl.length()>0) {
            offerViewHolder.offerImageView.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(imgUrl).into(offerViewHolder.offerImageView);
        } else {
            offerViewHolder.offerImageView.setVisibility(View.GONE);
        }



        // The hearted state is read by the offer's oid and written into the shared like entry. The
        // same JSONObject serves every row, so each bind overwrites this flag just before
        // setupActionBar reads it.
        boolean isHearted = SFApplication.getDataManager().isOfferHearted(offer.getOid());
        JSONObject likeJson = actionBarSetupJson.optJSONObject("like");
        try {
            likeJson.put("hearted", isHearted);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String hKey = offer.getHkey();
        String hValue = offer.getHvalue();
        offerViewHolder.actionBarView.setupActionBar(hKey, hValue, actionBarSetupJson);

        // Listeners are replaced on every bind, so a recycled row's buttons act on the offer now
        // shown. hValue is captured as an effectively final local.
        offerViewHolder.actionBarView.setOnLikeClickListener(new SFCellActionBarListener() {
            @Override
            public void onActionButtonClicked(View v, int position, JSONObject itemActionJson) {
                SFApplication.getDataManager().heartOffer(hValue);
            }
        });

        // Copied to a final local because shareMessage is reassigned above, and an anonymous class
        // can only capture effectively final variables.
        final String finalShareMessage = shareMessage;
        offerViewHolder.actionBarView.setOnShareClickListener(new SFCellActionBarListener() {
            @Override
            public void onActionButtonClicked(View v, int position, JSONObject itemActionJson) {
                Intent shareIntent = SFUtils.getShareIntent(mContext, "Offers", finalShareMessage);
                mActivity.startActivity(shareIntent);
            }
        });

        return offerItemView;
    }

    /**
     * Null keeps every section header hidden. An override returning a non-empty title has it shown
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
            // Hidden explicitly so a recycled header that once showed a title does not keep
            // showing it.
            separatorViewHolder.headerTextView.setVisibility(View.GONE);
        }

        return separatorItemView;
    }

    static class SeparatorViewHolder {
        @BindView(R.id.textSeparator) TextView headerTextView;

        public SeparatorViewHolder(View v) {
            ButterKnife.bind(this, v);
        }
    }

    /**
     * Holder for an offer row. actionBarView is the custom bar that receives the JSON setup and
     * the like and share listeners on each bind.
     */
    static class OfferViewHolder {
        @BindView(R.id.offerImageView) ImageView offerImageView;
        @BindView(R.id.actionBarView) SFCellActionBar actionBarView;
        @BindView(R.id.offerTitleTextView) TextView offerTitleTextView;
        @BindView(R.id.offerExpirationTextView) TextView offerExpirationTextView;
        @BindView(R.id.feedTypeContainer) View feedTypeContainer;

        public OfferViewHolder(View v) {
            ButterKnife.bind(this, v);
        }
    }

}
