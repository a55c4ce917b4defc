/*
 * Shows a list of fan polls with an optional ad banner above it. onCreate reads a module sent as
 * JSON in the intent, uses it for the title, and starts one asynchronous feed request. The
 * Retrofit callback does the rest: it stores the hearts list in the shared data manager, fills
 * mFanPolls and mAdvertisement, and then redraws through setupAdBanner and queryAdapterView.
 * showProgress hides the list behind a spinner while the request is in flight, and every response
 * or failure path turns it off. Banner taps open the ad url, and answer taps are routed back
 * through fanPollAnswerButtonClicked.
 */
package com.jalmevia.master.ui.fanpoll;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.jalmevia.master.R;
import com.jalmevia.master.SFApplication;
import com.jalmevia.master.adapters.PinnedHeaderListView;
import com.jalmevia.master.adapters.SFFanPollsAdapter;
import com.jalmevia.master.models.SFAdvertisement;
import com.jalmevia.master.models.SFBrand;
import com.jalmevia.master.models.SFFanPoll;
import com.jalmevia.master.models.SFFanPollAnswer;
import com.jalmevia.master.models.SFModule;
import com.jalmevia.master.models.generated.SFFanPollResultGSON;
import com.jalmevia.master.transport.SFApiUtils;
import com.jalmevia.master.ui.SFBaseActivity;
import com.jalmevia.master.util.SFUtils;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Activity that owns the poll list, the banner and the spinner; its fields are filled by the feed
 * callback, not by the intent.
 */
public class SFFanPollActivity extends SFBaseActivity {

    /**
     * These views are assigned by the generated binding when ButterKnife.bind runs in onCreate, so
     * they are null until then.
     */
    @BindView(android.R.id.list) PinnedHeaderListView mListView;
    @BindView(R.id.progressIndicatorContainer) View mProgressIndicatorContainer;
    @BindView(R.id.progressIndicator) CircularProgressBar mProgressIndicator;
    @BindView(R.id.adImageView) ImageView mAdImageView;

