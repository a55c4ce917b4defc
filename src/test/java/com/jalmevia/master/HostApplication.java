/*
 * The Application that Robolectric runs. It instantiates each content provider in the package's
 * manifest by reflection and attaches it to this application before SFApplication's onCreate runs,
 * the order a device keeps. Any failure, such as a missing class or a missing no-argument
 * constructor, stops startup with an IllegalStateException.
 */
package com.jalmevia.master;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

/**
 * The application as Robolectric runs it (robolectric.properties names it). A device creates the
 * manifest's content providers (Facebook's and androidx startup's) before the
 * application's onCreate; Robolectric creates none, so this does it first.
 */
public class HostApplication extends SFApplication {

    @Override
    public void onCreate() {
        try {
            // GET_PROVIDERS fills the providers array in manifest order; attachInfo binds each
            // provider to this context and runs its onCreate.
            for (ProviderInfo info : getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                ContentProvider provider = (ContentProvider) Class.forName(info.name).getDeclaredConstructor().newInstance();
                provider.attachInfo(this, info);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
