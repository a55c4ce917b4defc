/*
 * Shows the presence SDK view for a module passed as JSON in the EXTRA_MODULE extra, with the
 * action bar titled by the module's display name when it has one. onCreate registers this activity
 * as the SDK's config listener and sets the config from the module. It then starts the SDK view
 * right away; onPresenceSdkConfigSuccessful starts it again when configuration succeeds. Finally
 * it sets up the logout button and parses the extra a second time for the title.
 * mSimpleLoginListener shows the logout button after a login, confirming logout relaunches the
 * activity from its intent, and back goes to MainActivity.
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

public class SFTicketMasterActivity extends TMBaseActivity implements PresenceSdkConfigListener {
    private String TAG = SFTicketMasterActivity.class.getSimpleName();
    Button mButtonLogout;
    String mConsumerKey;
    String mTeamName;
    Boolean login = true;
    /**
     * Filled by configurePresenceSDK and then replaced by the second parse in onCreate when the
     * extra is present. Both come from the same JSON.
     */
    private SFTicketmasterModule mTmModule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sfticket_master);
        registerToolBar();
        mButtonLogout = findViewById(R.id.logout);
        configurePresenceSDK();
        // The SDK view is started here without waiting for the config callback. That callback
        // calls launchPresenceSDK again when configuration succeeds.
        launchPresenceSDK();
        setupUI();
        // The extra is parsed again here only to set the title, and hasExtra guards this second
        // parse. A null or empty display name keeps whatever title the action bar already has.
        if (getIntent().hasExtra("EXTRA_MODULE")) {
            String json = getIntent().getStringExtra("EXTRA_MODULE");
            Gson gson = new GsonBuilder().create();
            mTmModule = gson.fromJson(json, SFTicketmasterModule.class);
            if (mTmModule != null && mTmModule.getDisplayName() != null && mTmModule.getDisplayName().length() > 0) {
                getSupportActionBar().setTitle(mTmModule.getDisplayName());
            }
        }

    }

    @Override
    public void onPresenceSdkConfigSuccessful() {
        launchPresenceSDK();
    }

    @Override
    public void onPresenceSdkConfigFailed(String errorReason) {
        // Configuration failure is only logged, and errorReason is left out of the message. The
        // SDK view started in onCreate is not stopped.
        Log.e(TAG, "Error configuring presence sdk");
    }

    private void configurePresenceSDK() {
        // Registering before setConfig means the configuration result is delivered to this
        // activity.
        PresenceSDK.getPresenceSDK(getApplicationContext()).registerConfigListener(this);
        String json = getIntent().getStringExtra("EXTRA_MODULE");
        Gson gson = new GsonBuilder().create();
        mTmModule = gson.fromJson(json, SFTicketmasterModule.class);
        // mConsumerKey and mTeamName are only set for a non-empty display name. setConfig takes its
        // values straight from the module either way.
        if (mTmModule != null && mTmModule.getDisplayName()!= null && mTmModule.getDisplayName().length() > 0) {
            // consumer key (Android) + team name
            mConsumerKey = mTmModule.getConsumerKeyAndroid();
            mTeamName = mTmModule.getTeamName();
        }
        PresenceSDK.getPresenceSDK(getApplicationContext()).setConfig(mTmModule.getConsumerKeyAndroid(), mTmModule.getTeamName(), true);
        // parseColor expects a #AARRGGBB string and throws IllegalArgumentException if it is
        // malformed.
        PresenceSDK.getPresenceSDK(getApplicationContext()).setBrandingColor(Color.parseColor("#ffff0000"));
    }

    private void launchPresenceSDK() {
        // The SDK UI needs the presenceSDKView container from the layout set in onCreate. Login
        // events go to mSimpleLoginListener.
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
     * Created when the activity is constructed, so it is already set when onCreate calls
     * launchPresenceSDK. onLogoutSuccessful is the only override that does not call super.
     */
    private final PresenceSimpleLoginListener mSimpleLoginListener = new PresenceSimpleLoginListener(){
        @Override public void onLoginSuccessful(TMLoginApi.BackendName backendName, String accessToken) {
            super.onLoginSuccessful(backendName, accessToken);
            Log.d(TAG, "onLoginSuccessful() called with: backendName = [" + backendName + "]");
            // Posted through runOnUiThread so the button is changed on the main thread even if the
            // SDK reports the login from another thread.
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
            // If the SDK is still logged out after the logout event, the host login screen opens;
            // otherwise the user goes on to the event list.
            if (!PresenceSDK.getPresenceSDK(mContext).isLoggedIn()) {
                PresenceSDK.getPresenceSDK(SFTicketMasterActivity.this).loginToHost();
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
        // The starting visibility comes from the SDK's login state when onCreate runs. A later
        // login changes it through mSimpleLoginListener.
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
        // Logout needs an explicit yes in this dialog.
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setMessage("Do you want to logout of Ticketmaster?");
        builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // finish then startActivity(getIntent()) rebuilds the screen from the same intent.
                // The config, the SDK view, the title and the button state are all set up again
                // from EXTRA_MODULE.
                PresenceSDK.getPresenceSDK(mContext).logOut();
                finish();
                startActivity(getIntent());
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Choosing No only closes the dialog, so the session stays as it was.
                dialog.dismiss();
            }
        });

        builder.create().show();
    }
}
