/*
 * Offer detail screen: onCreate parses the offer JSON from EXTRA_OFFER with a plain Gson, fills
 * the title, the description and an expiry line, and loads the image or hides its view when there
 * is no URL; Up finishes it.
 */
package com.jalmevia.master.ui.misc;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jalmevia.master.R;
import com.jalmevia.master.models.SFOffer;
import com.jalmevia.master.ui.SFBaseActivity;

/**
 * Shows the offer passed as JSON in EXTRA_OFFER.
 */
public class SFOfferDetailsActivity extends SFBaseActivity {

    @BindView(R.id.offerImageView) ImageView mOfferImageView;
    @BindView(R.id.offerTitleTextView) TextView mOfferTitleTextView;
    @BindView(R.id.offerExpirationTextView) TextView mOfferExpirationTextView;
    @BindView(R.id.offerDescriptionTextView) TextView mOfferDescriptionTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer_details);
        // Must follow setContentView for the bound views to exist.
        ButterKnife.bind(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Offer");
        changeStatusBarColor(android.R.color.black, android.R.color.black);

        // The extra is required; a plain Gson reads all matching fields, not only @Expose ones,
        // matching how SFOffersActivity writes it.
        SFOffer offer = new Gson().fromJson(getIntent().getStringExtra("EXTRA_OFFER"), SFOffer.class);
        mOfferTitleTextView.setText(offer.getTitle());
        mOfferDescriptionTextView.setText(offer.getDescription());
        String expires = offer.getExpiresFormatted();
        // Adds the prefix unless the value is the no-expiry label, compared ignoring case, so
        // "does not expire" stays bare while any other value reads "Expires on " plus the value;
        // null is set as is.
        if (expires != null && !expires.equalsIgnoreCase("Does not expire")) {
            expires = "Expires on " + expires;
        }
        mOfferExpirationTextView.setText(expires);
        // A null or empty image URL hides the view with GONE so it takes no space.
        if (offer.getImg() != null && offer.getImg().length() > 0) {
            Glide.with(mContext).load(offer.getImg()).into(mOfferImageView);
        } else {
            mOfferImageView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
