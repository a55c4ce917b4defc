// Stand-in for the Experience SDK: launchExperienceActivity shows, in a dialog, what it was asked to
// open (request, config and user) and keeps that text for getLastLaunch.
package com.experience.android;

import android.app.Activity;
import android.app.AlertDialog;

import com.experience.android.model.ExpappConfig;
import com.experience.android.model.UserInfo;
import com.experience.android.requests.ExperienceRequest;

public class ExperienceSDK {
    private static String sSsoSigningKey;
    private static String sLastLaunch;

    private final ExpappConfig mConfig;

    private ExperienceSDK(ExpappConfig config) {
        mConfig = config;
    }

    public static void setSsoSigningKey(String key) {
        sSsoSigningKey = key;
    }

    public static ExperienceSDK sharedExperienceSDK(ExpappConfig config) {
        return new ExperienceSDK(config);
    }

    public static String getLastLaunch() {
        return sLastLaunch;
    }

    public void launchExperienceActivity(Activity activity, UserInfo userInfo, ExperienceRequest request) {
        sLastLaunch = "Open " + request + "\n" + mConfig + "\n" + userInfo + "\nssoSigningKey=" + sSsoSigningKey;
        new AlertDialog.Builder(activity)
                .setTitle("Experience SDK (stand-in)")
                .setMessage(sLastLaunch)
                .setPositiveButton("OK", null)
                .show();
    }
}
