/*
 * Shows one user fan cam, passed as Gson JSON in the EXTRA_FAN_CAM extra, either as a muted,
 * looping video in the platform VideoView or as an image in BigImageView, with the other view
 * hidden. onCreate decodes the item and the action-bar template, looks up both views and calls
 * setupUI, which chooses a view by media type and loads the item's orig URL. Up and back both
 * finish the activity.
 */
package com.jalmevia.master.ui.fancam;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.VideoView;

import butterknife.BindView;

import com.github.piasy.biv.view.BigImageView;
import com.github.piasy.biv.view.GlideImageViewFactory;
import com.google.gson.Gson;
import com.jalmevia.master.R;
import com.jalmevia.master.models.SFUserFanCam;
import com.jalmevia.master.ui.SFBaseActivity;
import com.jalmevia.master.ui.components.SFCellActionBar;

import org.json.JSONException;
import org.json.JSONObject;

public class SFUserFanCamViewerActivity extends SFBaseActivity {

    @BindView(R.id.actionBarView)
    SFCellActionBar mActionBar;

    private SFUserFanCam mFanCamItem;
    private BigImageView mBigImageView;
    private VideoView mVideoView;
    /**
     * Action-bar template with like, share and flag buttons, parsed into actionBarFanCamSetupJson
     * in onCreate.
     */
    private String actionsFanCamJsonString = "{\"like_multiple\":{\"name\":\"like_multiple\",\"position\":\"left\",\"heart_count\":\"0\",\"hearted\":\"0\"},\"share\":{\"name\":\"share\",\"position\":\"left\"},\"flag\":{\"name\":\"flag\",\"position\":\"left\"}}";
    private JSONObject actionBarFanCamSetupJson = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_fan_cam_viewer);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        changeStatusBarColor(android.R.color.black,android.R.color.black);

        if (getIntent().hasExtra("EXTRA_FAN_CAM")) {
            String fanCamJson = getIntent().getStringExtra("EXTRA_FAN_CAM");
            mFanCamItem = new Gson().fromJson(fanCamJson, SFUserFanCam.class);
        }

        try {
            actionBarFanCamSetupJson = new JSONObject(actionsFanCamJsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mBigImageView = findViewById(R.id.galleryImageView);
        mBigImageView.setImageViewFactory(new GlideImageViewFactory());

        mVideoView = findViewById(R.id.fanCamVideoView);

        setupUI();
    }

    private void setupUI() {

        String orig = mFanCamItem.getOrig();
        // The check is case-insensitive; any value other than video falls to the image branch.
        if (mFanCamItem.getMediaType().equalsIgnoreCase("video")) {


            mVideoView.setVisibility(View.VISIBLE);
            mBigImageView.setVisibility(View.INVISIBLE);
            // A null orig leaves the video view visible but empty.
            if (orig != null) {
                Uri mediaUri = Uri.parse(orig);
                mVideoView.setVideoURI(mediaUri);
                mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // Looping and muting are applied to the prepared player, and playback
                        // starts only after preparation has finished.
                        mp.setLooping(true);
                        mp.setVolume(0f, 0f);
                        mVideoView.start();
                    }
                });

                mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // Returning true marks the error as handled, so VideoView shows no error
                        // dialog and calls no completion listener.
                        return true;
                    }
                });
            }
        }else {

            mVideoView.setVisibility(View.INVISIBLE);
            mBigImageView.setVisibility(View.VISIBLE);

            String mediaUrlString = mFanCamItem.getOrig();
            // With a null orig the image view is shown but stays empty, as for a video.
            if (orig != null && !orig.equalsIgnoreCase(mediaUrlString)) {
                mBigImageView.showImage(Uri.parse(mediaUrlString), Uri.parse(orig));
            } else if (orig != null) {
                mBigImageView.showImage(Uri.parse(orig));
            }

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the viewer the same way back does.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Finishes directly instead of calling super.
        finish();
    }
}