    /**
     * Stays null when the intent lacks EXTRA_MODULE; the title is then left unchanged and the feed
     * is requested with no api params.
     */
    private SFModule mModule;
    private SFFanPollsAdapter mAdapter;
    /**
     * Created once in onCreate and cleared and refilled in place by every successful response;
     * each adapter built in queryAdapterView wraps this same list.
     */
    private List<SFFanPoll> mFanPolls;
    /**
     * Holds only the first entry of meta.ads; it is set to null when meta has no ads, but it keeps
     * its earlier value when meta itself is missing.
     */
    private SFAdvertisement mAdvertisement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fan_poll);
        // Must run before the color filter below and before any other use of the bound fields.
        ButterKnife.bind(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        changeStatusBarColor(android.R.color.black, android.R.color.black); // Make the status bar on top of the toolbar black
        int color = SFBrand.getPrimaryColor(mContext);
        // SRC_ATOP tints only the drawn pixels of the spinner with the brand color, so its shape
        // is kept.
        mProgressIndicator.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        // The module JSON is read with a default Gson, so all matching fields are filled; the poll
        // parsing below only fills @Expose fields.
        if (getIntent().hasExtra("EXTRA_MODULE")) {
            String moduleJson = getIntent().getStringExtra("EXTRA_MODULE");
            Gson gson = new GsonBuilder().create();
            mModule = gson.fromJson(moduleJson, SFModule.class);
            if (mModule != null && mModule.getDisplayName() != null && mModule.getDisplayName().length() > 0) {
                getSupportActionBar().setTitle(mModule.getDisplayName());
            }
        }

        // The list must exist before the request starts, because the callback clears and appends
        // to it.
        mFanPolls = new ArrayList<>();
        getFanPollsFeed(); // Init API call
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * A response with no polls returns early, so whatever adapter was set before (or none) stays
     * on screen.
     */
    protected void queryAdapterView() {
        if (mFanPolls == null || mFanPolls.size() == 0) {
            return;
        }
        mAdapter = new SFFanPollsAdapter(mActivity, mFanPolls);
        mListView.setAdapter(mAdapter);
    }

    /**
     * Configure ad banner for display
     */
    private void setupAdBanner() {
        // The banner needs a non-null ad with a non-empty media string; otherwise GONE removes it
        // from the layout so it takes no space.
        final boolean isValid = (mAdvertisement != null && mAdvertisement.getMedia() != null && mAdvertisement.getMedia().length() > 0);
        if (!isValid) {
            mAdImageView.setVisibility(View.GONE);
            return;
        } // otherwise
        mAdImageView.setVisibility(View.VISIBLE);
        // Glide loads the media asynchronously and scales it with fit-center to the image view's
        // bounds.
        Glide.with(mContext).load(mAdvertisement.getMedia()).apply(RequestOptions.fitCenterTransform()).into(mAdImageView);
    }

    /**
     * If user taps on Ad banner, then take them to the browser at the url
     */
    @OnClick(R.id.adImageView)
    public void bannerAdClicked(View sender) {
        // A tap does nothing unless the ad has a non-empty url.
        if (mAdvertisement != null && mAdvertisement.getUrl() != null && mAdvertisement.getUrl().length() > 0) {
            SFUtils.openExternalUrl(mActivity, mAdvertisement.getUrl());
        }
    }

    /**
     * Looks up the poll in the current adapter by section and row, so it requires mAdapter, which
     * is only set after a non-empty feed; the poll performs the vote itself with the activity as
     * context.
     */
    public void fanPollAnswerButtonClicked(int section, int row, int answerIndex) {
        SFFanPoll fanPoll = (SFFanPoll) mAdapter.getItem(section, row);
        fanPoll.vote(mActivity);
    }

    /**
     * Checks to see if this fan poll "hvalue" was tapped heart on in the past
     */
    private boolean isFanPollHearted(String hvalue) {
        // Answers from the hearts that the data manager stored from the last feed response.
        return SFApplication.getDataManager().isFanPollHearted(hvalue);
    }

    /**
     * API call to grab the fan poll feed
     */
    private void getFanPollsFeed() {
        // The spinner shows before the request; the success, error and failure paths all end with
        // showProgress(false).
        showProgress(true);
        // Stays null, not an empty string, when the module is missing or its params are empty.
        String apiParams = null;
        if (mModule != null && mModule.getApiParams() != null && mModule.getApiParams().length() > 0) {
            apiParams = mModule.getApiParams();
        }
        // enqueue runs the request in the background; Retrofit on Android delivers the callbacks
        // on the main thread, which lets them update views directly.
        Call<ResponseBody> call = SFApiUtils.getSecureService(mActivity).getFanPollsFeed(apiParams);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Logger.d("onResponse call", call.toString());
                Logger.d("onResponse response", response.toString());
                // Only a successful response body is parsed; any other status shows a toast
                // instead.
                if (response.isSuccessful()) {
                    String responseString = "";
                    try {
                        responseString = response.body().string();
                        JSONObject jsonObject = new JSONObject(responseString); // Convert to JSON object
                        // Clearing first makes a new load replace the polls rather than append; if
                        // parsing throws partway, the list keeps only the polls read so far.
                        mFanPolls.clear(); // Reset array

                        // Set hearts
                        JSONObject jsonObjectMeta = jsonObject.optJSONObject("meta");
                        // Passes null when the response has no meta object.
                        SFApplication.getDataManager().setFanPollHearts(jsonObjectMeta != null ? jsonObjectMeta.optJSONArray("hearts") : null); // Save the "hearts" to local HashMap/Dictionary

                        // Parse out the fan poll data
                        JSONArray jsonArrayData = jsonObject.optJSONArray("data");
                        // Expects data to be an array whose first element is the array of polls,
                        // e.g. {"data":[[p1,p2]]} yields two polls; any further elements are
                        // ignored.
                        if (jsonArrayData.length() > 0) {
                            JSONArray jsonArrayPolls = jsonArrayData.optJSONArray(0); // the array of fan poll objects only
                            SFFanPoll fanPoll;
                            // Store each fan poll and it's answers
                            for (int i = 0; i < jsonArrayPolls.length(); i++) { // Loop until there are no more items
                                // Only @Expose fields of SFFanPoll are filled from the JSON;
                                // answers and results are added from the raw object below.
                                Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create(); // convert from JSON into native objects
                                JSONObject pollJson = jsonArrayPolls.optJSONObject(i);
                                fanPoll = gson.fromJson(pollJson.toString(), SFFanPoll.class); // Convert from JSON string into native model object
                                isFanPollHearted(fanPoll.getHvalue());
                                // The TypeToken carries the generic List<SFFanPollAnswer> type
                                // that erasure would otherwise drop, so Gson builds answer objects
                                // rather than maps.
                                if (pollJson.optJSONArray("answers") != null) { // Handle "answers"
                                    Log.d("", pollJson.toString());
                                    fanPoll.setAnswers(gson.fromJson(pollJson.optJSONArray("answers").toString(), new TypeToken<List<SFFanPollAnswer>>() {}.getType()));
                                }
                                // The results object, when present, is parsed on its own into
                                // SFFanPollResultGSON and attached to the poll.
                                if (pollJson.optJSONObject("results") != null) { // Handle "results"
                                    Log.d("", pollJson.toString());
                                    fanPoll.setResults(gson.fromJson(pollJson.optJSONObject("results").toString(), SFFanPollResultGSON.class)); // Add results
                                }
                                mFanPolls.add(fanPoll); // Save poll to the array
                            }

                            Logger.d(mFanPolls);
                        }

                        // Parse ad from "ads"
                        if (jsonObject.has("meta") && jsonObject.optJSONObject("meta") != null) {
                            JSONArray adsJsonArray = jsonObject.optJSONObject("meta").optJSONArray("ads");
                            if (adsJsonArray != null && adsJsonArray.length() > 0) { // Has an ad, be specific and only grab the first one
                                Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                                // optString(0) gives the first ad as JSON text, which Gson then
                                // maps onto the @Expose fields of SFAdvertisement.
                                mAdvertisement = gson.fromJson(adsJsonArray.optString(0), SFAdvertisement.class);
                            } else { // No ad
                                mAdvertisement = null;
                            }
                        }

                        // Reload
                        setupAdBanner();
                        // Both refreshes sit inside the try, so a parse error leaves the banner
                        // and the list as they were.
                        queryAdapterView();
                    } catch (Exception e) {
                        // Any JSON or body-reading error is printed only; the spinner is still
                        // hidden below because that call is outside the try.
                        e.printStackTrace();
                    }
                } else { // Not successful
                    // For example, a 500 response shows "An error has occurred with status code:
                    // 500".
                    int statusCode  = response.code();
                    Toast.makeText(mActivity, "An error has occurred with status code: " + statusCode, Toast.LENGTH_SHORT).show();
                }
                // Runs for both the success and error branches, so the list always reappears after
                // a response.
                showProgress(false);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure only logs and hides the spinner; nothing is shown to the user.
                Logger.d("onFailure call", call.toString());
                Logger.d("onFailure response", t.toString());
                showProgress(false);
            }
        });
    }

    /**
     * Set visibility of progress bar, to hide or make visible
     * @param show - Should this show progress indicator spinner? true=spinning wheel is shown, false=spinning wheel is not visible
     */
    public void showProgress(final boolean show) {
        // Both fades use the system short animation duration.
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        // The list and the spinner always take opposite states; each gets its final visibility at
        // once and again when its fade ends.
        mListView.setVisibility(show ? View.INVISIBLE : View.VISIBLE); // If showing progress, then hide main view
        mListView.animate()
                .setDuration(shortAnimTime)
                .alpha(show ? 0 : 1)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mListView.setVisibility(show ? View.INVISIBLE : View.VISIBLE); // If showing progress, then hide main view
                    }
                });
        // The spinner container fades to alpha 1 when showing and to 0 when hiding.
        mProgressIndicatorContainer.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        mProgressIndicatorContainer.animate()
                .setDuration(shortAnimTime)
                .alpha(show ? 1 : 0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mProgressIndicatorContainer.setVisibility(show ? View.VISIBLE : View.INVISIBLE); // If showing progress, then show the spinner
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The up button closes this activity, just as back does.
            case android.R.id.home: { // Action bar back button
                finish();
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the activity directly instead of calling the default back handling.
        finish();
    }
}
