/*
 * Template for module list screens: onCreate binds views, reads the optional EXTRA_MODULE for the
 * title and API params, then starts getFeed. getFeed asks the subclass for a Retrofit call; on
 * success it hands the parsed JSON to the subclass's createAdapter and attaches the result to the
 * pinned-header list, with a spinner shown meanwhile. Helpers getItems, parseItems and getMeta
 * read the response shape, and taps are passed on to listItemClicked.
 */
package com.jalmevia.master.ui.misc;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.orhanobut.logger.Logger;
import com.jalmevia.master.R;
import com.jalmevia.master.adapters.PinnedHeaderListView;
import com.jalmevia.master.adapters.SectionedBaseAdapter;
import com.jalmevia.master.models.SFBrand;
import com.jalmevia.master.models.SFModule;
import com.jalmevia.master.transport.SFApiUtils;
import com.jalmevia.master.transport.SFTransportInterface;
import com.jalmevia.master.ui.SFBaseActivity;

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
 * A module screen that loads one feed ({"data":[[item, ...]], "meta":{...}}) and lists it.
 */
public abstract class SFModuleListActivity extends SFBaseActivity {

    @BindView(android.R.id.list) PinnedHeaderListView mListView;
    @BindView(R.id.progressIndicatorContainer) View mProgressIndicatorContainer;
    @BindView(R.id.progressIndicator) CircularProgressBar mProgressIndicator;

    protected static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    /**
     * Null when no EXTRA_MODULE was given; then no title is set and the call gets null params.
     */
    protected SFModule mModule;
    /**
     * Set only after a successful response; subclasses that read it in listItemClicked rely on
     * taps coming only once the adapter is attached.
     */
    protected SectionedBaseAdapter mAdapter;

    /**
     * Receives the secure service and the module's params, which are null when there are none.
     */
    protected abstract Call<ResponseBody> createCall(SFTransportInterface service, String apiParams);

    /**
     * Called from the Retrofit callback with the whole parsed body; anything it throws is caught
     * in getFeed, leaving the list empty.
     */
    protected abstract SectionedBaseAdapter createAdapter(JSONObject response) throws Exception;

    /**
     * Ignores taps by default; section and position are the adapter's own indexes, not flat list
     * rows.
     */
    protected void listItemClicked(int section, int position) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_list);
        // Binding must follow setContentView because the @BindView fields come from the inflated
        // layout.
        ButterKnife.bind(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        changeStatusBarColor(android.R.color.black, android.R.color.black);
        int color = SFBrand.getPrimaryColor(mContext);
        // Tints the spinner with the brand's primary color; SRC_ATOP keeps the drawable's shape
        // and replaces its color.
        mProgressIndicator.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        if (getIntent().hasExtra("EXTRA_MODULE")) {
            // The module JSON is parsed with a default Gson, unlike the items, so all of its
            // fields are read.
            mModule = new GsonBuilder().create().fromJson(getIntent().getStringExtra("EXTRA_MODULE"), SFModule.class);
            // The default title stays unless the display name is non-empty.
            if (mModule != null && mModule.getDisplayName() != null && mModule.getDisplayName().length() > 0) {
                getSupportActionBar().setTitle(mModule.getDisplayName());
            }
        }
        mListView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int section, int position, long id) {
                // Forwards the section-relative position, so subclasses can index their
                // single-section lists directly.
                listItemClicked(section, position);
            }

            @Override
            public void onSectionClick(AdapterView<?> parent, View view, int section, long id) {
            }
        });
        // Called last, after mModule is set, because getFeed reads its API params; subclass code
        // after super.onCreate still runs before the response is delivered.
        getFeed();
    }

    /**
     * Returns the first inner array of data, e.g. {"data":[[a,b],[c]]} gives [a,b]; a missing data
     * array or first element gives an empty array, so callers can loop without null checks.
     */
    protected JSONArray getItems(JSONObject response) {
        JSONArray data = response.optJSONArray("data");
        JSONArray items = data != null ? data.optJSONArray(0) : null;
        return items != null ? items : new JSONArray();
    }

    protected <T> List<T> parseItems(JSONObject response, Class<T> type) {
        List<T> list = new ArrayList<>();
        JSONArray items = getItems(response);
        for (int i = 0; i < items.length(); i++) {
            list.add(GSON.fromJson(items.optJSONObject(i).toString(), type));
        }
        return list;
    }

    /**
     * An absent meta becomes an empty object, so callers' opt lookups return null instead of
     * throwing.
     */
    protected JSONObject getMeta(JSONObject response) {
        JSONObject meta = response.optJSONObject("meta");
        return meta != null ? meta : new JSONObject();
    }

    private void getFeed() {
        showProgress(true);
        String apiParams = null;
        // An empty params string is treated like none and sent as null.
        if (mModule != null && mModule.getApiParams() != null && mModule.getApiParams().length() > 0) {
            apiParams = mModule.getApiParams();
        }
        createCall(SFApiUtils.getSecureService(mActivity), apiParams).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Logger.d("onResponse call", call.toString());
                Logger.d("onResponse response", response.toString());
                // Non-2xx codes only show a toast with the status, e.g. 404, and no adapter is
                // attached.
                if (response.isSuccessful()) {
                    try {
                        // The body is read once as a string; a JSON or createAdapter exception is
                        // printed and the list stays empty.
                        mAdapter = createAdapter(new JSONObject(response.body().string()));
                        mListView.setAdapter(mAdapter);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(mActivity, "An error has occurred with status code: " + response.code(), Toast.LENGTH_SHORT).show();
                }
                // The spinner is hidden on success, on an error code and on failure alike.
                showProgress(false);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Logger.d("onFailure call", call.toString());
                Logger.d("onFailure response", t.toString());
                // Network failures are only logged; no message is shown to the user.
                showProgress(false);
            }
        });
    }

    /**
     * Cross-fades the list and the spinner over the system short animation time; true hides the
     * list and shows the spinner, false does the reverse.
     */
    public void showProgress(final boolean show) {
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        mListView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        // setListener replaces any listener left on this view's animator from an earlier call, so
        // only the latest call's end action runs.
        mListView.animate()
                .setDuration(shortAnimTime)
                .alpha(show ? 0 : 1)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mListView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
                    }
                });
        mProgressIndicatorContainer.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        mProgressIndicatorContainer.animate()
                .setDuration(shortAnimTime)
                .alpha(show ? 1 : 0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mProgressIndicatorContainer.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes the screen rather than navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
