/*
 * Manages the user's login session. It parses a login response into a user, a network
 * configuration, menu modules and registration fields, saves them through SFPreferences, and tells
 * registered listeners about login, logout, session, badge and beacon changes. The login key
 * stored in preferences decides whether a user counts as logged in: handleLogin and handleSSOLogin
 * store it, and isLoggedIn reads it back into mUserIsLoggedIn. checkLogInOnStartup asks the server
 * for the current session. When the result is not empty, it runs handleLogin and then issues the
 * profile and beacon requests without waiting on either. Every server call is queued through
 * Retrofit, so its result arrives later on a callback and listeners hear of it only then.
 */
package com.jalmevia.master.transport;

import android.content.Context;

import com.facebook.login.LoginManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.jalmevia.master.R;
import com.jalmevia.master.models.SFBeacon;
import com.jalmevia.master.models.SFExperienceModule;
import com.jalmevia.master.models.SFModule;
import com.jalmevia.master.models.SFNetwork;
import com.jalmevia.master.models.SFNetworkInfo;
import com.jalmevia.master.models.SFRegistrationMeta;
import com.jalmevia.master.models.SFTicketmasterModule;
import com.jalmevia.master.models.SFUser;
import com.jalmevia.master.models.SFUserMeta;
import com.jalmevia.master.models.SFUserStats;
import com.jalmevia.master.models.deserializers.SFUserMetaDeserializer;
import com.jalmevia.master.util.SFPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SFSessionManager {
    static final String TAG = SFSessionManager.class.getSimpleName();

    private Context mContext;
    /**
     * Holds the JSON last passed to handleLogin; logOut resets it to null.
     */
    private JSONObject mLoginJsonObj;
    /**
     * Listeners in registration order; each event method notifies them in that order, and
     * registerListener keeps out duplicates as judged by equals.
     */
    private List<SFSessionListener> listeners;
    /**
     * Mirrors whether a non-empty login key is stored; isLoggedIn refreshes it and logOut sets it
     * to false.
     */
    private boolean mUserIsLoggedIn;
    private SFUser mCurrentUser;
    public SFSessionManager(Context context){
        // Keeping the application context rather than the caller's means this long-lived manager
        // never holds on to an Activity.
        mContext = context.getApplicationContext();
        listeners = new ArrayList<SFSessionListener>();
    }
    
    public void registerListener(SFSessionListener listener) {
        if(!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * A null listener, or one that was never registered, is ignored; otherwise the first equal
     * entry is removed by its index.
     */
    public void unregisterListener(SFSessionListener listener){
        if(listener != null && listeners.contains(listener)) {
            listeners.remove(listeners.indexOf(listener));
        }
    }
    /**
     * Parses the user first and saves it, then walks config.network.config to build the network,
     * then decides login or logout from login_key. Persisting comes before any event, so listeners
     * read fresh data from SFPreferences.
     */
    public void handleLogin(JSONObject jsonObject) {

        int status = jsonObject.optInt("status");
        String message = jsonObject.optString("message");
        String gotoUrl = jsonObject.optString("goto");
        String gotoType = jsonObject.optString("goto_type");
        this.mLoginJsonObj = jsonObject;


        // With this filter Gson maps only fields marked with @Expose, so unmarked model fields
        // keep their defaults.
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create();
        SFUser currentUser = gson.fromJson(jsonObject.optString("profile"), SFUser.class);
        // Stats are read from the whole top-level object, not from profile, so the stats fields
        // sit beside profile in the response.
        SFUserStats userStats = gson.fromJson(jsonObject.toString(), SFUserStats.class);
        currentUser.setStats(userStats);

        JSONObject profile = jsonObject.optJSONObject("profile");

        // add user meta data and keep track of association type (class vs. student number)
        if (!profile.isNull("meta")) {
            List<SFUserMeta> userMetaList = new ArrayList<SFUserMeta>();
            JSONObject metaObj = profile.optJSONObject("meta");
            if (metaObj != null) {
                Iterator<?> keys = metaObj.keys();
                while (keys.hasNext()){
                    String metaKey = (String)keys.next();
                    try {
                        // Only the keys Class and Student ID# are kept, matched ignoring case. For
                        // meta {"Class":"B","Team":"x"} the list gets one entry with name and
                        // label "Class" and value "B".
                        if (metaKey.equalsIgnoreCase("Class") || metaKey.equalsIgnoreCase("Student ID#")) {
                            SFUserMeta userMeta = new SFUserMeta();
                            userMeta.setValue(metaObj.getString(metaKey));
                            userMeta.setName(metaKey);
                            userMeta.setLabel(metaKey);
                            userMetaList.add(userMeta);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // When meta is present but not an object, the list set here is empty.
            currentUser.setUserMeta(userMetaList);
        }
        // The user is saved before the network is parsed, so it is stored even when the response
        // has no network config.
        SFPreferences.setCurrentUser(mContext, currentUser);


        // hasNetworkInfo stays true only if config, config.network and config.network.config all
        // exist as objects. For {"config":{"network":null}} it turns false at the second step and
        // the whole network block is skipped.
        boolean hasNetworkInfo = false;
        JSONObject configObj = null;
        JSONObject networkObj = null;
        JSONObject networkConfigObj = null;
        String networkConfigString = "";
        // optJSONObject returns null for a string or array value, so the instanceof test also
        // rejects non-object values.
        if (!jsonObject.isNull("config") && jsonObject.optJSONObject("config") instanceof JSONObject) {
            configObj = jsonObject.optJSONObject("config");
            hasNetworkInfo = true;
        }
        if (hasNetworkInfo && !configObj.isNull("network") && configObj.optJSONObject("network") instanceof JSONObject) {
            networkObj = configObj.optJSONObject("network");
        } else {
            hasNetworkInfo = false;
        }
        if (hasNetworkInfo && !networkObj.isNull("config") && networkObj.optJSONObject("config") instanceof JSONObject) {
            networkConfigObj = networkObj.optJSONObject("config");
            // The same network config in text form, which Gson parses below.
            networkConfigString = networkObj.optString("config");
        } else {
            hasNetworkInfo = false;
        }

        if (hasNetworkInfo) {
            SFNetwork sfNetwork;
            SFNetworkInfo sfNetworkInfo;
            if (!networkConfigObj.isNull("menu_config")) {
                // SFNetwork and SFNetworkInfo are both built from the same config text, each
                // taking only its own exposed fields.
                sfNetwork = gson.fromJson(networkConfigString, SFNetwork.class);
                sfNetworkInfo = gson.fromJson(networkConfigString, SFNetworkInfo.class);
                List<SFModule> modules = new ArrayList<SFModule>();
                JSONArray modulesJSON = networkConfigObj.optJSONArray("menu_config");
                // The key under which a module may carry extra parameters; they are kept on the
                // module as raw JSON text.
                String menuKey = "api_params";
                // A menu_config that is not an array (an empty string, say) gives no modules.
                for (int i = 0; modulesJSON != null && i < modulesJSON.length(); i++) {
                    JSONObject moduleJson = modulesJSON.optJSONObject(i);
                    SFModule module;
                    // Each element is first parsed as a plain SFModule so that its name can pick
                    // the concrete type below.
                    module = gson.fromJson(modulesJSON.optString(i), SFModule.class);
                    // api_params is copied only when it is a JSON object; a string or null value
                    // leaves the module's parameters unset.
                    if (!moduleJson.isNull(menuKey) && moduleJson.optJSONObject(menuKey) instanceof JSONObject) {
                        String apiParams = moduleJson.optJSONObject(menuKey).toString();
                        module.setApiParams(apiParams);
                    }
                    // Module names are compared ignoring case against string resources. A match is
                    // parsed again from the same element text into its subclass and added in place
                    // of the plain module.
                    if (module.getModuleName().equalsIgnoreCase(mContext.getString(R.string.module_name_tm_presence))) {
                        SFTicketmasterModule ticketmasterModule = gson.fromJson(modulesJSON.optString(i), SFTicketmasterModule.class);
                        modules.add(ticketmasterModule);
                    } else if (module.getModuleName().equalsIgnoreCase(mContext.getString(R.string.module_name_experience_sdk))) {
                        SFExperienceModule experienceModule = gson.fromJson(modulesJSON.optString(i), SFExperienceModule.class);
                        modules.add(experienceModule);
                    } else {
                        modules.add(module);
                    }
                }
                // Modules keep the order they have in menu_config.
                sfNetworkInfo.setModules(modules);
            } else {
                // Without menu_config, SFNetwork is built from this fixed JSON with an empty
                // menu_config, and the info starts blank, so all other network fields keep their
                // defaults.
                String emptyMenuConfig = "{\"config\":{\"menu_config\":\"\"}}";
                sfNetwork = gson.fromJson(emptyMenuConfig, SFNetwork.class);
                sfNetworkInfo = new SFNetworkInfo();
            }
            // add dynamic objects here
            if (configObj != null && !configObj.isNull("dynamic")) {
                JSONObject dynamic = configObj.optJSONObject("dynamic");

                if (dynamic != null) {

                    if (dynamic.has("homescreen")) {
                        sfNetworkInfo.setDynamicHomescreenImage(dynamic.optString("homescreen"));
                    }
                    if (dynamic.has("home_touch")) {
                        sfNetworkInfo.setDynamicHomeTouchUrl(dynamic.optString("home_touch"));
                    }
                }
            }
            // Attached only after the modules and dynamic fields are filled in, so the saved
            // network carries them.
            sfNetwork.setNetworkInfo(sfNetworkInfo);

            // check if network is gameday
            if (sfNetwork.getNid().equalsIgnoreCase("259") || sfNetwork.getNid().equalsIgnoreCase("547")) {
                if (networkConfigObj.has("gameday_array") && !networkConfigObj.isNull("gameday_array")) {
                    // The ad comes from gameday_array.meta.ads, and only its first entry is used:
                    // for ads ["a","b"] the ad is "a".
                    JSONArray adsArray = networkConfigObj.optJSONObject("gameday_array").optJSONObject("meta").optJSONArray("ads");
                    if (adsArray != null) {
                        if (adsArray.length() > 0) {
                            sfNetwork.setGamedayAd(adsArray.optString(0));
                        }
                    }
                }
            }

            // add registration meta fields (if any)
            if (networkConfigObj.has("registration_meta") && !networkConfigObj.isNull("registration_meta")) {
                JSONArray registrationMetaJSONArray = networkConfigObj.optJSONArray("registration_meta");
                if (registrationMetaJSONArray != null) {
                    if (registrationMetaJSONArray.length() > 0) {
                        // The TypeToken keeps the List<SFRegistrationMeta> element type, which
                        // erasure would otherwise lose, so Gson builds SFRegistrationMeta objects.
                        // An empty array leaves the fields unset.
                        java.lang.reflect.Type registrationMetaListType = new TypeToken<List<SFRegistrationMeta>>() {}.getType();
                        List<SFRegistrationMeta> registrationMetaFields = gson.fromJson(registrationMetaJSONArray.toString(), registrationMetaListType);
                        sfNetwork.setRegistrationMetaFields(registrationMetaFields);
                    }
                }
            }

            // Saved only when a network config was found; otherwise this method does not write the
            // stored network.
            SFPreferences.setCurrentNetwork(mContext, sfNetwork);
        }

        // The install flag is cleared whether or not a network was parsed.
        SFPreferences.setShouldInstallNetwork(mContext, false);
        // send Login status (Log In, Log Out) after parsing all
        // information received from backend
        String loginKey = jsonObject.optString("login_key");
        // optString returns an empty string when login_key is absent, so a response without a key
        // leads to the logout event. The key already stored is not touched in that case.
        if (loginKey.length() > 0){
            SFPreferences.setLoginKey(mContext, loginKey);
            // Rereads the key just stored, so mUserIsLoggedIn is true before listeners hear of the
            // login.
            isLoggedIn(true);
            sendUserLogInEvent();

            // The push token is fetched asynchronously, so push registration happens after the
            // login event has already gone out.
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(Task<InstanceIdResult> task) {
                            // A failed token fetch ends here quietly, and no push registration is
                            // sent.
                            if (!task.isSuccessful()) {
                                return;
                            }

                            // Get new Instance ID token
                            String token = task.getResult().getToken();

                            if (token != null && token.length() > 0) {
                                registerPush(mContext, token);
                            }
                        }
                    });

        }else{
            sendUserLogOutEvent();
        }
    }


    /**
     * Sends the token to the server through the secure service; the outcome is only logged.
     */
    private void registerPush(final Context context, String token) {
        SFTransportInterface transport = SFApiUtils.getSecureService(context);
        Call<ResponseBody> call = transport.registerPush(token);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Logger.d("onResponse call", call.toString());
                Logger.d("onResponse response", response.toString());
                response.isSuccessful();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Logger.d("onFailure call", call.toString());
                Logger.d("onFailure response", t.toString());
            }
        });
    }

    /**
     * Parses nothing. The logged-in flag comes from whatever login key is already stored, and
     * listeners are told of a login.
     */
    public void handleFacebookLogin() {
        isLoggedIn(true);
        sendUserLogInEvent();

    }

    /**
     * Stores a blank user, replacing any saved one, then decides login or logout from login_key
     * the same way handleLogin does.
     */
    public void handleSSOLogin(JSONObject loginJsonObject) {
        // build a basic user and set in SFPreferences
        SFUser user = new SFUser();
        SFPreferences.setCurrentUser(mContext, user);
        // This first check reflects the key stored before this login, because the new key is saved
        // only below.
        isLoggedIn(true);

        // send Login status (Log In, Log Out) after parsing all
        // information received from backend
        String loginKey = loginJsonObject.optString("login_key");
        if (loginKey.length() > 0){
            SFPreferences.setLoginKey(mContext, loginKey);
            isLoggedIn(true);
            sendUserLogInEvent();
        }else{
            sendUserLogOutEvent();
        }
    }


    /**
     * True only when the stored login key is non-null and non-empty; the result is also copied
     * into mUserIsLoggedIn.
     */
    public boolean isLoggedIn(boolean force){
        String sessionFromPref = SFPreferences.getLoginKey(mContext);

        boolean currentLogInValue = sessionFromPref != null && sessionFromPref.length() > 0;
        mUserIsLoggedIn = currentLogInValue;
        return currentLogInValue;
    }
    /**
     * Resets the in-memory flag and login JSON, clears the stored user, logs out of the Facebook
     * SDK session and notifies listeners.
     */
    public void logOut(){
        mUserIsLoggedIn = false;
        mLoginJsonObj = null;
        SFPreferences.clearCurrentUser(mContext);
        LoginManager.getInstance().logOut();
        sendUserLogOutEvent();
    }

    /**
     * Runs the full handleLogin path on the given response.
     */
    public void checkLogInAction(JSONObject jsonObject){
        handleLogin(jsonObject);
    }
    /**
     * Queues a session check. A successful reply with a non-empty data array is handled as a login
     * and then fetches the profile and the beacons.
     */
    public void checkLogInOnStartup(){
        SFTransportInterface transport = SFApiUtils.getSecureService(mContext);
        Call<ResponseBody> call = transport.checkLogin();
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Logger.d("onResponse call", call.toString());
                Logger.d("onResponse response", response.toString());
                if(response.isSuccessful()) {
                    try {
                        // The body can be read only once; string() consumes it.
                        String responseString = response.body().string();
                        JSONObject result = new JSONObject(responseString);
                        JSONArray dataArray = result.optJSONArray("data");

                        // Only the first element of data is used.
                        if(dataArray.length() > 0){
                            JSONObject dataJSON = dataArray.optJSONObject(0);
                            handleLogin(dataJSON);
                            // The profile fetch follows handleLogin because it replaces the user
                            // handleLogin saved with the fuller server profile.
                            getUserProfile();
                            getBeaconList();

                        }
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
    /**
     * Fetches the full profile. Unlike handleLogin, it reads meta through SFUserMetaDeserializer
     * from the top-level userMeta array, and it also reads the follow state.
     */
    private void getUserProfile(){
        SFTransportInterface transport = SFApiUtils.getSecureService(mContext);
        Call<ResponseBody> call = transport.getUserProfile();
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Logger.d("onResponse call", call.toString());
                Logger.d("onResponse response", response.toString());
                if(response.isSuccessful()) {
                    try {
                        String responseString = response.body().string();
                        JSONObject result = new JSONObject(responseString);
                        JSONArray dataArray = result.optJSONArray("data");

                        if(dataArray.length() > 0){
                            JSONObject dataJSON = dataArray.optJSONObject(0);
                            // Registering SFUserMetaDeserializer hands each SFUserMeta to that
                            // deserializer instead of Gson's field mapping.
                            Gson gson = new GsonBuilder()
                                    .excludeFieldsWithoutExposeAnnotation()
                                    .registerTypeAdapter(SFUserMeta.class, new SFUserMetaDeserializer())
                                    .create();
                            SFUser currentUser = gson.fromJson(dataJSON.optString("profile"), SFUser.class);
                            SFUserStats userStats = gson.fromJson(dataJSON.toString(), SFUserStats.class);
                            currentUser.setStats(userStats);

                            // userMeta is read as an array here, unlike the keyed meta object
                            // handleLogin reads.
                            if (!dataJSON.isNull("userMeta")) {
                                List<SFUserMeta> userMetaList = new ArrayList<SFUserMeta>();
                                JSONArray userMetaArray = dataJSON.optJSONArray("userMeta");
                                for (int j=0; j<userMetaArray.length(); j++) {
                                    SFUserMeta sfUserMeta = gson.fromJson(userMetaArray.optJSONObject(j).toString(), SFUserMeta.class);
                                    userMetaList.add(sfUserMeta);
                                }
                                currentUser.setUserMeta(userMetaList);
                            }

                            if (!dataJSON.isNull("follow")) {
                                JSONObject follows = dataJSON.optJSONObject("follow");
                                // isFollowing is compared as text ignoring case: "True" gives
                                // true, while "1" or a missing value gives false.
                                currentUser.setFollowing(follows.optString("isFollowing").equalsIgnoreCase("true"));
                            }

                            SFPreferences.setCurrentUser(mContext, currentUser);
                            // Fired only after the user is saved, so listeners read the updated
                            // profile.
                            sendUserSessionUpdatedEvent();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
            }

            // Failures are ignored; the previously stored user stays.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * Each listener runs in its own try, so a listener that throws is skipped and the rest are
     * still notified.
     */
    private void sendUserLogInEvent() {
        for (SFSessionListener listener : listeners) {
            try {
                listener.onUserLogIn();
            } catch (Throwable t) {
            }
        }
    }


    private void sendUserLogOutEvent() {
        for (SFSessionListener listener : listeners) {
            try {
                listener.onUserLogOut();
            } catch (Throwable t) {
            }
        }
    }

    private void sendUserSessionUpdatedEvent() {
        for (SFSessionListener listener : listeners) {
            try {
                listener.onUserSessionUpdated();
            } catch (Throwable t) {
            }
        }
    }

    private void sendNotificationBadgeUpdatedEvent(int notificationNumber) {
        for (SFSessionListener listener : listeners) {
            try {
                listener.onNotificationBadgeUpdated(notificationNumber);
            } catch (Throwable t) {
            }
        }
    }

    private void sendBeaconListUpdatedEvent() {
        for (SFSessionListener listener : listeners) {
            try {
                listener.onBeaconListUpdated();
            } catch (Throwable t) {
            }
        }
    }

    /**
     * Queues a request for the unread count and sends the first data element to listeners as the
     * badge number.
     */
    public void updateUnreadNotificationNumber() {
        SFTransportInterface transport = SFApiUtils.getSecureService(mContext);
        Call<ResponseBody> call = transport.getNotificationsUnreadNumber();
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Logger.d("onResponse call", call.toString());
                Logger.d("onResponse response", response.toString());
                if(response.isSuccessful()) {
                    try {
                        String responseString = response.body().string();
                        JSONObject result = new JSONObject(responseString);
                        JSONArray dataArray = result.optJSONArray("data");

                        if(dataArray.length() > 0){
                            // optInt gives 0 when the first element is not a number.
                            int notificationNumber = dataArray.optInt(0);
                            sendNotificationBadgeUpdatedEvent(notificationNumber);
                        }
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
    /**
     * Null until the first beacon response with a non-empty data array arrives; setBeacons can
     * also replace it.
     */
    private List<SFBeacon> mBeacons = null;
    private void getBeaconList(){
        SFTransportInterface transport = SFApiUtils.getSecureService(mContext);
        Call<ResponseBody> call = transport.getBeaconList();
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Logger.d("onResponse call", call.toString());
                Logger.d("onResponse response", response.toString());
                if(response.isSuccessful()) {
                    try {
                        String responseString = response.body().string();
                        JSONObject result = new JSONObject(responseString);
                        JSONArray dataArray = result.optJSONArray("data");

                        // An empty data array keeps the previous list, yet the update event below
                        // still fires.
                        if(dataArray.length() > 0){
                            // A plain Gson with no @Expose filter, so every beacon field is
                            // mapped.
                            Gson gson = new Gson();
                            java.lang.reflect.Type beaconListType = new TypeToken<List<SFBeacon>>() {}.getType();
                            mBeacons= gson.fromJson(dataArray.toString(), beaconListType);
                        }
                        sendBeaconListUpdatedEvent();
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }else{

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Logger.d("onFailure call", call.toString());
                Logger.d("onFailure response", t.toString());
            }
        });
    }

    /**
     * Returns the held list itself, or null before any beacons are loaded.
     */
    public List<SFBeacon> getBeacons() {
        return mBeacons;
    }

    /**
     * Replaces the list without notifying listeners.
     */
    public void setBeacons(List<SFBeacon> beacons) {
        mBeacons = beacons;
    }
}
