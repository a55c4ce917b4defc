/*
 * Walks the app from its launcher screen through up to ten screens it starts, under Robolectric,
 * against an in-process BackendStandIn, and prints each screen's visible text. start takes the
 * port from base_url and then loops. Each pass builds the screen's activity from the pending
 * Intent, drains the main looper, gathers text with visibleText, and takes the next explicit
 * Intent that the screen started. BackendStandIn is stopped only after the loop, so every screen
 * talks to a running backend.
 */
package com.jalmevia.master;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendStandIn;

import java.net.URI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * README's start: starts the backend stand-in on the app's base_url port, launches the manifest's
 * launcher activity under Robolectric, follows the screens it opens and prints each one's visible
 * text. Not a test (surefire's includes leave it out).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // getPort returns -1 when base_url names no explicit port, so the app's requests reach the
        // backend only through a URL that carries one.
        BackendStandIn.start(URI.create(RuntimeEnvironment.getApplication().getString(R.string.base_url)).getPort());
        Intent next = new Intent(Intent.ACTION_MAIN).setClassName("com.jalmevia.master", SplashActivity.class.getName());
        // The cap of ten ends the walk even when screens keep starting each other in a cycle.
        for (int screens = 0; next != null && screens < 10; screens++) {
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, next).setup().get();
            // Idling runs the work posted during setup, such as a delayed hand-off or a delivered
            // backend answer, before the text is read.
            ShadowLooper.idleMainLooper();
            StringBuilder text = new StringBuilder();
            visibleText(activity.getWindow().getDecorView(), text);
            // "(finished)" marks a screen that called finish during setup; it is still printed,
            // and the screen it started is followed.
            System.out.println("== " + screen.getSimpleName() + (activity.isFinishing() ? " (finished)" : "") + "\n" + text);
            // Implicit intents, such as a share chooser, carry no component and can't be built
            // into an activity, so they are skipped until an explicit intent or null remains; null
            // ends the outer loop.
            do {
                next = shadowOf(activity).getNextStartedActivity();
            } while (next != null && next.getComponent() == null);
        }
        BackendStandIn.stop();
    }

    /**
     * Depth-first walk that appends the text of every non-empty TextView, one per line. A view
     * that isn't VISIBLE prunes its whole subtree. Buttons are TextViews, so their labels appear
     * too.
     */
    static void visibleText(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleText(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
