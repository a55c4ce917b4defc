/*
 * A Robolectric shadow for GoogleApiAvailability, so every isGooglePlayServicesAvailable call
 * returns ConnectionResult.SUCCESS whatever context is passed.
 */
package com.jalmevia.master;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the device's Google Play services, which these machines lack: the host reports
 * them available (robolectric.properties names this shadow).
 */
@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailability {

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
