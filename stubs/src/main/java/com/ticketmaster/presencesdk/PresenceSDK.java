// Stand-in for the Ticketmaster Presence SDK, a sign-in service: setConfig answers the registered
// config listener, start shows a plain "Signed in (stand-in)" view in the container and reports a
// login, logOut ends it and reports the logout.
package com.ticketmaster.presencesdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ticketmaster.presencesdk.login.PresenceSdkConfigListener;
import com.ticketmaster.presencesdk.login.PresenceSimpleLoginListener;
import com.ticketmaster.presencesdk.login.TMLoginApi;

public class PresenceSDK {
    private static final PresenceSDK sInstance = new PresenceSDK();

    private PresenceSdkConfigListener mConfigListener;
    private PresenceSimpleLoginListener mLoginListener;
    private ExperienceConfiguration mExperienceConfiguration;
    private int mBrandingColor = Color.BLACK;
    private boolean mLoggedIn;

    public static PresenceSDK getPresenceSDK(Context context) {
        return sInstance;
    }

    public void registerConfigListener(PresenceSdkConfigListener listener) {
        mConfigListener = listener;
    }

    public void setConfig(String consumerKey, String teamName, boolean flag) {
        if (mConfigListener == null) return;
        if (consumerKey != null && consumerKey.length() > 0) {
            mConfigListener.onPresenceSdkConfigSuccessful();
        } else {
            mConfigListener.onPresenceSdkConfigFailed("No consumer key");
        }
    }

    public void setBrandingColor(int color) {
        mBrandingColor = color;
    }

    public void setExperienceConfiguration(ExperienceConfiguration configuration) {
        mExperienceConfiguration = configuration;
    }

    public void start(Activity activity, int containerId, PresenceSimpleLoginListener listener) {
        TextView view = new TextView(activity);
        view.setText("Signed in (stand-in)");
        view.setTextColor(mBrandingColor);
        ViewGroup container = activity.findViewById(containerId);
        container.removeAllViews();
        container.addView(view);
        mLoginListener = listener;
        mLoggedIn = true;
        // Unlike the Presence SDK, whose start shows its sign-in screen and reports
        // onLoginSuccessful only after the user signs in, this stub reports success at once with a
        // fixed token.
        listener.onLoginSuccessful(TMLoginApi.BackendName.HOST, "stand-in-token");
    }

    public boolean isLoggedIn() {
        return mLoggedIn;
    }

    public void logOut() {
        mLoggedIn = false;
        if (mLoginListener != null) {
            mLoginListener.onLogoutSuccessful(TMLoginApi.BackendName.HOST);
        }
    }

    // The stand-in signs in only through start.
    public void loginToHost() {
    }
}
