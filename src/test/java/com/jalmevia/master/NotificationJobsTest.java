/*
 * Exercises MainActivity's notification features against the backend started, with a user logged
 * in, before every test: the unread badge, push-token registration, opening a message from a push
 * intent, and deep-link dispatch. Robolectric only records activities and services that are
 * started, so each test takes the recorded intent and builds the named screen or service itself.
 * Results go back to main through receiveResult. The helpers pushes() and unread() query the
 * backend directly, so checks do not rest only on what the screens show. textOf and startedScreen
 * are shared from StartJobsTest.
 */
package com.jalmevia.master;

import static com.jalmevia.master.StartJobsTest.textOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendStandIn;

import com.airbnb.deeplinkdispatch.DeepLinkResult;
import com.jalmevia.master.models.SFHome;
import com.jalmevia.master.transport.SFApiUtils;
import com.jalmevia.master.ui.misc.SFNotificationsActivity;
import com.jalmevia.master.util.RegistrationIntentService;
import com.jalmevia.master.util.SFPreferences;

import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * Notifications, push registration, opening from a push and deep links, for a logged-in user of
 * the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {

    /**
     * Application context used to build intents, read the started-service queue and reach
     * preferences and API services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test, so each one begins with the backend running and a user already
     * logged in.
     */
    @Before
    public void setUp() throws Exception {
        Backend.start();
        Backend.logIn("alex", "alex123");
    }

    @Test
    public void theBadgeShowsTheUnreadCountAndReadingAMessageLowersIt() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // badge() returns null until the badge view is visible, so this waits for the starting
        // unread count of 2 to appear.
        Backend.await(() -> "2".equals(badge(main)));
        // The session update starts push registration, which sends the same token for this user
        // as the login did.
        Intent registration = shadowOf(app).getNextStartedService();
        // Only the service class is checked here; the intent is kept so the service can be run
        // with it below.
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        assertFalse(main.isFinishing());
        // Settling before taking the baseline keeps earlier registration requests from being
        // counted as the one this service sends.
        Backend.settle();
        int pushesBefore = pushes().size();
        // Robolectric records the service start without running it, so the test creates the
        // service and delivers a start command itself.
        Robolectric.buildService(RegistrationIntentService.class, registration).create().startCommand(0, 1);
        Backend.await(() -> pushes().size() == pushesBefore + 1);
        // The new request sits at index pushesBefore, the first after the baseline; the pattern
        // requires a non-blank token and the logged-in account.
        assertTrue(pushes().get(pushesBefore).matches("registerPush token=\\S+ user=alex"));
        // A set of size 1 means every recorded registration is the same string, so this one
        // repeated the token sent at login.
        assertEquals(1, new HashSet<>(pushes()).size());

        main.findViewById(R.id.notificationView).performClick();
        // The click's work is posted to the main looper; idling it lets the notifications screen
        // be started before the queue is read.
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(16, open.requestCode);
        SFNotificationsActivity notifications = Robolectric.buildActivity(SFNotificationsActivity.class, open.intent).setup().get();
        ListView list = notifications.findViewById(android.R.id.list);
        // Row 2 is read only after all four rows have arrived.
        Backend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        assertTrue(textOf(list.getAdapter().getView(2, null, list)).contains("Doors open at 6 PM tonight."));
        Backend.clickRow(list, 2);
        // Reading the message at row 2 drops the backend's unread count from 2 to 1.
        Backend.await(() -> unread() == 1);

        assertEquals(Activity.RESULT_OK, shadowOf(notifications).getResultCode());
        assertNotNull(shadowOf(notifications).getResultIntent());
        // The notifications screen's RESULT_OK and result intent are handed to main by hand, as
        // the system would on return.
        shadowOf(main).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(notifications).getResultIntent());
        // After the result is handled, the badge is hidden rather than left showing the old count.
        assertEquals(View.GONE, main.findViewById(R.id.navBarBadgeTextView).getVisibility());
        // An explicit refresh brings the badge back with the backend's new count of 1.
        SFApplication.getSessionManager().updateUnreadNotificationNumber();
        Backend.await(() -> "1".equals(badge(main)));
    }

    /**
     * A push for the current network opens its message; a push for another network first switches
     * main to it; with no stored network, the push's network becomes current.
     */
    @Test
    public void aPushOpensItsMessageOrSwitchesToItsNetwork() throws Exception {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        ListView feed = home.get().findViewById(android.R.id.list);
        // Nine rows mean the feed for the current network has loaded before any push arrives.
        Backend.await(() -> feed.getAdapter() != null && feed.getAdapter().getCount() == 9);

        // Network 1001 is the current one here, so main opens message n3 on the notifications
        // screen with the same request code as the badge click.
        home.newIntent(new Intent(app, MainActivity.class).putExtra("EXTRA_NETWORK_ID", "1001").putExtra("EXTRA_MESSAGE_ID", "n3"));
        ShadowActivity.IntentForResult open = shadowOf(home.get()).getNextStartedActivityForResult();
        assertEquals(16, open.requestCode);
        Robolectric.buildActivity(SFNotificationsActivity.class, open.intent).setup();
        // Building that screen reads n3, which lowers the unread count to 1 and shows a dialog
        // with the message's text.
        Backend.await(() -> unread() == 1);
        assertNotNull(Backend.dialogWith("You unlocked Early Bird."));

        // another network's push switches to it, then opens its message
        shadowOf(home.get()).clearNextStartedActivities();
        home.newIntent(new Intent(app, MainActivity.class).putExtra("EXTRA_NETWORK_ID", "259").putExtra("EXTRA_MESSAGE_ID", "n2"));
        // The switch is seen in the feed: row 2 becomes an offer, which is network 259's content;
        // only then are the stored network and the started screen checked.
        Backend.await(() -> "offer".equals(((SFHome) feed.getAdapter().getItem(2)).getType()));
        assertEquals("259", SFPreferences.getCurrentNetwork(app).getNid());
        // The same main activity handles the switch and stays open.
        assertFalse(home.get().isFinishing());
        // startedScreen skips any other started screens until it finds the notifications one,
        // which must carry message n2.
        assertEquals("n2", StartJobsTest.startedScreen(home.get(), SFNotificationsActivity.class).getStringExtra("EXTRA_MESSAGE_ID"));

        // with no network chosen yet, the push's network becomes the current one
        SFPreferences.setCurrentNetwork(app, null);
        ActivityController<MainActivity> fresh = Robolectric.buildActivity(MainActivity.class).setup();
        fresh.newIntent(new Intent(app, MainActivity.class).putExtra("EXTRA_NETWORK_ID", "1001"));
        // Nothing is stored at first, so the null check comes before reading the nid.
        Backend.await(() -> SFPreferences.getCurrentNetwork(app) != null && "1001".equals(SFPreferences.getCurrentNetwork(app).getNid()));
    }

    /**
     * A delegate built on the generated module loader has no route for the URI, so dispatch fails,
     * but the result still carries the URI string.
     */
    @Test
    public void readmesDeepLinkExampleDispatchesThroughTheGeneratedLoader() {
        DeepLinkDelegate delegate = new DeepLinkDelegate(new SampleModuleLoader());
        // A plain Activity is enough to dispatch from.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DeepLinkResult result = delegate.dispatchFrom(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("fanapp://events")));
        // no screen declares a route yet
        assertFalse(delegate.supportsUri("fanapp://events"));
        assertFalse(result.isSuccessful());
        assertEquals("fanapp://events", result.uriString());
    }

    /**
     * Returns the badge text only while the view exists and is visible, otherwise null, so a
     * hidden badge never equals a count.
     */
    private static String badge(MainActivity main) {
        TextView badge = main.findViewById(R.id.navBarBadgeTextView);
        return badge != null && badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
    }

    /**
     * Keeps only registerPush lines from the backend's request log, in recorded order, so an index
     * taken from an earlier size points at the newer entries.
     */
    private static List<String> pushes() {
        return BackendStandIn.recorded().stream().filter(line -> line.startsWith("registerPush ")).collect(Collectors.toList());
    }

    /**
     * Makes a blocking call through execute and reads the count from the first element of the
     * body's data array.
     */
    private int unread() throws Exception {
        String body = SFApiUtils.getSecureService(app).getNotificationsUnreadNumber().execute().body().string();
        return new JSONObject(body).getJSONArray("data").getInt(0);
    }
}
