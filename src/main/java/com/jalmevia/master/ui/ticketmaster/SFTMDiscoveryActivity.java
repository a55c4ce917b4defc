/*
 * Shows the presence SDK view for a SFTicketmasterModule that arrives as JSON in the EXTRA_MODULE
 * intent extra. configurePresenceSDK registers this activity as the SDK's config listener before
 * it hands over the module's consumer key and team name. When configuration succeeds, the SDK view
 * starts with mSimpleLoginListener, which receives login and logout events. The logout button's
 * visibility follows the SDK's logged-in state, and confirming logout relaunches the activity from
 * its original intent. Back navigation sends the user to MainActivity instead of finishing
 * normally.
 */
package com.jalmevia.master.ui.ticketmaster;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalmevia.master.MainActivity;
import com.jalmevia.master.R;
import com.jalmevia.master.models.SFTicketmasterModule;
import com.jalmevia.master.ui.TMBaseActivity;
import com.ticketmaster.presencesdk.ExperienceConfiguration;
import com.ticketmaster.presencesdk.PresenceSDK;
import com.ticketmaster.presencesdk.login.PresenceSdkConfigListener;
import com.ticketmaster.presencesdk.login.PresenceSimpleLoginListener;
import com.ticketmaster.presencesdk.login.TMLoginApi;
import com.ticketmaster.presencesdk.login.UserInfoManager;

/**
 * Hosts the presence SDK view and a logout button. onCreate inflates the layout, finds the button,
 * configures the SDK and sets up the button; the SDK view starts from the config success callback.
 */
