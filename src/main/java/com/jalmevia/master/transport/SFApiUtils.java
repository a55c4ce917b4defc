/*
 * Builds Retrofit instances of SFTransportInterface against the configured base URL plus an
 * optional path, and every instance delivers its callbacks on the main thread. getSecureService
 * derives a client from the shared CLIENT that adds the stored login key to every request. The two
 * unsecure factories use CLIENT unchanged and differ only by the "old/" suffix.
 */
package com.jalmevia.master.transport;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalmevia.master.R;
import com.jalmevia.master.util.SFPreferences;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Builds the backend services from the one base-URL setting. Callbacks run on the main looper.
 */
public class SFApiUtils {

    /**
     * Every service shares this client. newBuilder in getSecureService reuses its connection pool
     * and dispatcher instead of starting a separate client.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static SFTransportInterface getSecureService(Context context) {
        final String loginKey = SFPreferences.getLoginKey(context);
        OkHttpClient.Builder clientBuilder = CLIENT.newBuilder();
        if (loginKey != null && loginKey.length() > 0) {
            // The key is read once, when the service is built. A service obtained before login
            // never carries a later key, so fetch a fresh service after login.
            clientBuilder.addInterceptor(chain -> chain.proceed(chain.request().newBuilder().header("X-Login-Key", loginKey).build()));
        }
        return create(context, "", clientBuilder.build());
    }

    public static SFTransportInterface getUnsecureService(Context context) {
        return create(context, "", CLIENT);
    }

    public static SFTransportInterface getOldUnsecureService(Context context) {
        return create(context, "old/", CLIENT);
    }

    private static SFTransportInterface create(Context context, String path, OkHttpClient client) {
        return new Retrofit.Builder()
                .baseUrl(context.getString(R.string.base_url) + path)
                .client(client)
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build()
                .create(SFTransportInterface.class);
    }
}
