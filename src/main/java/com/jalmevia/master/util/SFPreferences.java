/*
 * Keeps the session and app flags in one private SharedPreferences file named after the
 * application ID. Models are written as JSON strings with a shared Gson, and plain values are
 * written directly. Every write uses apply(), so it shows in memory at once and reaches disk in
 * the background. getCurrentNetwork needs its own deserializer so that stored modules come back as
 * their subclasses.
 */
package com.jalmevia.master.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.jalmevia.master.BuildConfig;
import com.jalmevia.master.R;
import com.jalmevia.master.models.SFExperienceModule;
import com.jalmevia.master.models.SFModule;
import com.jalmevia.master.models.SFNetwork;
import com.jalmevia.master.models.SFTicketmasterModule;
import com.jalmevia.master.models.SFUser;

/**
 * The stored network, user, login key and app flags. Models are kept as Gson JSON.
 */
public class SFPreferences {

    private static final String CURRENT_NETWORK = "current_network";
    private static final String CURRENT_USER = "current_user";
    private static final String LOGIN_KEY = "login_key";
    private static final String SHOULD_INSTALL_NETWORK = "should_install_network";
    private static final String APP_TYPE = "app_type";
    private static final String TUTORIAL_COMPLETE = "tutorial_complete";

    /**
     * A plain Gson with no adapters. It is used for every write and for the nested parsing inside
     * the network deserializer.
     */
    private static final Gson GSON = new Gson();

    /**
     * The file is looked up by name on every call; Android hands back the same instance for the
     * same name.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(BuildConfig.APPLICATION_ID + ".preferences", Context.MODE_PRIVATE);
    }

    /**
     * Menu modules come back as SFTicketmasterModule or SFExperienceModule by name, as they were
     * stored.
     */
    public static SFNetwork getCurrentNetwork(Context context) {
        // Both names come from string resources and are compared to each module's name ignoring
        // case.
        String tmName = context.getString(R.string.module_name_tm_presence);
        String expName = context.getString(R.string.module_name_experience_sdk);
        Gson gson = new GsonBuilder().registerTypeAdapter(SFModule.class, (JsonDeserializer<SFModule>) (json, type, ctx) -> {
            // Each module is first read as a plain SFModule only to get its name, then read again
            // from the same JSON as the subclass. Using GSON here rather than gson keeps the
            // deserializer from calling itself.
            SFModule module = GSON.fromJson(json, SFModule.class);
            if (tmName.equalsIgnoreCase(module.getModuleName())) {
                return GSON.fromJson(json, SFTicketmasterModule.class);
            } else if (expName.equalsIgnoreCase(module.getModuleName())) {
                return GSON.fromJson(json, SFExperienceModule.class);
            }
            // A module whose name matches neither resource stays a plain SFModule.
            return module;
        }).create();
        // When no network was ever stored, getString gives null and Gson's fromJson returns null
        // for a null string, so callers get null.
        return gson.fromJson(prefs(context).getString(CURRENT_NETWORK, null), SFNetwork.class);
    }

    public static void setCurrentNetwork(Context context, SFNetwork network) {
        prefs(context).edit().putString(CURRENT_NETWORK, GSON.toJson(network)).apply();
    }

    public static SFUser getCurrentUser(Context context) {
        // Returns null when no user is stored or after clearCurrentUser.
        return GSON.fromJson(prefs(context).getString(CURRENT_USER, null), SFUser.class);
    }

    public static void setCurrentUser(Context context, SFUser user) {
        prefs(context).edit().putString(CURRENT_USER, GSON.toJson(user)).apply();
    }

    /**
     * Logging out drops the user and the login key.
     */
    public static void clearCurrentUser(Context context) {
        // Both keys are removed in one edit, so the user and the login key are always cleared
        // together.
        prefs(context).edit().remove(CURRENT_USER).remove(LOGIN_KEY).apply();
    }

    public static String getLoginKey(Context context) {
        // Null until a key is set, and again after clearCurrentUser.
        return prefs(context).getString(LOGIN_KEY, null);
    }

    public static void setLoginKey(Context context, String loginKey) {
        prefs(context).edit().putString(LOGIN_KEY, loginKey).apply();
    }

    public static void setShouldInstallNetwork(Context context, boolean shouldInstall) {
        prefs(context).edit().putBoolean(SHOULD_INSTALL_NETWORK, shouldInstall).apply();
    }

    public static int getAppType(Context context) {
        // Defaults to 0 when never set. The settings screen treats 1 as the network bundled with
        // the app and hides network switching.
        return prefs(context).getInt(APP_TYPE, 0);
    }

    public static void setAppType(Context context, int appType) {
        prefs(context).edit().putInt(APP_TYPE, appType).apply();
    }

    public static boolean isTutorialComplete(Context context) {
        // False until setTutorialComplete(true) has been called.
        return prefs(context).getBoolean(TUTORIAL_COMPLETE, false);
    }

    public static void setTutorialComplete(Context context, boolean complete) {
        prefs(context).edit().putBoolean(TUTORIAL_COMPLETE, complete).apply();
    }
}
