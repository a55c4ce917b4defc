/*
 * Shows one reward award that arrives as JSON in the launching intent, and lets the user like it,
 * share it, redeem it, or save a background-skin award's image as a wallpaper. onCreate decodes
 * the award and the action-bar config, then setupUI builds the title, description, image, progress
 * row, redeem button and action bar from the award's fields. The redeem button takes one of two
 * paths by award type. Background skins go through the storage-permission check to
 * selectBackground, which downloads and saves the icon. Other awards go through checkRedeemable
 * and an asynchronous redeem call; on success it marks mRewardAward used and reruns setupUI, so
 * the button turns into REDEEMED.
 */
package com.jalmevia.master.ui.misc;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.jalmevia.master.R;
import com.jalmevia.master.SFApplication;
import com.jalmevia.master.models.SFBrand;
import com.jalmevia.master.models.SFNetwork;
import com.jalmevia.master.models.SFRewardAward;
import com.jalmevia.master.transport.SFApiUtils;
import com.jalmevia.master.ui.SFBaseActivity;
import com.jalmevia.master.ui.components.SFCellActionBar;
import com.jalmevia.master.ui.components.SFCellActionBarListener;
import com.jalmevia.master.ui.components.SFDetailsNavBar;
import com.jalmevia.master.util.SFPreferences;
import com.jalmevia.master.util.SFUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SFRewardAwardDetailsActivity extends SFBaseActivity {

    @BindView(R.id.detailsNavBarContainer)
    SFDetailsNavBar mDetailsNavBarContainer;
    @BindView(R.id.backgroundImageView)
    ImageView mBackgroundImageView;
    @BindView(R.id.awardRedeemButton)
    Button mAwardRedeemButton;
    @BindView(R.id.awardTitleTextView)
    TextView mAwardTitleTextView;
    @BindView(R.id.awardProgressTextView)
    TextView mAwardProgressTextView;
    @BindView(R.id.awardProgressBar)
    ProgressBar mAwardProgressBar;
    @BindView(R.id.contentScrollView)
    ScrollView mScrollView;
    @BindView(R.id.awardProgressContainer)
    LinearLayout mAwardProgressContainer;
    @BindView(R.id.contentContainerView)
    LinearLayout mContentContainer;
    @BindView(R.id.awardDetailsViewContainer)
    LinearLayout mDetailsContainer;
    @BindView(R.id.actionBarView)
    SFCellActionBar mActionBar;

    /**
     * Config for two left-side action buttons, like and share. setupUI adds a "hearted" flag to
     * the like entry before handing the whole object to the action bar.
     */
    private String actionsJsonString = "{\"like\":{\"name\":\"like\",\"position\":\"left\"},\"share\":{\"name\":\"share\",\"position\":\"left\"}}";
    /**
     * Parsed once in onCreate and changed in place by each setupUI call, so its hearted flag
     * reflects the latest call.
     */
    private JSONObject actionBarSetupJson = null;

    /**
     * Matched in onRequestPermissionsResult to tell this storage request apart from any other
     * permission result.
     */
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;

    /**
     * Set only when the intent carries EXTRA_REWARD_AWARD. setupUI and the click handlers read it
     * without a null check, so callers must supply that extra.
     */
    private SFRewardAward mRewardAward;
    /**
     * Read in onCreate; its nid names the wallpaper file that saveImageToExternalStorage writes.
     */
    private SFNetwork mCurrentNetwork;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_award_details);
        // Must run before setTitle and setupUI below, which use the bound views.
        ButterKnife.bind(this);
        changeStatusBarColor(android.R.color.black, android.R.color.black);

        if (getIntent().hasExtra("EXTRA_REWARD_AWARD")) {
            // Gson maps the JSON string field by field onto a new SFRewardAward.
            String jsonString = getIntent().getStringExtra("EXTRA_REWARD_AWARD");
            Gson gson = new Gson();
            mRewardAward = gson.fromJson(jsonString, SFRewardAward.class);
        }

        // Parsed before setupUI runs, because setupUI reads actionBarSetupJson to build the action
        // bar.
        try {
            this.actionBarSetupJson = new JSONObject(actionsJsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mDetailsNavBarContainer.setTitle("Award");
        mCurrentNetwork = SFPreferences.getCurrentNetwork(mActivity);
        this.setupUI();
    }

    /**
     * Styles the redeem button for its enabled states (SET NEW BACKGROUND, REDEEM): a
     * brand-colored fill, no border and white text.
     */
    private void setupBrandColorUI()
    {
        int brandColor = SFBrand.getPrimaryColor(mContext);
        // The cast requires this drawable resource to be a shape drawable. A stroke width of 0
        // removes its border.
        GradientDrawable background = (GradientDrawable) ContextCompat.getDrawable(mContext, R.drawable.btn_details_action_normal);
        background.setColor(brandColor);
        background.setStroke(0, 0);
        mAwardRedeemButton.setBackground(background);
        mAwardRedeemButton.setTextColor(Color.WHITE);
    }

    /**
     * Grey fill and dim grey text for the disabled states, LOCKED and REDEEMED.
     */
    private void setupLockedColorUI()
    {
        GradientDrawable background = (GradientDrawable) ContextCompat.getDrawable(mContext, R.drawable.btn_details_action_normal);
        background.setColor(Color.parseColor("#545454"));
        background.setStroke(0, 0);
        mAwardRedeemButton.setBackground(background);
        mAwardRedeemButton.setTextColor(Color.parseColor("#7F7F7F"));
    }

    /**
     * Rebuilds the screen from mRewardAward. It runs once from onCreate and again after a
     * successful redeem, so each step has to tolerate a second pass.
     */
    protected void setupUI() {
        mAwardTitleTextView.setText(mRewardAward.getName());
        // Stays empty unless the award has a non-empty share message. The share listener below
        // captures the final value.
        String shareMessage = "";

        if (mRewardAward.getShareMessage() != null && mRewardAward.getShareMessage().length() > 0) {
            shareMessage = mRewardAward.getShareMessage();
        }

        // Cleared first so that a second setupUI call does not stack a second description WebView
        // under the first.
        mDetailsContainer.removeAllViews();

        //ADD AWARD DETAILS
        final String description = mRewardAward.getDescription();
        // Linkify turns URLs, emails and phone numbers in the plain description into link spans.
        // Html.toHtml turns those spans into anchor tags, and the result is wrapped in a style
        // block with white text at 15px.
        if (description != null && description.length() > 0) {
            WebView awardDetailsWebView = new WebView(mContext);
            LinearLayout.LayoutParams webParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            awardDetailsWebView.setLayoutParams(webParams);
            awardDetailsWebView.setBackgroundColor(Color.TRANSPARENT);
            SpannableString linkifiedDescription = new SpannableString(description);
            Linkify.addLinks(linkifiedDescription, Linkify.ALL);
            String summaryAsHtml = "<html><div><style> body, a { color: white; font-family: \"Fira Sans\",\"Helvetica Neue\",Helvetica,Arial,sans-serif; font-size: 15px; padding-left: 0px; padding-right: 0px; } </style>" + Html.toHtml(linkifiedDescription) + "</div></html>";
            // Carriage returns become line breaks, so "a\rb" shows as two lines. This runs after
            // toHtml so the inserted tag is not escaped as text.
            summaryAsHtml = summaryAsHtml.replace("\r", "<br/>");
            // With a null base URL the page is loaded straight from the string.
            awardDetailsWebView.loadDataWithBaseURL(null, summaryAsHtml, "text/html", "utf-8", null);

            mDetailsContainer.addView(awardDetailsWebView);
        }

        //ADD AWARD ICON OR IMAGE
        String awardImageLink = mRewardAward.getIcon();
        // The same icon URL that is shown here as the center-cropped background is what
        // selectBackground later downloads and saves.
        if (awardImageLink != null && awardImageLink.length() > 0) {
            RequestOptions centerCropTransform = RequestOptions.centerCropTransform();
            Glide.with(mContext).load(awardImageLink).apply(centerCropTransform).into(mBackgroundImageView);
        }

        //UPDATE PROGRESS BAR AND TEXT
        LayerDrawable progressBarDrawable = (LayerDrawable) mAwardProgressBar.getProgressDrawable();
        Drawable backgroundDrawable = progressBarDrawable.getDrawable(0); // Not Completed
        Drawable progressDrawable = progressBarDrawable.getDrawable(1); // completed
        backgroundDrawable.setColorFilter(Color.parseColor("#7F7F7F"), PorterDuff.Mode.SRC_IN);
        progressDrawable.setColorFilter(SFBrand.getPrimaryColor(mContext), PorterDuff.Mode.SRC_IN);

        // The percent string is parsed as a double and cut down to an int, so "42.9" gives a bar
        // at 42. A null percent leaves 0, and a non-numeric one throws NumberFormatException out
        // of setupUI.
        double progressValue = 0;
        if (mRewardAward.getProgress() != null) {
            if (mRewardAward.getProgress().getPercent() != null) {
                progressValue = Double.parseDouble(mRewardAward.getProgress().getPercent());
            }
            mAwardProgressBar.setProgress((int) progressValue);
            mAwardProgressTextView.setText(mRewardAward.getProgress().getText());

            mAwardProgressContainer.setVisibility(View.VISIBLE);
        } else {
            // An award with no progress object hides the whole progress row, text included.
            mAwardProgressContainer.setVisibility(View.GONE);
        }

        // Background skins are enabled only when cid is non-empty. Other awards show REDEEMED when
        // used is 1. Otherwise they show REDEEM or LOCKED by cid when redeemable is "1", and are
        // hidden when it is not.
        if (mRewardAward.getAwardType() == SFRewardAward.SFAwardType.BACKGROUND_SKIN) {
            if (mRewardAward.getCid() != null && mRewardAward.getCid().length() > 0) {
                mAwardRedeemButton.setText("SET NEW BACKGROUND");
                mAwardRedeemButton.setEnabled(true);
                setupBrandColorUI();

            } else { //user does not have permission to redeem
                mAwardRedeemButton.setText("LOCKED");
                mAwardRedeemButton.setEnabled(false);
                setupLockedColorUI();
            }
        } else {

            // used must parse as an int: "1" counts as redeemed, null, "" or "0" do not, and a
            // value such as "yes" throws.
            boolean isRedeemed = mRewardAward.getUsed() != null && !mRewardAward.getUsed().equalsIgnoreCase("") && Integer.parseInt(mRewardAward.getUsed()) == 1;
            if (isRedeemed) { //already redeemed
                mAwardRedeemButton.setText("REDEEMED");
                mAwardRedeemButton.setEnabled(false);
                setupLockedColorUI();

                mAwardRedeemButton.setVisibility(View.VISIBLE);
            } else {

                // Unlike used, redeemable is compared as a string, so only exactly "1" counts;
                // "01" or " 1" leave the award not redeemable.
                boolean isRedeemable = mRewardAward.getRedeemable() != null &&
                        mRewardAward.getRedeemable().equalsIgnoreCase("1");

                if (isRedeemable) {
                    if (mRewardAward.getCid() != null && mRewardAward.getCid().length() > 0) {
                        mAwardRedeemButton.setText("REDEEM");
                        mAwardRedeemButton.setEnabled(true);
                        setupBrandColorUI();

                    } else { //user does not have permission to redeem
                        mAwardRedeemButton.setText("LOCKED");
                        mAwardRedeemButton.setEnabled(false);
                        setupLockedColorUI();
                    }
                    mAwardRedeemButton.setVisibility(View.VISIBLE);
                } else {
                    // An award that is neither redeemed nor redeemable gets no button at all.
                    mAwardRedeemButton.setVisibility(View.GONE);
                }

            }
        }

        //ADD ACTION BAR
        final String sfHeartKey = mRewardAward.getHkey();
        final String sfHeartValue = mRewardAward.getHvalue();
        // The award counts as hearted if its heart value is in either the reward or the discover
        // hearted set, so a heart given elsewhere shows here too.
        boolean isHearted = SFApplication.getDataManager().isRewardHearted(sfHeartValue) ||
                SFApplication.getDataManager().isDiscoverHearted(sfHeartValue);

        // This changes the shared actionBarSetupJson in place. put replaces the hearted value left
        // by any earlier setupUI call.
        JSONObject likeAction = this.actionBarSetupJson.optJSONObject("like");

        try {
            likeAction.put("hearted", isHearted);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mActionBar.setupActionBar(sfHeartKey, sfHeartValue, this.actionBarSetupJson);
        mActionBar.setOnLikeClickListener(new SFCellActionBarListener() {
            @Override
            public void onActionButtonClicked(View view, int position, JSONObject actionButtonData) {
                // Only the heart value is passed on; the view, position and button data from the
                // action bar are ignored.
                SFApplication.getDataManager().heartReward(sfHeartValue);
            }
        });

        // Copied into a final local because the anonymous listener can capture only effectively
        // final values, and shareMessage is reassigned above.
        final String finalShareMessage = shareMessage;
        mActionBar.setOnShareClickListener(new SFCellActionBarListener() {
            @Override
            public void onActionButtonClicked(View view, int position, JSONObject actionButtonData) {
                Intent shareIntent = SFUtils.getShareIntent(mContext, "Rewards", finalShareMessage);
                mActivity.startActivity(shareIntent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Parses used and redeemable as ints, with null or blank counted as 0. It returns true only
     * when used is not 1 and redeemable is 1, and shows a toast for each refusal. used is checked
     * first, so with used "1" and redeemable "1" the result is false with the already-redeemed
     * toast.
     */
    private boolean checkRedeemable() {
        int used = 0;
        int redeemable = 0;
        if (mRewardAward.getUsed() != null && !mRewardAward.getUsed().equalsIgnoreCase("")) {
            used = Integer.parseInt(mRewardAward.getUsed());
        }

        if (mRewardAward.getRedeemable() != null && !mRewardAward.getRedeemable().equalsIgnoreCase("")) {
            redeemable = Integer.parseInt(mRewardAward.getRedeemable());
        }

        if(used == 1 ) {
            Toast.makeText(mContext, "You've already redeemed this award!", Toast.LENGTH_SHORT).show();
            return false;
        } else if (redeemable == 1) {
            return true;
        } else {
            Toast.makeText(mContext, "You haven't unlocked this reward yet", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Background skins need write-storage permission first. When it is missing, only the
     * permission request runs, and onRequestPermissionsResult continues to selectBackground if it
     * is granted.
     */
    @OnClick(R.id.awardRedeemButton)
    public void awardRedeemButtonClicked(View view) {
        if(mRewardAward.getAwardType() == SFRewardAward.SFAwardType.BACKGROUND_SKIN) {
            if(!isStorageAuthorized()) {
                requestStorageAccess();
            } else {
                selectBackground();
            }
        } else {
            redeemAward();
        }
    }

    /* Helper function used to save Bitmap image to External Storage */
    private boolean saveImageToExternalStorage(Bitmap finalBitmap) {
        // One file per network under the external storage root, so nid 7 gives
        // user_selected_homepage_image_7.jpg. Each save for the same network truncates and
        // rewrites that file.
        String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/superfan/wallpapers";
        try{
            File myDir = new File(root);
            if(!myDir.exists()) {
                myDir.mkdirs();
            }
            String fname = "user_selected_homepage_image_" + mCurrentNetwork.getNid() + ".jpg";
            File file = new File(root, fname);
            file.createNewFile();
            OutputStream out = new FileOutputStream(file);
            finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            // The stream is closed before MediaStore.insertImage reads the file back from its
            // path, so the registered copy has all the written bytes.
            out.close();

            //register the saved file with the media store
            MediaStore.Images.Media.insertImage(mContext.getContentResolver(),
                    file.getAbsolutePath(), file.getName(), file.getName());

        } catch(Exception ex) {
            // Any failure while creating, writing or registering the file is logged and returns
            // false.
            Log.e("saveToExternalStorage()", ex.getMessage());
            return false;
        }

        return true;
    }

    /* Selects the background by downloading the award image and saving it to external storage */
    private void selectBackground() {

        // Glide loads and decodes the icon URL as a Bitmap asynchronously. The save runs in the
        // callback once the bitmap is ready, not during this call.
        String awardImage = mRewardAward.getIcon();
        Glide.with(mActivity)
                .asBitmap()
                .load(awardImage)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // Called only when the bitmap decodes; a failed load never gets here, so
                        // nothing is written.
                        saveImageToExternalStorage(resource);
                    }
                });

        // The OK button has an empty handler, so it only dismisses the dialog.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
        alertDialogBuilder.setMessage("New background set. You can manage your backgrounds from your Account screen.");
        alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /* Sends API request to redeem the award, refreshing the UI on success */
    private void redeemAward() {

        // checkRedeemable has already shown its own toast when it refuses, so returning here needs
        // no further message.
        if(!this.checkRedeemable()) {
            return;
        }

        // The button is disabled and dimmed while the request is in flight to block repeat
        // submissions. An error response and onFailure enable it again.
        this.mAwardRedeemButton.setEnabled(false);
        this.mAwardRedeemButton.setAlpha(0.5f);

        // "0" is sent when the award has no cid at all, but an empty cid is sent as it is.
        String redeemCID = "0";
        if(mRewardAward.getCid() != null) {
            redeemCID = mRewardAward.getCid();
        }

        // Retrofit on Android delivers both callbacks on the main thread, which lets them change
        // views and show dialogs directly.
        Call<ResponseBody> call = SFApiUtils.getSecureService(mActivity).redeemAward(redeemCID);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Logger.d("onResponse call", call.toString());
                Logger.d("onResponse response", response.toString());
                if (response.isSuccessful()) {
                    try {
                        // A successful body is read once as a string. A message under "data" other
                        // than "ok" is shown in a dialog, and with no data object no dialog
                        // appears.
                        JSONObject resObj = new JSONObject(response.body().string());

                        if (resObj.has("data") && !resObj.isNull("data")) {
                            JSONObject dataObj = resObj.optJSONObject("data");
                            // optString gives "" when message is missing, and "" is not "ok", so a
                            // dialog with an empty message still appears.
                            String responseMessage = dataObj.optString("message");

                            //Show message from the server
                            if(!responseMessage.equalsIgnoreCase("ok")) {
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
                                alertDialogBuilder.setMessage(responseMessage);
                                alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });

                                AlertDialog alertDialog = alertDialogBuilder.create();
                                alertDialog.show();
                            }
                    }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs for any 2xx response, even when parsing the body threw above. The award
                    // is now used, so the screen shows REDEEMED.
                    mRewardAward.setUsed("1");
                    setupUI();
                } else {
                    try {
                        // On an error status the message is read from the top level of the error
                        // body, not from under "data" as on success.
                        JSONObject resObj = new JSONObject(response.errorBody().string());

                        String responseMessage = resObj.optString("message");

                        //Show message from the server
                        if(!responseMessage.equalsIgnoreCase("ok")) {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
                            alertDialogBuilder.setMessage(responseMessage);
                            alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });

                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Runs after both the success and the error branch. A redeemed award's button
                // stays disabled.
                mAwardRedeemButton.setEnabled(!response.isSuccessful());
                // Restored on both paths, undoing the 0.5 dimming set before the call.
                mAwardRedeemButton.setAlpha(1f);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t)
            {
                Logger.d("onFailure call", call.toString());
                Logger.d("onFailure response", t.toString());

                // On a network failure the award is unchanged, so the button goes back to its
                // active look.
                mAwardRedeemButton.setEnabled(true);
                mAwardRedeemButton.setAlpha(1f);
            }
        });
    }

    @OnClick(R.id.backButton)
    public void backButtonClicked(View view) {
        this.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private boolean isStorageAuthorized() {
        // WRITE_EXTERNAL_STORAGE is checked at runtime before the wallpaper is saved.
        int permissionStatus = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return permissionStatus == PackageManager.PERMISSION_GRANTED;
    }

    private void requestStorageAccess() {
        // When Android asks for a rationale, this click shows the toast and then requests the
        // permission.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(mContext, "We need access to your storage to save your background preferences.", Toast.LENGTH_SHORT).show();
            Log.i("", "Displaying permission rationale to provide additional context.");
            ActivityCompat.requestPermissions(mActivity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_PERMISSIONS_REQUEST_CODE);
        } else {
            Log.i("", "Requesting permission");
            ActivityCompat.requestPermissions(mActivity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_PERMISSIONS_REQUEST_CODE);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE) {
            // grantResults is empty when the permission request was cancelled
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                selectBackground();
            }
        }
    }
}