public class SFTMDiscoveryActivity  extends TMBaseActivity implements PresenceSdkConfigListener {
    private String TAG = SFTMDiscoveryActivity.class.getSimpleName();
    Button mButtonLogout;
    String mConsumerKey;
    String mTeamName;
    Boolean login = true;
    /**
     * Parsed from the EXTRA_MODULE JSON in configurePresenceSDK. Its Android consumer key and team
     * name are what the SDK is configured with.
     */
    private SFTicketmasterModule mTmModule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sfticket_master);
        registerToolBar();
        mButtonLogout = findViewById(R.id.logout);
        configurePresenceSDK();
        // setupUI reads the login state as it stands while onCreate runs. Later changes reach the
        // button only through mSimpleLoginListener or a relaunch.
        setupUI();
    }

    @Override
    public void onPresenceSdkConfigSuccessful() {
        launchPresenceSDK();
    }

    @Override
    public void onPresenceSdkConfigFailed(String errorReason) {
        // A failed configuration is only logged. The SDK view is never started, and errorReason
        // does not appear in the message.
        Log.e(TAG, "Error configuring presence sdk");
    }

    private void configurePresenceSDK() {
        // The listener is registered before setConfig, so this activity gets the configuration
        // result.
        PresenceSDK.getPresenceSDK(getApplicationContext()).registerConfigListener(this);
        String json = getIntent().getStringExtra("EXTRA_MODULE");
        // Gson maps the JSON fields onto SFTicketmasterModule by name.
        Gson gson = new GsonBuilder().create();
        mTmModule = gson.fromJson(json, SFTicketmasterModule.class);
        // mConsumerKey and mTeamName are only filled when the display name is non-empty. setConfig
        // below takes its values straight from the module.
        if (mTmModule != null && mTmModule.getDisplayName()!= null && mTmModule.getDisplayName().length() > 0) {
            // consumer key (Android) + team name
            mConsumerKey = mTmModule.getConsumerKeyAndroid();
            mTeamName = mTmModule.getTeamName();
        }
        PresenceSDK.getPresenceSDK(getApplicationContext()).setConfig(mTmModule.getConsumerKeyAndroid(), mTmModule.getTeamName(), true);
        // parseColor reads the string as #AARRGGBB and throws IllegalArgumentException if it is
        // malformed.
        PresenceSDK.getPresenceSDK(getApplicationContext()).setBrandingColor(Color.parseColor("#ffff0000"));
    }

    private void launchPresenceSDK() {
        // The SDK UI goes into the presenceSDKView container of the inflated layout, so
        // setContentView must have run first. Login events go to mSimpleLoginListener.
        PresenceSDK.getPresenceSDK(getApplicationContext()).start(this, R.id.presenceSDKView, mSimpleLoginListener);
    }

    private void configureExperienceSDK() {
        ExperienceConfiguration config = new ExperienceConfiguration.Builder("com.jalmevia.master", "yourAppId", "obuck-App", "")
                .setApiKey("yourApiKey")
                .setSsoSigningKey("")
                .build();
        PresenceSDK.getPresenceSDK(this).setExperienceConfiguration(config);
    }

    /**
     * This field is initialised when the activity is constructed, so it is already set by the time
     * the config callback calls launchPresenceSDK. Every override except onLogoutSuccessful runs
     * the SDK's default handling first and then logs.
     */
    private final PresenceSimpleLoginListener mSimpleLoginListener = new PresenceSimpleLoginListener(){
        @Override public void onLoginSuccessful(TMLoginApi.BackendName backendName, String accessToken) {
            super.onLoginSuccessful(backendName, accessToken);
            Log.d(TAG, "onLoginSuccessful() called with: backendName = [" + backendName + "]");
            // The visibility change goes through runOnUiThread, so it runs on the main thread
            // whatever thread delivers the login callback.
            mActivity.runOnUiThread(() -> {
                mButtonLogout.setVisibility(View.VISIBLE);
            });
        }

        @Override public void onLoginCancelled(TMLoginApi.BackendName backendName) {
            super.onLoginCancelled(backendName);
            Log.d(TAG, "onLoginCancelled() called with: backendName = [" + backendName + "]");
        }

        @Override public void onMemberUpdated(TMLoginApi.BackendName backendName, UserInfoManager.MemberInfo memberInfo) {
            super.onMemberUpdated(backendName, memberInfo);
            Log.d(TAG, "onMemberUpdated() called with: backendName = [" + backendName + "], member = [" + memberInfo + "]");
        }

        @Override public void onLogoutFailed(TMLoginApi.BackendName backendName, String errorMessage) {
            super.onLogoutFailed(backendName, errorMessage);
            Log.d(TAG, "onLogoutFailed() called with: backendName = [" + backendName + "], errorMessage = [" + errorMessage + "]");
        }

        @Override public void onLogoutSuccessful(TMLoginApi.BackendName backendName) {
            // After a logout the SDK state is checked again. If it is still logged out, the host
            // login screen opens; otherwise the event list is shown.
            if (!PresenceSDK.getPresenceSDK(mContext).isLoggedIn()) {
                PresenceSDK.getPresenceSDK(SFTMDiscoveryActivity.this).loginToHost();
            } else {
                TMLoginApi.getInstance(mContext).proceedToEventList();
            }


            Log.i(TAG,"Inside onLogoutSuccessful");
        }



    };
    @Override
    public void onBackPressed() {
        Log.d("CDA", "onBackPressed Called");
        Intent homeIntent = new Intent(this, MainActivity.class);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // back to the home screen below, not a new one
        startActivity(homeIntent);
    }

    private void setupUI() {
        // Sets the starting visibility from the current login state. After this, only a successful
        // login through mSimpleLoginListener changes it; a logout is handled by relaunching the
        // activity.
        if (PresenceSDK.getPresenceSDK(mContext).isLoggedIn()) {
            mButtonLogout.setVisibility(View.VISIBLE);
        }else{
            mButtonLogout.setVisibility(View.GONE);
        }
        mButtonLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmLogout(v);
            }
        });
    }
    public void confirmLogout(View view){
        // The logout happens only after the user confirms in this dialog.
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setMessage("Do you want to logout of Ticketmaster?");
        builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // After logOut, finish followed by startActivity(getIntent()) replaces this screen
                // with a new instance built from the same intent. The SDK is then configured again
                // from the same EXTRA_MODULE, and setupUI reads the login state afresh.
                PresenceSDK.getPresenceSDK(mContext).logOut();
                finish();
                startActivity(getIntent());
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Choosing No only closes the dialog and leaves the session and this screen as
                // they were.
                dialog.dismiss();
            }
        });

        builder.create().show();
    }
}
