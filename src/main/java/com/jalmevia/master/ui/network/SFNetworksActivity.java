/*
 * Lists networks that match a search field and lets the user pick one, storing the choice and
 * finishing with RESULT_OK. Every text change sends a new search request. The reply's JSON is
 * parsed into network models with their configuration and menu modules, kept in mNetworks, and
 * handed to queryAdapterView, which rebuilds the list's adapter. The callbacks compare their own
 * query with mSearchQuery so a reply to an older query is dropped. When opened with the settings
 * extra, a pick first asks the server to switch networks and broadcasts the change; otherwise the
 * choice is only stored locally.
 */
package com.jalmevia.master.ui.network;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.orhanobut.logger.Logger;
import com.jalmevia.master.R;
import com.jalmevia.master.SFApplication;
import com.jalmevia.master.adapters.PinnedHeaderListView;
import com.jalmevia.master.adapters.SFNetworksAdapter;
import com.jalmevia.master.models.SFExperienceModule;
import com.jalmevia.master.models.SFModule;
import com.jalmevia.master.models.SFNetwork;
import com.jalmevia.master.models.SFNetworkInfo;
import com.jalmevia.master.models.SFTicketmasterModule;
import com.jalmevia.master.transport.SFApiUtils;
import com.jalmevia.master.ui.SFBaseActivity;
import com.jalmevia.master.util.SFPreferences;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SFNetworksActivity extends SFBaseActivity {

  /**
   * Set only by the presence of the settings extra, whatever its value; it chooses between the
   * server switch and the local-only pick.
   */
  private boolean mFromSettings;
  /**
   * Null until the first reply arrives; every later reply or failure replaces it with a new list.
   */
  private List<SFNetwork> mNetworks;
  private SFNetworksAdapter mAdapter;
  // Search elements
  private String mSearchQuery;

  @BindView(R.id.searchEditText)
  EditText mSearchEditText;
  @BindView(android.R.id.list)
  PinnedHeaderListView mListView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_networks);
    ButterKnife.bind(this);

    // Set extras
    if (getIntent().hasExtra("EXTRA_NETWORK_SETTINGS")) {
      mFromSettings = true;
    }

    // Set search field
    mSearchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    mSearchEditText.addTextChangedListener(mSearchTextWatcher);
    mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Consuming the search key keeps it from doing anything else, since a search has already
        // been sent on every text change.
        return actionId == EditorInfo.IME_ACTION_SEARCH;
      }
    });

    // Make a request to get all networks
    mSearchQuery = "";
    // An empty query is sent once at start to fill the list before the user types.
    searchNetworksRequest(mSearchQuery);
  }

  /*************************************************/
  /*  Helper Methods
  /*************************************************/

  protected void queryAdapterView() {
    // An empty list is shown too, so no earlier results stay listed.
    if (mNetworks == null) {
      return;
    }

    // Set up the network adapter
    mAdapter = new SFNetworksAdapter(mActivity, mNetworks);
    mListView.setAdapter(mAdapter);
    mListView.setOnItemClickListener(mOnItemClickListener);
  }

  protected void networkListItemClicked(SFNetworksAdapter adapter, int section, int position) {
    // Items are looked up by section and position because the list groups networks under pinned
    // headers.
    final SFNetwork network = (SFNetwork) adapter.getItem(section, position);
    final String nid = network.getNid();

    // Switch the networks
    if (mFromSettings) {
      // The switch goes through the secure service, and the local settings change only after a
      // successful response; on an error status or a failure the activity stays open and only
      // logs.
      Call<ResponseBody> call = SFApiUtils.getSecureService(mContext).switchNetwork(nid);
      call.enqueue(new Callback<ResponseBody>() {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
          Logger.d("onResponse call", call.toString());
          Logger.d("onResponse response", response.toString());
          if (response.isSuccessful()) {
            Logger.d("onResponse call", call.toString());
            Logger.d("onResponse response", response.toString());

            // reading the response body
            if (response.isSuccessful()) {
              try {
                String body = response.body().string();
                JSONObject responseJson = new JSONObject(body);
                JSONArray jsonArray = responseJson.optJSONArray("data");
                // The first element of "data" is taken as the user record for the new session; a
                // parse error is caught and the switch still completes locally.
                if (jsonArray.length() > 0) {
                  JSONObject userData = jsonArray.optJSONObject(0);
                  SFApplication.getSessionManager().handleLogin(userData);
                }
              } catch (Exception e) {
                e.printStackTrace();
              }
            }

            // Update settings
            SFPreferences.setCurrentNetwork(mContext, network);
            // The install flag is set on both paths, so the chosen network is marked for install
            // whether or not the server was asked.
            SFPreferences.setShouldInstallNetwork(mContext, true);

            // Broadcast that the network switched
            Intent newIntent = new Intent("NETWORK_SWITCHED");
            // Only the settings path broadcasts, letting other screens of the app react to the
            // switch.
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(newIntent);

            Intent returnIntent = new Intent();
            mActivity.setResult(Activity.RESULT_OK, returnIntent);
            mActivity.finish();
          }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
          Logger.d("onFailure call", call.toString());
          Logger.d("onFailure response", t.toString());
        }
      });
    } else {
      // Update settings
      SFPreferences.setCurrentNetwork(mContext, network);
      // Outside settings no server call or broadcast happens; the choice is only stored and the
      // result returned.
      SFPreferences.setShouldInstallNetwork(mContext, true);

      Intent returnIntent = new Intent();
      mActivity.setResult(Activity.RESULT_OK, returnIntent);
      mActivity.finish();
    }
  }

  /*************************************************/
  /*  Listeners
  /*************************************************/

  PinnedHeaderListView.OnItemClickListener mOnItemClickListener = new PinnedHeaderListView.OnItemClickListener() {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int section, int position, long id) {
      // The adapter is read from the list itself, so the item comes from the adapter that is
      // currently shown.
      SFNetworksAdapter adapter = (SFNetworksAdapter) parent.getAdapter();
      networkListItemClicked(adapter, section, position);
    }

    @Override
    public void onSectionClick(AdapterView<?> adapterView, View view, int section, long id) {

    }
  };

  private TextWatcher mSearchTextWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    // Only this callback acts; it reads the whole field text so the latest query is both stored
    // and sent.
    @Override
    public void afterTextChanged(Editable editable) {
      // Writing the query here before the request is what lets stale replies be detected: typing
      // "a" then "ab" sends two requests, and if the "a" reply arrives after mSearchQuery became
      // "ab", it is dropped.
      mSearchQuery = mSearchEditText.getText().toString();
      searchNetworksRequest(mSearchQuery);
    }
  };

  /*************************************************/
  /*  Network Requests
  /*************************************************/

  private void searchNetworksRequest(String searchQuery) {
    // service request
    Call<ResponseBody> call = SFApiUtils.getUnsecureService(mActivity).searchNetworks(searchQuery, "android", "0");
    call.enqueue(new Callback<ResponseBody>() {
      @Override
      public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        Logger.d("onResponse call", call.toString());
        Logger.d("onResponse response", response.toString());
        if (!searchQuery.equals(mSearchQuery)) return; // a newer search has been sent

        // reading the response body
        if (response.isSuccessful()) {
          try {
            String body = response.body().string();
            JSONObject responseJson = new JSONObject(body);
            // The list is replaced before parsing, so if an exception stops the loop, the networks
            // parsed so far are still shown; if the body or JSON itself fails to parse, the
            // previous list is shown again.
            mNetworks = new ArrayList<>();
            JSONArray jsonArray = responseJson.optJSONArray("data");
            if (jsonArray.length() > 0) {
              // The reply nests the networks one level deep: "data" holds an array whose first
              // element is the array of network objects.
              JSONArray innerArray = jsonArray.optJSONArray(0);
              for (int i = 0; i < innerArray.length(); i++) {
                JSONObject networkObject = innerArray.optJSONObject(i);
                SFNetwork network;
                SFNetworkInfo networkInfo;
                // Gson here reads only fields marked for exposure; the nested objects below are
                // parsed from their raw JSON text by the same rules.
                Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                network = gson.fromJson(innerArray.optString(i), SFNetwork.class);
                Logger.d(networkObject);

                // A network without configuration is added with no network info; one whose
                // configuration lacks menu_config gets info without any modules set.
                if (!networkObject.isNull("configuration")) {
                  JSONObject configObject = networkObject.optJSONObject("configuration");
                  networkInfo = gson.fromJson(networkObject.optString("configuration"), SFNetworkInfo.class);
                  if (!configObject.isNull("menu_config")) {
                    List<SFModule> modules = new ArrayList<>();
                    JSONArray modulesArray = configObject.optJSONArray("menu_config");

                    for (int j = 0; modulesArray != null && j < modulesArray.length(); j++) {
                      JSONObject moduleJson = modulesArray.optJSONObject(j);
                      SFModule module = gson.fromJson(modulesArray.optString(j), SFModule.class);

                      // Only keep api_params when it is a JSON object
                      if (!moduleJson.isNull("api_params") && moduleJson.optJSONObject("api_params") instanceof JSONObject) {
                        module.setApiParams(moduleJson.optJSONObject("api_params").toString());
                      }

                      // Ticketmaster and Experience modules use their own model classes
                      if (module.getModuleName().equalsIgnoreCase(mContext.getString(R.string.module_name_tm_presence))) {
                        modules.add(gson.fromJson(modulesArray.optString(j), SFTicketmasterModule.class));
                      }

                      else if (module.getModuleName().equalsIgnoreCase(mContext.getString(R.string.module_name_experience_sdk))) {
                        modules.add(gson.fromJson(modulesArray.optString(j), SFExperienceModule.class));
                      }

                      else {
                        modules.add(module);
                      }
                    }

                    networkInfo.setModules(modules);
                  }
                  network.setNetworkInfo(networkInfo);
                }
                mNetworks.add(network);
              }
            }
          } catch (Exception ex) {
            ex.printStackTrace();
          }
        } else {
          // On an error status the user sees the code and the list is cleared.
          int statusCode = response.code();
          Toast.makeText(mActivity, "An error has occurred with status code: " + statusCode, Toast.LENGTH_SHORT).show();
          mNetworks = new ArrayList<>();
        }
        queryAdapterView();
      }

      @Override
      public void onFailure(Call<ResponseBody> call, Throwable t) {
        // logging probable exception
        Logger.d("onFailure call", call.toString());
        Logger.d("onFailure response", t.toString());
        // The staleness check is repeated here so a failure of an old request cannot clear the
        // results of a newer one.
        if (!searchQuery.equals(mSearchQuery)) return;
        mNetworks = new ArrayList<>();
        queryAdapterView();
      }
    });
  }
}
