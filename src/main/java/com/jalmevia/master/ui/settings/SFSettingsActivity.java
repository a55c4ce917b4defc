/*
 * Runs the settings screen. Each public method taking a View handles one button. Most start
 * another screen, a share chooser or a mail chooser. Find friends asks for a name, calls the
 * search endpoint and shows the matches in a dialog. Log out ends the session and closes the
 * screen. onCreate fills in the version label and shows the switch-networks row only when the
 * stored app type is not 1.
 */
package com.jalmevia.master.ui.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.jalmevia.master.BuildConfig;
import com.jalmevia.master.R;
import com.jalmevia.master.SFApplication;
import com.jalmevia.master.adapters.PinnedHeaderListView;
import com.jalmevia.master.adapters.SFSearchAdapter;
import com.jalmevia.master.models.SFSearchList;
import com.jalmevia.master.transport.SFApiUtils;
import com.jalmevia.master.ui.SFBaseActivity;
import com.jalmevia.master.ui.misc.SFRewardsActivity;
import com.jalmevia.master.ui.network.SFNetworksActivity;
import com.jalmevia.master.util.SFPreferences;
import com.jalmevia.master.util.SFUtils;

import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SFSettingsActivity extends SFBaseActivity {

    /**
     * Read in onCreate right after ButterKnife.bind, so both must be assigned by the time bind
     * returns.
     */
    View switchNetworksContainer;
    TextView appVersionTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ButterKnife.bind(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The label is "Version " plus the build's version name, for example "Version 8.0.0" as
        // the settings test expects.
        appVersionTextView.setText("Version " + BuildConfig.VERSION_NAME);
        // App type 1 is the network bundled with the app, which cannot be switched.
        switchNetworksContainer.setVisibility(SFPreferences.getAppType(mContext) != 1 ? View.VISIBLE : View.GONE);
    }

    public void bonusPointsButtonClicked(View view) {
        startActivity(new Intent(mActivity, SFRewardsActivity.class));
    }

    public void inviteFriendsButtonClicked(View view) {
        startActivity(SFUtils.getShareIntent(mContext, "Invite Friends", "Join me on " + getString(R.string.app_name) + "!"));
    }

    public void findFriendsButtonClicked(View view) {
        // Declared final so the Search listener can read its text when the button is tapped.
        final EditText searchEditText = new EditText(mActivity);
        searchEditText.setHint("Name");
        new AlertDialog.Builder(mActivity)
                .setTitle("Find Friends")
                .setView(searchEditText)
                .setPositiveButton("Search", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is sent as typed; an empty query is still sent.
                        searchUsers(searchEditText.getText().toString());
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    private void searchUsers(String query) {
        Call<ResponseBody> call = SFApiUtils.getSecureService(mActivity).searchUsers(query);
        // The request runs asynchronously. Retrofit on Android delivers the callback on the main
        // thread, so the toast and dialog can be shown from it.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Logger.d("onResponse call", call.toString());
                Logger.d("onResponse response", response.toString());
                // A non-2xx reply only shows a toast with its status code, for example "An error
                // has occurred with status code: 404".
                if (!response.isSuccessful()) {
                    Toast.makeText(mActivity, "An error has occurred with status code: " + response.code(), Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // The reply is expected as {"data":[[user, ...]]}. A body without "data"
                    // throws and falls into the catch, so no dialog appears.
                    JSONArray data = new JSONObject(response.body().string()).optJSONArray("data");
                    // Only the first inner array holds users; an empty "data" array gives an empty
                    // list and a "0 found" dialog.
                    JSONArray usersJson = data.length() > 0 ? data.optJSONArray(0) : new JSONArray();
                    // Only fields marked @Expose are read from each user object.
                    List<SFSearchList> users = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                            .fromJson(usersJson.toString(), new TypeToken<List<SFSearchList>>() {}.getType());
                    PinnedHeaderListView listView = (PinnedHeaderListView) getLayoutInflater().inflate(R.layout.dialog_find_friends, null);
                    listView.setAdapter(new SFSearchAdapter(mActivity, users));
                    // The title carries the match count, for example "2 found", which the
                    // friend-search test looks up.
                    new AlertDialog.Builder(mActivity)
                            .setTitle(users.size() + " found")
                            .setView(listView)
                            .setPositiveButton("OK", null)
                            .show();
                } catch (Exception e) {
                    // Any parse or view failure is only printed; the user sees nothing.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure is only logged; no message is shown.
                Logger.d("onFailure call", call.toString());
                Logger.d("onFailure response", t.toString());
            }
        });
    }

    public void adminButtonClicked(View view) {
        // The admin page is the base_url string resource with "admin" appended, opened in
        // SFWebActivity through openExternalUrl.
        SFUtils.openExternalUrl(mActivity, getString(R.string.base_url) + "admin");
    }

    public void faqButtonClicked(View view) {
        startActivity(new Intent(mActivity, SFFaqActivity.class));
    }

    public void feedbackButtonClicked(View view) {
        // A bare "mailto:" with ACTION_SENDTO limits the chooser to mail apps and leaves the
        // recipient empty. The subject reads like "<app name> 8.0.0 Feedback".
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " " + BuildConfig.VERSION_NAME + " Feedback");
        startActivity(Intent.createChooser(intent, "Send Feedback"));
    }

    public void switchNetworksButtonClicked(View view) {
        Intent intent = new Intent(mActivity, SFNetworksActivity.class);
        // The flag marks that networks were opened from settings; the settings test checks that it
        // is true.
        intent.putExtra("EXTRA_NETWORK_SETTINGS", true);
        startActivity(intent);
    }

    public void logOutButtonClicked(View view) {
        // The session is ended before the screen closes; the test then expects no stored current
        // user.
        SFApplication.getSessionManager().logOut();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow enabled in onCreate closes the screen the same way Back does.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
