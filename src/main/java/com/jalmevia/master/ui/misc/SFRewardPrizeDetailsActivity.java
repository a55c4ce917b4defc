/*
 * Prize detail screen: onCreate parses the prize JSON from EXTRA_REWARD_PRIZE with a plain Gson,
 * fills the title and description, shows the progress text only when a progress object exists and
 * loads the image only when its URL is non-empty; Up finishes it.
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
import com.jalmevia.master.models.SFRewardPrize;
import com.jalmevia.master.ui.SFBaseActivity;

/**
 * Shows the prize passed as JSON in EXTRA_REWARD_PRIZE.
 */
public class SFRewardPrizeDetailsActivity extends SFBaseActivity {

    @BindView(R.id.prizeImageView) ImageView mPrizeImageView;
    @BindView(R.id.prizeTitleTextView) TextView mPrizeTitleTextView;
    @BindView(R.id.prizeProgressTextView) TextView mPrizeProgressTextView;
    @BindView(R.id.prizeDescriptionTextView) TextView mPrizeDescriptionTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_prize_details);
        // Must follow setContentView so the bound views exist.
        ButterKnife.bind(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Prize");
        changeStatusBarColor(android.R.color.black, android.R.color.black);

        // The extra is required; a plain Gson reads all matching fields, not only @Expose ones.
        SFRewardPrize prize = new Gson().fromJson(getIntent().getStringExtra("EXTRA_REWARD_PRIZE"), SFRewardPrize.class);
        mPrizeTitleTextView.setText(prize.getTitle());
        mPrizeDescriptionTextView.setText(prize.getDescription());
        // A missing progress object hides its text view with GONE, so the layout closes the gap.
        if (prize.getProgress() != null) {
            mPrizeProgressTextView.setText(prize.getProgress().getText());
        } else {
            mPrizeProgressTextView.setVisibility(View.GONE);
        }
        // A null or empty image URL hides the image view instead of loading nothing.
        if (prize.getImg() != null && prize.getImg().length() > 0) {
            Glide.with(mContext).load(prize.getImg()).into(mPrizeImageView);
        } else {
            mPrizeImageView.setVisibility(View.GONE);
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
