/*
 * Runs the home screen: on each resume it makes sure a current network and a current user are
 * stored in SFPreferences, launching the network picker or login for a result and stopping there
 * when either is missing. Once both exist, setupUI draws the background and the profile header,
 * and getHomescreenFeed loads the feed from the secure API and turns each item into an SFHome with
 * a typed module object. It then rebuilds the list adapter. Session listener callbacks and two
 * local broadcasts (network switched, beacon message) run the same redraw and refetch steps again.
 * A push intent in onNewIntent may first switch network on the server and then open the pushed
 * message. The listener and receivers are registered in onCreate and removed in onDestroy.
 */
package com.jalmevia.master;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.jalmevia.master.adapters.PinnedHeaderListView;
import com.jalmevia.master.adapters.SFHomeAdapter;
import com.jalmevia.master.models.SFAction;
import com.jalmevia.master.models.SFAdvertisement;
import com.jalmevia.master.models.SFEvent;
import com.jalmevia.master.models.SFFanCam;
import com.jalmevia.master.models.SFFanPoll;
import com.jalmevia.master.models.SFFanPollAnswer;
import com.jalmevia.master.models.SFHome;
import com.jalmevia.master.models.SFNetwork;
import com.jalmevia.master.models.SFOffer;
import com.jalmevia.master.models.SFRewardAward;
import com.jalmevia.master.models.SFRewardPrize;
import com.jalmevia.master.models.SFRewardProgress;
import com.jalmevia.master.models.SFUser;
import com.jalmevia.master.transport.SFApiUtils;
import com.jalmevia.master.transport.SFSessionListener;
import com.jalmevia.master.ui.SFBaseActivity;
import com.jalmevia.master.ui.SFMenuFragment;
import com.jalmevia.master.ui.account.SFLoginActivity;
import com.jalmevia.master.ui.account.SFProfileActivity;
import com.jalmevia.master.ui.account.SFTutorialActivity;
import com.jalmevia.master.ui.components.SFNavBar;
import com.jalmevia.master.ui.events.SFEventDetailsActivity;
import com.jalmevia.master.ui.fancam.SFFanCamActivity;
import com.jalmevia.master.ui.misc.SFBeaconMessageActivity;
import com.jalmevia.master.ui.misc.SFNotificationsActivity;
import com.jalmevia.master.ui.misc.SFOfferDetailsActivity;
import com.jalmevia.master.ui.misc.SFRewardAwardDetailsActivity;
import com.jalmevia.master.ui.misc.SFRewardPrizeDetailsActivity;
import com.jalmevia.master.ui.network.SFNetworksActivity;
import com.jalmevia.master.util.RegistrationIntentService;
import com.jalmevia.master.util.SFPreferences;
import com.jalmevia.master.util.SFUtils;
import com.yqritc.scalablevideoview.ScalableVideoView;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends SFBaseActivity {

    /**
     * These views are filled by ButterKnife.bind in onCreate and stay null until that call, so no
     * code may touch them before it.
     */
    @BindView(android.R.id.list)
    PinnedHeaderListView mListView;

    @BindView(R.id.backgroundImageView)
    ImageView mBackgroundImageView;

    @BindView(R.id.backgroundVideoView)
    ScalableVideoView mBackgroundVideoView;

    @BindView(R.id.progressIndicator)
    CircularProgressBar mProgressIndicator;

    @BindView(R.id.progressIndicatorContainer)
    View mProgressIndicatorContainer;

    @BindView(R.id.navBarContainer)
    SFNavBar mNavBarContainer;

    @BindView(R.id.profileImageView)
    ImageView mProfileImageView;

    @BindView(R.id.pointsTextView)
    TextView mPointsTextView;

    /**
     * Reloaded from SFPreferences in onResume, in the network-switched receiver and after the
     * picker returns with RESULT_OK; setupUI and onNewIntent both check it for null before use.
     */
    private SFNetwork mCurrentNetwork;
    /**
     * Loaded only in onResume, after the network check has passed; setupUI skips the whole profile
     * section while it is null.
     */
    private SFUser mCurrentUser;
    /**
     * Created once in onCreate and never replaced: each successful feed response clears it and
     * refills it, and the adapter is built over this same list object.
     */
    private List<SFHome> mHomeFeedItems;
    /**
     * Rebuilt by every queryAdapterView call; fanPollAnswerButtonClicked reads rows through it, so
     * it stays null until the first feed response has been handled.
     */
    private SFHomeAdapter mAdapter;
    /**
     * hasCheckedLogin makes checkLogInOnStartup run once per activity instance, on the first
     * resume that finds both a network and a user. onResume runs often, but the check does not
     * repeat; both flags are set together there.
     */
    private boolean isCheckingLogin = false;
    private boolean hasCheckedLogin = false;

    /**
     * True only after setDataSource accepted a video source; onPause and the no-video branch of
     * setupUI stop and release the player only when it is set.
     */
    private boolean hasBackgroundVideo = false;

    /**
     * Keeps registerReceiver from registering the two local receivers a second time.
     */
    private boolean isReceiverRegistered;

    /**
     * Built and configured in onCreate; onDestroy dismisses it and nulls it.
     */
    private ProgressDialog mLoadingDialog;

    /**
     * Assigned in onCreate and registered for the NETWORK_SWITCHED action, the same action that
     * switchNetworkForPush broadcasts.
     */
    private BroadcastReceiver mNetworkSwitchedBroadcastReceiver;

    /**
     * Request code handed to the Play services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Request code for the location permission request; onRequestPermissionsResult switches on it.
     */
    private final int REQUEST_FINE_LOCATION = 1235;

    private String TAG = MainActivity.class.getSimpleName();

    /**
     * Registered for BuildConfig.APPLICATION_ID plus ".SHOW_BEACON_MESSAGE"; an intent without an
     * EXTRA_BEACON string is ignored, and otherwise the string is passed unchanged to
     * showBeaconMessage.
     */
    private BroadcastReceiver mShowBeaconMessageBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("", "mShowBeaconMessageBroadcastReceiver onReceive intent.");
            if (intent.hasExtra("EXTRA_BEACON")) {
                String beacon = intent.getStringExtra("EXTRA_BEACON");
                showBeaconMessage(beacon);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be inflated before ButterKnife.bind, because bind looks up every
        // @BindView id in it.
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        // The listener is registered here and unregistered in onDestroy, so session callbacks
        // reach this activity for its whole life, including while it is paused.
        SFApplication.getSessionManager().registerListener(mSessionListener);

        changeStatusBarColor(android.R.color.black, android.R.color.black);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The header is sized from the full screen height so that it fills the screen except for a
        // 110dp strip at the bottom. Example: a 1920 px screen where 110dp comes to 330 px gives a
        // header of 1920 - 330 = 1590 px.
        int screenHeight = displayMetrics.heightPixels;

        // setup header view
        View headerView = getLayoutInflater().inflate(R.layout.container_home_header, mListView, false);
        int headerHeight = SFUtils.dp2px(mContext, 110.0f);
        int layoutHeight = screenHeight - headerHeight;
        headerView.getLayoutParams().height = layoutHeight;
        headerView.setOnClickListener(mOnDynamicHeaderViewClickListener);
        // The header is added as not selectable, so taps reach only its own click listener. Adding
        // it also makes the list wrap its adapter in a HeaderViewListAdapter, which is why
        // mOnItemClickListener unwraps the adapter.
        mListView.addHeaderView(headerView, null, false);

        mHomeFeedItems = new ArrayList<SFHome>();

        // A single indeterminate dialog is created up front and reused, and onDestroy tears it
        // down.
        mLoadingDialog = new ProgressDialog(this);
        mLoadingDialog.setMessage("Installing network...");
        mLoadingDialog.setIndeterminate(true);

        mNetworkSwitchedBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A network switch rereads the network from preferences, then redraws and
                // refetches, the same two steps onResume runs.
                mCurrentNetwork = com.jalmevia.master.util.SFPreferences.getCurrentNetwork(mContext);
                setupUI();
                getHomescreenFeed();
            }
        };

        // Registration happens in onCreate and removal in onDestroy, so both broadcasts are
        // received even while the activity is paused.
        registerReceiver();
        Log.v("", "Inline logging: Registered Receiver");

    }

    @Override
    protected void onDestroy() {
        // Teardown mirrors onCreate: the session listener and both local receivers are removed
        // before the dialog is dismissed.
        SFApplication.getSessionManager().unregisterListener(mSessionListener);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mNetworkSwitchedBroadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mShowBeaconMessageBroadcastReceiver);

        // dismiss dialogs
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {

        // The video player is stopped and released on pause; the next onResume calls setupUI,
        // which sets the data source again and prepares a new playback. An exception from a player
        // already stopped or released is caught, so super.onPause is always reached.
        try {
            if (hasBackgroundVideo && mBackgroundVideoView != null) {
                mBackgroundVideoView.stop();
                mBackgroundVideoView.release();
            }
        } catch (Exception e) {
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checks run in a fixed order with early returns: no network opens the picker (request 1),
        // no user opens login (request 2), and setupUI and the feed load run only once both exist.
        // Each returning screen causes onResume to run again and repeat the checks.
        mCurrentNetwork = com.jalmevia.master.util.SFPreferences.getCurrentNetwork(mContext);
        if (mCurrentNetwork == null) {
            Intent networksIntent = new Intent(mContext, SFNetworksActivity.class);
            startActivityForResult(networksIntent, 1);
            return;
        }

        mCurrentUser = com.jalmevia.master.util.SFPreferences.getCurrentUser(mContext);

        if (mCurrentUser == null) {
            Intent loginIntent = new Intent(mContext, SFLoginActivity.class);
            startActivityForResult(loginIntent, 2);
            return;
        }

        // The tutorial is launched without a return, so the UI setup and feed load below still run
        // behind it.
        if (!SFPreferences.isTutorialComplete(mContext)) {
            Intent intent = new Intent(mContext, SFTutorialActivity.class);
            startActivityForResult(intent, 5);
        }

        if (!hasCheckedLogin) {
            hasCheckedLogin = true;
            isCheckingLogin = true;
            SFApplication.getSessionManager().checkLogInOnStartup();
        }

        // Every qualifying resume redraws the background and profile and fetches the feed again.
        setupUI();
        getHomescreenFeed();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // check for location permissions, start scanning
        hasLocationPermission();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Returns true and starts scanning when ACCESS_FINE_LOCATION is already granted. Otherwise it
     * requests the permission and returns false, and the answer arrives in
     * onRequestPermissionsResult.
     */
    private boolean hasLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // Permission is not granted; request the permission
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_FINE_LOCATION);
            return false;
        } else {
            // Permission has already been granted
            startScanning();
            return true;
        }
    }

    /**
     * Passes the beacon string through unchanged as EXTRA_BEACON to SFBeaconMessageActivity.
     */
    public void showBeaconMessage(String beacon) {
        Intent intent = new Intent(mActivity, SFBeaconMessageActivity.class);
        intent.putExtra("EXTRA_BEACON", beacon);
        startActivity(intent);
    }

    private void trackBeaconMessage(String beacon, String message) {
        // Sends the beacon and message to the secure API asynchronously; the callback only logs
        // and parses a successful body, so nothing on screen changes.
        SFApiUtils.getSecureService(mActivity).trackBeaconMessage(beacon, message).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Logger.d("onResponse call", call.toString());
                Logger.d("onResponse response", response.toString());

                if (response.isSuccessful()) {
                    try {
                        // An OkHttp response body can be read only once, so the whole body is read
                        // into a string before it is parsed.
                        String responseString = response.body().string();
                        JSONObject responseJson = new JSONObject(responseString);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Logger.d("onFailure call", call.toString());
                Logger.d("onFailure response", t.toString());
            }
        });
    }

    private void trackBeaconExit(String beacon, String region, String event) {
        // Same pattern as trackBeaconMessage, for a beacon exit with its region and event strings;
        // the result only reaches the log.
        SFApiUtils.getSecureService(mActivity).trackBeaconExit(beacon, region, event).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Logger.d("onResponse call", call.toString());
                Logger.d("onResponse response", response.toString());

                if (response.isSuccessful()) {
                    try {
                        String responseString = response.body().string();
                        JSONObject responseJson = new JSONObject(responseString);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Logger.d("onFailure call", call.toString());
                Logger.d("onFailure response", t.toString());
            }
        });
    }

    // Update the list adapter with the home feed items
    protected void queryAdapterView() {
        if (mHomeFeedItems == null) return;

        // A new adapter is built over the shared list on each feed load, and the item click
        // listener is attached to the list again along with it.
        mAdapter = new SFHomeAdapter(mActivity, mHomeFeedItems);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mOnItemClickListener);
    }

    /**
     * Opens the detail screen for a tapped feed row. The advertisement test reads getModule and
     * comes first, so a row whose module is an advertisement opens its URL whatever its type.
     * Every other test reads getType, is case-insensitive and accepts the singular and plural
     * forms. Example: type "Offers" matches "offers", and the SFOffer is passed as JSON in
     * EXTRA_OFFER. A fan poll row opens nothing, since votes go through
     * fanPollAnswerButtonClicked.
     */
    protected void homeFeedListItemClicked(SFHomeAdapter adapter, int section, int position) {
        SFHome homeItem = (SFHome) adapter.getItem(section, position);
        // This is a plain Gson, not the expose-only one used in parsing, so every field of the
        // module object is written into the JSON extra.
        Gson gson = new Gson();

        if (homeItem.getModule().equalsIgnoreCase("advertisement") || homeItem.getModule().equalsIgnoreCase("advertisements")) {
            SFAdvertisement modObject = (SFAdvertisement) homeItem.getModuleObject();
            SFUtils.openExternalUrl(mActivity, modObject.getUrl());
        } else if (homeItem.getType().equalsIgnoreCase("fancam") || homeItem.getType().equalsIgnoreCase("fancams")) {
            String json = gson.toJson((SFFanCam) homeItem.getModuleObject());

            Intent intent = new Intent(mActivity, SFFanCamActivity.class);
            intent.putExtra("EXTRA_FAN_CAM_ART", json);
            startActivity(intent);
        } else if (homeItem.getType().equalsIgnoreCase("fanpoll") || homeItem.getType().equalsIgnoreCase("fanpolls")) {
            SFFanPoll modObject = (SFFanPoll) homeItem.getModuleObject();
        } else if (homeItem.getType().equalsIgnoreCase("offer") || homeItem.getType().equalsIgnoreCase("offers")) {
            String json = gson.toJson((SFOffer) homeItem.getModuleObject());

            Intent intent = new Intent(mActivity, SFOfferDetailsActivity.class);
            intent.putExtra("EXTRA_OFFER", json);
            startActivity(intent);
        } else if (homeItem.getType().equalsIgnoreCase("award") || homeItem.getType().equalsIgnoreCase("awards")) {
            String json = gson.toJson((SFRewardAward) homeItem.getModuleObject());

            Intent intent = new Intent(mActivity, SFRewardAwardDetailsActivity.class);
            intent.putExtra("EXTRA_REWARD_AWARD", json);
            startActivity(intent);
        } else if (homeItem.getType().equalsIgnoreCase("prize") || homeItem.getType().equalsIgnoreCase("prizes")) {
            String json = gson.toJson((SFRewardPrize) homeItem.getModuleObject());

            Intent intent = new Intent(mActivity, SFRewardPrizeDetailsActivity.class);
            intent.putExtra("EXTRA_REWARD_PRIZE", json);
            startActivity(intent);
        } else {
            // any other type is shown as an event
            String json = gson.toJson((SFEvent) homeItem.getModuleObject());

            Intent intent = new Intent(mActivity, SFEventDetailsActivity.class);
            intent.putExtra("EXTRA_EVENT", json);
            startActivity(intent);
        }
    }

    /**
     * Finds the row through mAdapter by section and position, so it needs a feed to have loaded
     * first. The SFFanPoll's own vote method does the rest.
     */
    public void fanPollAnswerButtonClicked(int section, int position, int itemIndex) {
        SFHome homeItem = (SFHome) mAdapter.getItem(section, position);
        SFFanPoll modObject = (SFFanPoll) homeItem.getModuleObject();
        modObject.vote(mActivity);
    }

    /**
     * Chooses the background in order of precedence. A stored wallpaper file comes first, used
     * when storage permission is granted and the file exists. Otherwise the app uses the network's
     * video, the bundled drawable for app type 1 and the remote image. The remote image is
     * requested after the drawable and replaces it. It then draws the profile picture and points.
     */
    private void setupUI() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenHeight = displayMetrics.heightPixels;
        int screenWidth = displayMetrics.widthPixels;

        // Each value keeps its default when there is no network or no network info, and the
        // branches below test for null and length before use.
        String networkId = "";
        if (mCurrentNetwork != null) {
            networkId = mCurrentNetwork.getNid();
        }
        String backgroundUrl = "";
        String dynamicImage = "";
        String videoUrl = "";
        if (mCurrentNetwork != null && mCurrentNetwork.getNetworkInfo() != null) {
            backgroundUrl = mCurrentNetwork.getNetworkInfo().getHomescreenImage();
            videoUrl = mCurrentNetwork.getNetworkInfo().getHomescreenVideo();
            dynamicImage = mCurrentNetwork.getNetworkInfo().getDynamicHomescreenImage();
            boolean isVideo = SFUtils.isVideoUrl(dynamicImage);
        }

        // The file name carries the network id, so each network keeps its own stored wallpaper
        // under the same folder.
        String filename = "user_selected_homepage_image_" + networkId + ".jpg";
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/superfan/wallpapers";
        String filePath = path + "/" + filename;
        File imageFile = null;
        // Without WRITE_EXTERNAL_STORAGE permission the file is never looked at, and the network's
        // own background is used.
        if (isStorageAuthorized()) {
            imageFile = new java.io.File(filePath);
        }

        if (imageFile == null || !imageFile.exists()) {
            // getIdentifier returns 0 when the package has no drawable named homescreen_image,
            // which is why the check below also requires resId != 0.
            int resId = mContext.getResources().getIdentifier("homescreen_image", "drawable", mContext.getPackageName());

            if (SFPreferences.getAppType(mContext) == 1 && resId != 0) {
                RequestOptions requestOptions = new RequestOptions();
                requestOptions = requestOptions.centerCrop();
                Glide.with(mContext)
                        .load(resId)
                        .apply(requestOptions)
                        .into(mBackgroundImageView);
            }

            // play the background video if there is one
            if (videoUrl != null && videoUrl.length() > 0) {
                // The flag is set before setDataSource so that an IOException can clear it. When
                // it is cleared, no prepare is started and onPause leaves the player alone.
                hasBackgroundVideo = true;
                Uri uri = Uri.parse(videoUrl);
                try {
                    mBackgroundVideoView.setDataSource(mContext, uri);
                } catch (IOException e) {
                    e.printStackTrace();
                    hasBackgroundVideo = false; // nothing to prepare or play
                }
                // Preparing happens off the main thread; only once it is ready is the player set
                // to loop, muted and made visible. Until then the view keeps its current
                // visibility.
                if (hasBackgroundVideo) mBackgroundVideoView.prepareAsync(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        if (mp == null) return;

                        mp.setLooping(true);
                        mp.setVolume(0, 0);
                        mBackgroundVideoView.setVisibility(View.VISIBLE);
                        mBackgroundVideoView.start();
                    }
                });
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener; the player is stopped, released and hidden.
                mBackgroundVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        if (mp != null && mBackgroundVideoView != null) {
                            mBackgroundVideoView.stop();
                            mBackgroundVideoView.release();
                            mBackgroundVideoView.setVisibility(View.INVISIBLE);
                        }
                        return true;
                    }
                });
                mBackgroundVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (mp != null && mBackgroundVideoView != null) {
                            mBackgroundVideoView.stop();
                            mBackgroundVideoView.release();
                        }
                    }
                });
            } else {
                // A network without a video must not keep showing the previous network's video, so
                // a player left from an earlier setupUI is stopped, released and hidden here.
                if (hasBackgroundVideo && mBackgroundVideoView != null) {
                    mBackgroundVideoView.stop();
                    mBackgroundVideoView.release();
                    mBackgroundVideoView.setVisibility(View.INVISIBLE);
                }
            }
            // Glide loads into the same ImageView as the drawable request above; a newer request
            // on a view replaces the earlier one, so the remote image wins when both exist.
            if (backgroundUrl != null && backgroundUrl.length() > 0) {
                RequestOptions requestOptions = new RequestOptions();
                requestOptions = requestOptions.centerCrop();

                Glide.with(mContext)
                        .load(backgroundUrl)
                        .apply(requestOptions)
                        .into(mBackgroundImageView);
            }
        } else {
            // user selected wallpaper, always read fresh from disk
            Uri uri = Uri.fromFile(imageFile);
            // The file name is fixed for each network, so a cached copy would keep showing an old
            // picture after the file is replaced; this is why both caches are bypassed.
            Glide.with(this)
                    .load(uri)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(mBackgroundImageView);
        }

        // setup profile view
        if (mCurrentUser != null) {
            // load image
            String imagePath = mCurrentUser.getProfilePicMedium();
            // An empty or missing picture path leaves whatever the view already shows; circleCrop
            // draws the picture as a circle.
            if (imagePath != null && imagePath.length() > 0) {
                RequestOptions requestOptions = new RequestOptions();
                requestOptions = requestOptions.circleCrop();
                Glide.with(mContext)
                        .load(imagePath)
                        .apply(requestOptions)
                        .into(mProfileImageView);
            }

            // The points text changes only when stats exist; otherwise the previous text stays.
            if (mCurrentUser.getStats() != null) {
                mPointsTextView.setText(mCurrentUser.getStats().getPointsFormatted());
            }
        }
    }

    @OnClick(R.id.menuImageView)
    public void menuViewClicked(View view) {
        showMenuDialog();
    }

    /**
     * Any menu already shown under the tag is removed in the same transaction, so at most one menu
     * is open. addToBackStack lets Back dismiss it, and DialogFragment.show commits the
     * transaction.
     */
    private void showMenuDialog() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        SFMenuFragment prev = (SFMenuFragment) getSupportFragmentManager().findFragmentByTag("SFMenuFragment");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack("SFMenuFragment");

        // Create and show the dialog.
        SFMenuFragment newFragment = new SFMenuFragment();
        newFragment.show(ft, "SFMenuFragment");
    }

    @OnClick(R.id.profileImageView)
    public void profileViewClicked(View view) {
        // Started without a result, so returning from the profile does not call onActivityResult;
        // onResume runs again instead and redraws from preferences.
        Intent intent = new Intent(mContext, SFProfileActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.notificationImageView)
    public void notificationViewClicked(View view) {
        Intent intent = new Intent(mContext, SFNotificationsActivity.class);
        // Request code 16 is matched in onActivityResult, where RESULT_OK clears the nav bar
        // badge.
        startActivityForResult(intent, 16);
    }

    /**
     * Loads the feed asynchronously while the spinner shows. The expected shape is an object whose
     * "data" array holds, at index 0, the array of items, with a "meta" object carrying "hearts".
     * Each item is read once as an SFHome and then again, from the same JSON, as its concrete
     * module type.
     */
    private void getHomescreenFeed() {
        showProgress(true);

        SFApiUtils.getSecureService(mActivity).getHomescreenFeed().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Logger.d("onResponse call", call.toString());
                Logger.d("onResponse response", response.toString());

                if (response.isSuccessful()) {
                    List feedItems = new ArrayList<>();
                    try {
                        String responseString = response.body().string();
                        JSONObject responseJson = new JSONObject(responseString);
                        JSONArray dataArray = responseJson.optJSONArray("data");

                        JSONObject metaObject = responseJson.optJSONObject("meta");
                        JSONArray heartsArray = metaObject.optJSONArray("hearts");
                        // The hearts array goes to the data manager before any item is parsed, so
                        // it is stored even when item parsing later fails.
                        SFApplication.getDataManager().setDiscoverHearts(heartsArray);

                        if (dataArray.length() > 0) {
                            // Only the first element of "data" is read, and it must itself be an
                            // array of items.
                            JSONArray itemsArray = dataArray.optJSONArray(0);
                            for (int i = 0; i < itemsArray.length(); i++) {
                                Logger.d(itemsArray.optJSONObject(i));

                                GsonBuilder builder = new GsonBuilder();
                                // Expose-only: every parse below ignores fields without an @Expose
                                // annotation.
                                builder.excludeFieldsWithoutExposeAnnotation();
                                Gson gson = builder.create();

                                JSONObject json = itemsArray.optJSONObject(i);
                                SFHome item = gson.fromJson(json.toString(), SFHome.class);
                                // Items with no type are dropped entirely; they never reach the
                                // feed.
                                if (item != null && item.getType() != null) {
                                    if (item.getType().equalsIgnoreCase("event") || item.getType().equalsIgnoreCase("events")) {
                                        SFEvent event = gson.fromJson(json.toString(), SFEvent.class);
                                        item.setModuleObject(event);
                                    } else if (item.getModule().equalsIgnoreCase("advertisement") || item.getModule().equalsIgnoreCase("advertisements")) {
                                        SFAdvertisement ad = gson.fromJson(json.toString(), SFAdvertisement.class);
                                        ad.setMediaFullImagePath(json.optString("media"));
                                        item.setModuleObject(ad);
                                    } else if (item.getType().equalsIgnoreCase("fancam") || item.getType().equalsIgnoreCase("fancams")) {
                                        SFFanCam art = gson.fromJson(json.toString(), SFFanCam.class);
                                        // "media" may be a plain string or an object.
                                        // optJSONObject returns null for anything that is not an
                                        // object, so a string such as a URL goes to the full path.
                                        // An object with "full", "prefer", "m" and "s" keys fills
                                        // four separate paths.
                                        if (json.isNull("media") || !(json.optJSONObject("media") instanceof JSONObject)) {
                                            art.setMediaFullImagePath(json.optString("media"));
                                        } else {
                                            art.setMediaFullImagePath(json.optJSONObject("media").optString("full"));
                                            art.setMediaPreferImagePath(json.optJSONObject("media").optString("prefer"));
                                            art.setMediaMediumImagePath(json.optJSONObject("media").optString("m"));
                                            art.setMediaSmallImagePath(json.optJSONObject("media").optString("s"));
                                        }
                                        item.setModuleObject(art);
                                    } else if (item.getType().equalsIgnoreCase("fanpoll") || item.getType().equalsIgnoreCase("fanpolls")) {
                                        SFFanPoll poll = gson.fromJson(json.toString(), SFFanPoll.class);
                                        // Answers are parsed separately with a TypeToken for
                                        // List<SFFanPollAnswer> and set on the poll; when
                                        // "answers" is absent they are not set.
                                        if (json.optJSONArray("answers") != null) {
                                            List<SFFanPollAnswer> answers = gson.fromJson(json.optJSONArray("answers").toString(),
                                                    new TypeToken<List<SFFanPollAnswer>>() {
                                                    }.getType());
                                            poll.setAnswers(answers);
                                        }
                                        item.setModuleObject(poll);
                                    } else if (item.getType().equalsIgnoreCase("offer") || item.getType().equalsIgnoreCase("offers")) {
                                        SFOffer offer = gson.fromJson(json.toString(), SFOffer.class);
                                        item.setModuleObject(offer);
                                    }  else if (item.getType().equalsIgnoreCase("award") || item.getType().equalsIgnoreCase("awards")) {
                                        SFRewardAward rewardAward = gson.fromJson(json.toString(), SFRewardAward.class);
                                        // Progress is parsed only when it is present, not null and
                                        // a JSON object; any other form leaves the award's
                                        // progress unset.
                                        if (json.has("progress") && !json.isNull("progress")) {
                                            Object progress = json.get("progress");
                                            if (progress instanceof JSONObject) {
                                                SFRewardProgress rewardProgress = gson.fromJson(progress.toString(), SFRewardProgress.class);
                                                rewardAward.setProgress(rewardProgress);
                                            }
                                        }
                                        item.setModuleObject(rewardAward);
                                    } else if (item.getType().equalsIgnoreCase("prize") || item.getType().equalsIgnoreCase("prizes")) {
                                        SFRewardPrize rewardPrize = gson.fromJson(json.toString(), SFRewardPrize.class);
                                        if (json.has("progress") && !json.isNull("progress")) {
                                            Object progress = json.get("progress");
                                            if (progress instanceof JSONObject) {
                                                SFRewardProgress rewardProgress = gson.fromJson(progress.toString(), SFRewardProgress.class);
                                                rewardPrize.setProgress(rewardProgress);
                                            }
                                        }
                                        item.setModuleObject(rewardPrize);
                                    }

                                    // Every kept item's actions come from its "action" array,
                                    // parsed as a List<SFAction> with a TypeToken.
                                    List<SFAction> actions = gson.fromJson(json.optJSONArray("action").toString(),
                                            new TypeToken<List<SFAction>>() {
                                            }.getType());
                                    item.setActions(actions);
                                    feedItems.add(item);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any exception ends the loop at that item; the items already collected
                        // still replace the feed below, so a failure at item 3 of 5 shows items 1
                        // and 2.
                        e.printStackTrace();
                    }

                    // Clear plus addAll keeps the same list object that the adapter and the other
                    // methods hold.
                    mHomeFeedItems.clear();
                    mHomeFeedItems.addAll(feedItems);
                    queryAdapterView();

                } else {
                    int statusCode = response.code();
                    // A non-success status keeps the current list and shows the HTTP status code.
                    Toast toast = Toast.makeText(mActivity, "An error has occurred with status code: " + statusCode, Toast.LENGTH_SHORT);
                    toast.show();
                }

                showProgress(false);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Logger.d("onFailure call", call.toString());
                Logger.d("onFailure response", t.toString());

                // Both paths hide the spinner, and on failure the list keeps its previous items.
                showProgress(false);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A screen that finishes without a result intent is ignored here, whatever its result
        // code; onResume still runs afterwards and repeats its own checks.
        if (data == null) {
            return;
        }

        // Request 2 is the login screen, which triggers a redraw; request 1 is the network picker,
        // which rereads the network; request 16 is notifications, which clears the badge.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                setupUI();
            }
        } else if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                mCurrentNetwork = com.jalmevia.master.util.SFPreferences.getCurrentNetwork(mContext);
            }
        } else if (requestCode == 16) {
            if (resultCode == RESULT_OK) {
                mNavBarContainer.setBadgeCount(0);
            }
        }
    }

    /**
     * Cross-fades the list and the spinner in opposite directions. Visibility is set both before
     * the fade and in onAnimationEnd, so each view ends in the right state. Example: show=true
     * hides the list at alpha 0 and shows the spinner at alpha 1.
     */
    public void showProgress(final boolean show) {
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        mListView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        mListView.animate().setDuration(shortAnimTime).alpha(
                show ? 0.0f : 1.0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mListView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
            }
        });

        mProgressIndicatorContainer.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        mProgressIndicatorContainer.animate().setDuration(shortAnimTime).alpha(
                show ? 1.0f : 0.0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mProgressIndicatorContainer.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    PinnedHeaderListView.OnItemClickListener mOnItemClickListener = new PinnedHeaderListView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int section, int position, long id) {
            // The list's adapter is the HeaderViewListAdapter created when the header was added,
            // so the SFHomeAdapter must be unwrapped to resolve section and position.
            SFHomeAdapter adapter = (SFHomeAdapter) ((HeaderViewListAdapter) parent.getAdapter()).getWrappedAdapter();
            homeFeedListItemClicked(adapter, section, position);
        }

        @Override
        public void onSectionClick(AdapterView<?> parent, View view, int section, long id) {

        }
    };

    private View.OnClickListener mOnDynamicHeaderViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the network fresh from preferences rather than mCurrentNetwork, and opens the
            // dynamic home touch URL only when it is non-null and non-empty.
            SFNetwork currentNetwork = SFPreferences.getCurrentNetwork(mContext);
            if (currentNetwork == null || currentNetwork.getNetworkInfo() == null) {
                return;
            }

            if (currentNetwork.getNetworkInfo().getDynamicHomeTouchUrl() == null) {
                return;
            }
            if (currentNetwork.getNetworkInfo().getDynamicHomeTouchUrl().length() <= 0) {
                return;
            }
            String homeTouchUrl = currentNetwork.getNetworkInfo().getDynamicHomeTouchUrl();

            SFUtils.openExternalUrl(mActivity, homeTouchUrl);
        }
    };

    /**
     * Returns true only when Play services are available. A resolvable error shows the system
     * dialog with PLAY_SERVICES_RESOLUTION_REQUEST, and any other error finishes this activity.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
                        .show();
            } else {
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Registers both receivers with LocalBroadcastManager, so only broadcasts sent inside this app
     * reach them; the flag makes a second call do nothing.
     */
    private void registerReceiver(){
        if(!isReceiverRegistered) {
            LocalBroadcastManager.getInstance(this).registerReceiver(mNetworkSwitchedBroadcastReceiver,
                    new IntentFilter("NETWORK_SWITCHED"));
            LocalBroadcastManager.getInstance(this).registerReceiver(mShowBeaconMessageBroadcastReceiver,
                    new IntentFilter(BuildConfig.APPLICATION_ID + ".SHOW_BEACON_MESSAGE"));
            isReceiverRegistered = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only one permission is requested, so only grantResults[0] is checked; an empty array
        // means the request was cancelled and nothing happens.
        switch (requestCode) {
            case REQUEST_FINE_LOCATION:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("gps", "Location permission granted");
                    // permission was granted
                    try {
                        startScanning();
                    } catch (SecurityException e) {
                        Log.d("gps", "Location permission did not work!");
                    }
                }
        }
    }

    private boolean isStorageAuthorized() {
        // Gates the stored wallpaper lookup in setupUI on the WRITE_EXTERNAL_STORAGE grant.
        return ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Handles a push intent. When it names a network other than the current one, or there is no
     * current network, the switch is done first and the message is opened only after it succeeds.
     * Example: current nid "A" with EXTRA_NETWORK_ID "B" calls switchNetworkForPush("B",
     * messageId), while a matching nid opens notifications for the message at once.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Get extras from intent.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            String messageId = null;
            if (intent.hasExtra("EXTRA_MESSAGE_ID")) {
                messageId = intent.getStringExtra("EXTRA_MESSAGE_ID");
            }
            if (intent.hasExtra("EXTRA_NETWORK_ID")) {
                String networkId = intent.getStringExtra("EXTRA_NETWORK_ID");
                if (mCurrentNetwork == null || !mCurrentNetwork.getNid().equalsIgnoreCase(networkId)) {
                    switchNetworkForPush(networkId, messageId);
                    return;
                }
            }
            if (messageId != null && messageId.length() > 0) {
                Intent notificationIntent = new Intent(mContext, SFNotificationsActivity.class);
                notificationIntent.putExtra("EXTRA_MESSAGE_ID", messageId);
                startActivityForResult(notificationIntent, 16);
            }
        }
    }

    /**
     * On success it hands data[0] to the session manager's handleLogin and sets the
     * install-network flag. It then broadcasts NETWORK_SWITCHED, which this activity's own
     * receiver turns into a reload, redraw and refetch, and it opens the pushed message. A failed
     * call or a non-success status only logs, and the message is not opened.
     */
    private void switchNetworkForPush(String nid, final String messageId) {
        SFApiUtils.getSecureService(mContext).switchNetwork(nid).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Logger.d("onResponse call", call.toString());
                Logger.d("onResponse response", response.toString());

                if (response.isSuccessful()) {
                    Logger.d("onResponse call", call.toString());
                    Logger.d("onResponse response", response.toString());

                    if (response.isSuccessful()) {
                        try {
                            String responseString = response.body().string();
                            JSONObject responseObject = new JSONObject(responseString);
                            JSONArray dataArray = responseObject.optJSONArray("data");
                            if (dataArray.length() > 0) {
                                JSONObject dataObject = dataArray.optJSONObject(0);
                                SFApplication.getSessionManager().handleLogin(dataObject);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // This runs outside the try, so the flag and the broadcast still happen when
                    // the body fails to parse.
                    SFPreferences.setShouldInstallNetwork(mContext, true);

                    Intent completeIntent = new Intent("NETWORK_SWITCHED" /* Name of the Intent */);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(completeIntent);

                    Intent resultIntent = new Intent();
                    // The result is recorded on this activity and only reaches a caller if this
                    // activity was started for a result.
                    mActivity.setResult(RESULT_OK, resultIntent);

                    // The push's message opens once its network is the current one.
                    if (messageId != null && messageId.length() > 0) {
                        Intent notificationIntent = new Intent(mContext, SFNotificationsActivity.class);
                        notificationIntent.putExtra("EXTRA_MESSAGE_ID", messageId);
                        startActivityForResult(notificationIntent, 16);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Logger.d("onFailure call", call.toString());
                Logger.d("onFailure response", t.toString());
            }
        });
    }

    // beacon scanning hook, currently does nothing
    private void startScanning() {

    }

    /**
     * Session callbacks arrive for the activity's whole life. Log-in redraws the UI. A session
     * update also refetches the feed, asks the session manager to refresh the unread count and
     * starts RegistrationIntentService when Play services are available. Log-out opens login with
     * request code 2, and a badge update sets the nav bar count.
     */
    private SFSessionListener mSessionListener = new SFSessionListener() {
        @Override
        public void onUserLogIn() {
            setupUI();
        }

        @Override
        public void onUserSessionUpdated() {
            setupUI();

            getHomescreenFeed();

            // update notification badge count
            SFApplication.getSessionManager().updateUnreadNotificationNumber();

            if (checkPlayServices()) {
                // Start IntentService to register this application.
                Intent intent = new Intent(mActivity.getApplicationContext(), RegistrationIntentService.class);
                // The service is started only after checkPlayServices passes, since on failure
                // that check shows a dialog or finishes the activity instead.
                startService(intent);
            }
        }

        @Override
        public void onUserLogOut() {
            Intent intent = new Intent(mContext, SFLoginActivity.class);
            startActivityForResult(intent, 2);
        }

        @Override
        public void onNotificationBadgeUpdated(int unreadNotificationsCount) {
            mNavBarContainer.setBadgeCount(unreadNotificationsCount);
        }

        @Override
        public void onBeaconListUpdated() {


        }
    };
}
