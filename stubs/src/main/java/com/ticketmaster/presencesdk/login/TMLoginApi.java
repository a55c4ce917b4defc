// Stand-in for the Ticketmaster Presence SDK's login API: names the backend and has no event list.
package com.ticketmaster.presencesdk.login;

import android.content.Context;

public class TMLoginApi {
    public enum BackendName { HOST }

    private static final TMLoginApi sInstance = new TMLoginApi();

    public static TMLoginApi getInstance(Context context) {
        return sInstance;
    }

    // The stand-in has no event list to show.
    public void proceedToEventList() {
    }
}
