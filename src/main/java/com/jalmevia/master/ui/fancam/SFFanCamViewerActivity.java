/*
 * Shows one fan cam, passed as Gson JSON in the EXTRA_FAN_CAM intent extra, either as a muted,
 * looping ExoPlayer video with no controls or as a zoomable BigImageView image, with a like, share
 * and flag action bar below it. onCreate decodes the item and the action-bar template, finds both
 * media views and hands off to setupUI. setupUI picks the visible view, fills the template with
 * the item's heart state and wires the three button listeners. The player is held in mVideoPlayer,
 * built by initializeVideoPlayer and dropped by releaseVideoPlayer, and the lifecycle callbacks
 * pair these two so at most one player is held at a time.
 */
package com.jalmevia.master.ui.fancam;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.piasy.biv.view.BigImageView;
import com.github.piasy.biv.view.GlideImageViewFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.Gson;
import com.jalmevia.master.R;
import com.jalmevia.master.SFApplication;
import com.jalmevia.master.models.SFFanCam;
import com.jalmevia.master.ui.SFBaseActivity;
import com.jalmevia.master.ui.components.SFCellActionBar;
import com.jalmevia.master.ui.components.SFCellActionBarListener;
import com.jalmevia.master.util.SFUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SFFanCamViewerActivity extends SFBaseActivity {

    @BindView(R.id.actionBarView)
    SFCellActionBar mActionBar;

    private SFFanCam mFanCamItem;
    private BigImageView mBigImageView;
    private PlayerView mVideoView;
    /**
     * Template for the action bar: three buttons keyed by name, all placed on the left; setupUI
     * overwrites the like button's heart_count and hearted values before the whole object is
     * passed to the action bar.
     */
    private String actionsFanCamJsonString = "{\"like_multiple\":{\"name\":\"like_multiple\",\"position\":\"left\",\"heart_count\":\"0\",\"hearted\":\"0\"},\"share\":{\"name\":\"share\",\"position\":\"left\"},\"flag\":{\"name\":\"flag\",\"position\":\"left\"}}";
    /**
     * Stays null if the template string does not parse.
     */
    private JSONObject actionBarFanCamSetupJson = null;
    /**
     * Non-null only while a video player exists; releaseVideoPlayer sets it back to null, and
     * onResume checks that to decide whether to rebuild on API 24 and above.
     */
    protected SimpleExoPlayer mVideoPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fan_cam_viewer);

        ButterKnife.bind(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        changeStatusBarColor(android.R.color.black,android.R.color.black);

        // The item arrives as a JSON string and is rebuilt with Gson; setupUI below reads it.
        if (getIntent().hasExtra("EXTRA_FAN_CAM")) {
            String fanCamJson = getIntent().getStringExtra("EXTRA_FAN_CAM");
            mFanCamItem = new Gson().fromJson(fanCamJson, SFFanCam.class);
        }

        try {
            actionBarFanCamSetupJson = new JSONObject(actionsFanCamJsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Both media views are found before setupUI, which shows one and hides the other.
        mBigImageView = findViewById(R.id.galleryImageView);
        mBigImageView.setImageViewFactory(new GlideImageViewFactory());

        mVideoView = findViewById(R.id.fanCamVideoView);

        setupUI();
    }

    private void setupUI() {

        // The full image path serves as the video URL, as the main image and as the path the flag
        // button reports.
        String mediaUrlString = mFanCamItem.getMediaFullImagePath();

        // The media type is compared case-insensitively, so "Video" also takes the player path;
        // any other value, including an empty one, is shown as an image.
        if (mFanCamItem.getMediaType().equalsIgnoreCase("video")) {

            mVideoView.setVisibility(View.VISIBLE);
            mBigImageView.setVisibility(View.INVISIBLE);

            // The player is built here, so on API 24 and above the first onResume finds it
            // non-null and keeps it.
            initializeVideoPlayer();

        }else {

            mVideoView.setVisibility(View.INVISIBLE);
            mBigImageView.setVisibility(View.VISIBLE);

            String orig = mFanCamItem.getMediaPath();
            // When the media path differs from the full path, BigImageView shows the media path as
            // a thumbnail while the full image loads; when they match, the single image is loaded
            // directly.
            if (!mediaUrlString.equalsIgnoreCase(orig)) {
                mBigImageView.showImage(Uri.parse(orig), Uri.parse(mediaUrlString));
            } else {
                mBigImageView.showImage(Uri.parse(mediaUrlString));
            }

        }

        String shareMessage = "";
        // Falls back to an empty message when the item has none, so the share listener never
        // receives null text.
        if (mFanCamItem.getShareMessage() != null && mFanCamItem.getShareMessage().length() > 0) {
            shareMessage = mFanCamItem.getShareMessage();
        }

        JSONObject likeActionButton = actionBarFanCamSetupJson.optJSONObject("like_multiple");
        try {
            // Replaces the template's string "0" with the item's real count.
            likeActionButton.put("heart_count", mFanCamItem.getHeartCount());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String hkey = mFanCamItem.getHkey();
        final String hValue = mFanCamItem.getHvalue();
        // The item counts as hearted if hValue is recorded in either the fan cam store or the
        // discover store, so a heart given in either place shows here.
        boolean isPreviouslyHearted =  (SFApplication.getDataManager().isFanCamHearted(hValue) ||
                SFApplication.getDataManager().isDiscoverHearted(hValue));

        try {
            likeActionButton.put("hearted", isPreviouslyHearted);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs after both puts, so the action bar receives the template in its final state.
        mActionBar.setupActionBar(hkey, hValue, actionBarFanCamSetupJson);

        mActionBar.setOnLikeClickListener(new SFCellActionBarListener() {
            @Override
            public void onActionButtonClicked(View v, int position, JSONObject actionButtonData) {

                // Records the heart under hValue in the data manager; this listener changes no
                // view itself.
                SFApplication.getDataManager().heartFanCam(hValue);

            }
        });

        // Copied to a final local so the anonymous listener can capture it.
        final String finalShareMessage = shareMessage;
        mActionBar.setOnShareClickListener(new SFCellActionBarListener() {
            @Override
            public void onActionButtonClicked(View v, int position, JSONObject actionButtonData) {


                Intent sharingIntent = SFUtils.getShareIntent(mContext, "Fan Cam", finalShareMessage);
                mActivity.startActivity(sharingIntent);
            }
        });

        mActionBar.setOnFlagButtonClickListener(new SFCellActionBarListener() {
            @Override
            public void onActionButtonClicked(View v, int position, JSONObject actionButtonData) {
                // Reports the full image path, the same URL the viewer loaded as its main media.
                mActionBar.showFlagDialog(mActivity, mediaUrlString);
            }
        });

    }

    protected void initializeVideoPlayer() {

        String videoURI = mFanCamItem.getMediaFullImagePath();
        // Without a URL nothing is built and any existing player is left as it was.
        if (videoURI == null) {
            return;
        }

        // For image items nothing is built, so mVideoPlayer stays null and onResume calls this
        // method again on every resume, each time with no effect.
        if (mFanCamItem.getMediaType().equalsIgnoreCase("video")) {

            SimpleExoPlayer.Builder builder = new SimpleExoPlayer.Builder(mContext);

            // An existing player is released before the new one is built; for example, on API 23
            // and below the first onResume rebuilds the player made during onCreate, and this call
            // releases that first one.
            if (mVideoPlayer!= null) {
                releaseVideoPlayer();
            }

            mVideoPlayer = builder.build();
            mVideoView.setPlayer(mVideoPlayer);

            // Fits the video inside the view, starts as soon as it is ready, hides the playback
            // controls, loops forever and plays muted.
            mVideoView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
            mVideoPlayer.setPlayWhenReady(true);
            mVideoView.setUseController(false);
            mVideoPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);
            mVideoPlayer.setVolume(0);

            int elementCount = 1;
            int currentVideo = 0;

            // buildMediaSource takes an array of URLs, so a one-element array is made with the
            // parsed URL at index 0.
            String[] videoList = new String[elementCount];
            videoList[currentVideo] = Uri.parse(videoURI).toString();
            ConcatenatingMediaSource mediaSource = buildMediaSource(videoList);
            // Both false flags keep the current position and state instead of resetting them; for
            // a newly built player there is nothing to keep.
            mVideoPlayer.prepare(mediaSource, false, false);


        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On API 23 and below, onPause releases the player, so it is rebuilt on every resume.
        // Above 23 it is released in onStop, so it is rebuilt only when that left it null, and the
        // player created during onCreate is reused on the first resume.
        if ((Util.SDK_INT <= Build.VERSION_CODES.M || mVideoPlayer == null)) {
            initializeVideoPlayer();
            if (mVideoView != null) {
                mVideoView.onResume();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Util.SDK_INT <= Build.VERSION_CODES.M) {
            if (mVideoView != null) {
                // The view is paused before the player it shows is released.
                mVideoView.onPause();
            }
            releaseVideoPlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            if (mVideoView != null) {
                mVideoView.onPause();
            }
            releaseVideoPlayer();
        }
    }

    /**
     * A second call finds null and does nothing, so the lifecycle callbacks may call this freely.
     */
    private void releaseVideoPlayer() {
        if (mVideoPlayer != null) {
            mVideoPlayer.release();
            mVideoPlayer = null;
        }
    }

    private ConcatenatingMediaSource buildMediaSource(String[] sourceUrls){
        // Each URL becomes a progressive source built from one shared factory and is appended in
        // array order; an empty array yields an empty concatenation.
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(mContext, Util.getUserAgent(mContext, "rebel360"));
        ProgressiveMediaSource.Factory mediaSourceFactory = new ProgressiveMediaSource.Factory(dataSourceFactory);
        ConcatenatingMediaSource concatenatingMediaSource = new ConcatenatingMediaSource();
        for (String sourceUrl : sourceUrls) {
            concatenatingMediaSource.addMediaSource(mediaSourceFactory
                    .createMediaSource(Uri.parse(sourceUrl)));
        }
        return concatenatingMediaSource;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Up arrow is handled here, and it closes the viewer the same way back does.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Finishes directly instead of calling super, so back always ends this activity.
        finish();
    }
}
