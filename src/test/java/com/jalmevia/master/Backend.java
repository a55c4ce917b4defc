/*
 * Shared helpers for the job tests: starting the in-process backend, polling a condition while the
 * main looper runs, waiting for OkHttp calls to drain, logging in through the app's own code,
 * tapping list rows and finding shown dialogs. await is the core: settle builds on it. logIn calls
 * settle first, so that an unfinished earlier call can't replace the session it stores.
 */
package com.jalmevia.master;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import backend.BackendStandIn;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.ListView;

import com.jalmevia.master.transport.SFApiUtils;
import com.jalmevia.master.util.SFPreferences;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.List;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Job tests' backend: the stand-in in-process on the app's base_url port, and a bounded wait for
 * callbacks that the main looper delivers.
 */
final class Backend {

    /** Starts the stand-in once per JVM; later calls reload its seed. */
    static void start() throws Exception {
        // Same port derivation as AppStart: the port of the base_url string the app itself
        // requests.
        BackendStandIn.start(URI.create(RuntimeEnvironment.getApplication().getString(R.string.base_url)).getPort());
    }

    /**
     * Polled condition; it may throw, so checks can make backend calls or parse JSON.
     */
    interface Check {
        boolean done() throws Exception;
    }

    /**
     * Each round drains the main looper before checking, so that callbacks posted from OkHttp
     * threads are delivered. The check runs before the deadline test, so a condition that becomes
     * true at the last moment still passes. The 20 ms sleep lets network threads progress between
     * rounds.
     */
    static void await(Check check) throws Exception {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (check.done()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("Not done within 10 s");
            }
            Thread.sleep(20);
        }
    }

    /** Waits until no backend call runs and the main looper has handled every answer. */
    static void settle() throws Exception {
        // Reads SFApiUtils' private static CLIENT by reflection; get(null) works only because the
        // field is static, and renaming it breaks this lookup.
        Field client = SFApiUtils.class.getDeclaredField("CLIENT");
        client.setAccessible(true);
        Dispatcher calls = ((OkHttpClient) client.get(null)).dispatcher();
        // Both conditions are needed, because a finished call can still have its callback queued
        // on the main looper.
        await(() -> calls.runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /**
     * Logs in through the app's own login call and session manager, past the tutorial, once an
     * earlier screen's startup login check can no longer store its user over this one.
     */
    static void logIn(String username, String password) throws Exception {
        settle();
        Context app = RuntimeEnvironment.getApplication();
        // The login answer's "data" array carries the record at index 0, which handleLogin
        // receives exactly as the response holds it.
        String body = SFApiUtils.getUnsecureService(app).login(username, password).execute().body().string();
        SFApplication.getSessionManager().handleLogin(new JSONObject(body).getJSONArray("data").getJSONObject(0));
        SFPreferences.setTutorialComplete(app, true);
    }

    static void clickRow(ListView list, int position) {
        // getView with a null convertView builds a fresh row to stand as the clicked view, and the
        // adapter's own item id is passed, so listeners that read the id see the real one.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    /** The newest showing dialog with the text; another may show after it. */
    static Dialog dialogWith(String text) {
        // StartJobsTest.textOf reads the dialog window's whole view tree, so the text may sit in
        // the title, message or buttons.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && StartJobsTest.textOf(shown.get(i).getWindow().getDecorView()).contains(text)) {
                return shown.get(i);
            }
        }
        return null;
    }
}
