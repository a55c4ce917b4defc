/*
 * Tests SFApplication's beacon handling. One test logs in, lets MainActivity register monitored
 * regions from BackendStandIn's beacon list, then calls didEnterRegion directly with hand-built
 * Regions. In the foreground, a region entry starts SFBeaconMessageActivity from main; in the
 * background, it posts a notification and records a trackBeaconMessage call at the backend. The
 * rule tests put one synthetic beacon and a chosen stored log through shows, which compares the
 * stored log after the entry with the one before it. Process lifecycle events are pushed by hand
 * to switch between foreground and background.
 */
package com.jalmevia.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import backend.BackendStandIn;

import com.google.gson.Gson;
import com.jalmevia.master.models.SFBeacon;
import com.jalmevia.master.models.SFBeaconNotificationLog;
import com.jalmevia.master.ui.misc.SFBeaconMessageActivity;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Beacon messages: the stand-in's beacon list, a region entry in place of the beacon library, and
 * the rules that decide whether a message shows.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconJobsTest {

    /**
     * The synthetic beacon's UUID; beacon, log and region all use it, so the stored log, the
     * beacon and the entered region match.
     */
    private static final String UUID = "f7826da6-4fa2-4e98-8024-bc5b71e0aaaa";
    /**
     * The cast needs the running application to be SFApplication or a subclass, such as
     * HostApplication.
     */
    private final SFApplication app = (SFApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @Test
    public void aBeaconShowsItsMessageInTheForegroundAndNotifiesInTheBackgroundUpToItsShowCount() throws Exception {
        // A device with Bluetooth LE; without it the beacon library monitors nothing.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        Backend.logIn("alex", "alex123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Set<String> monitored = new TreeSet<>();
        // Regions are registered only after the beacon list has loaded, so this polls; the set is
        // cleared on each round, so a partial read leaves nothing behind.
        Backend.await(() -> {
            monitored.clear();
            BeaconManager.getInstanceForApplication(app).getMonitoredRegions().forEach(r -> monitored.add(r.getUniqueId()));
            return monitored.size() == 2;
        });
        // The monitored unique ids are the upper-cased UUIDs, the form region() builds below.
        assertEquals(Set.of("F7826DA6-4FA2-4E98-8024-BC5B71E0893E", "F7826DA6-4FA2-4E98-8024-BC5B71E0893F"), monitored);

        // The process lifecycle is driven here: under Robolectric it follows only the first
        // application of a test run.
        process(Lifecycle.Event.ON_RESUME);
        app.didEnterRegion(region("f7826da6-4fa2-4e98-8024-bc5b71e0893e"));
        ShadowLooper.idleMainLooper();
        // StartJobsTest.startedScreen takes from main the next started intent for that screen
        // class.
        Intent shown = StartJobsTest.startedScreen(main, SFBeaconMessageActivity.class);
        SFBeaconMessageActivity message = Robolectric.buildActivity(SFBeaconMessageActivity.class, shown).create().get();
        assertEquals("Welcome to the arena!", ((TextView) message.findViewById(R.id.beaconMessageTextView)).getText().toString());
        // a home screen that is gone (recreated on rotation, say) shows it no more: only main does
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        // Clearing here means the asserts below see only what the next broadcast starts.
        shadowOf(main).clearNextStartedActivities();
        app.broadcastShowBeaconMessage(SFApplication.getSessionManager().getBeacons().get(0));
        ShadowLooper.idleMainLooper();
        assertNotNull(StartJobsTest.startedScreen(main, SFBeaconMessageActivity.class));
        // The second null shows that the broadcast started exactly one message screen; the
        // destroyed MainActivity started none.
        assertNull(StartJobsTest.startedScreen(main, SFBeaconMessageActivity.class));

        process(Lifecycle.Event.ON_PAUSE);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        app.didEnterRegion(region("f7826da6-4fa2-4e98-8024-bc5b71e0893f"));
        // No idle is needed: in the background, didEnterRegion posts the notification before it
        // returns, and get(0) throws if nothing was posted.
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Half-time deals at stand 4.", shadowOf(notification).getContentText());
        // The notification's channel must exist, because from API 26 a notification without a
        // registered channel is not shown.
        assertNotNull(notifications.getNotificationChannel(notification.getChannelId()));
        // Equality with a one-line list proves that exactly one trackBeacon call reached the
        // backend: the background post, and none for the foreground message.
        Backend.await(() -> BackendStandIn.recorded().stream().filter(line -> line.startsWith("trackBeacon"))
                .collect(Collectors.toList()).equals(Collections.singletonList(
                "trackBeaconMessage beacon=b2 message=Half-time deals at stand 4. user=alex")));

        // that beacon may show once
        app.didEnterRegion(region("f7826da6-4fa2-4e98-8024-bc5b71e0893f"));
        // The count of notifications is still 1, so the second entry posted nothing.
        assertEquals(1, shadowOf(notifications).size());
    }

    @Test
    public void aMessageShowsOnlyInsideItsWindowBelowItsCountAndAfterItsDelayUnlessItChanged() {
        // Epoch seconds, the unit that message_start and message_end carry.
        long now = System.currentTimeMillis() / 1000;
        // time window: either bound alone or both; with neither the message never shows
        assertTrue(shows(now - 100, now + 100, "", "", null));
        assertTrue(shows(now - 100, 0, "", "", null));
        assertTrue(shows(0, now + 100, "", "", null));
        assertFalse(shows(now + 100, now + 200, "", "", null));
        assertFalse(shows(now - 200, now - 100, "", "", null));
        // beacon() turns a 0 bound into an empty string, so this is a beacon with no window at
        // all.
        assertFalse(shows(0, 0, "", "", null));
        // show count against the stored log
        assertTrue(shows(now - 100, 0, "3", "", log("Hi", now - 1000, 2)));
        assertFalse(shows(now - 100, 0, "3", "", log("Hi", now - 1000, 3)));
        // repeat delay since the last post
        assertFalse(shows(now - 100, 0, "", "600", log("Hi", now - 500, 1)));
        assertTrue(shows(now - 100, 0, "", "600", log("Hi", now - 700, 1)));
        // a changed message (case aside) skips both, and its count starts again
        assertTrue(shows(now - 100, 0, "3", "600", log("Before", now - 10, 3)));
        assertEquals(1, app.getStoredBeacon(app, UUID).getPostCount());
        // "HI" matches "Hi" ignoring case, so this counts as the same message, and count 3 of 3
        // blocks it.
        assertFalse(shows(now - 100, 0, "3", "600", log("HI", now - 10, 3)));
    }

    @Test
    public void aBackgroundNotificationRepeatsAfterItsDelayUpToItsCount() {
        // In the background, entries post notifications instead of starting the message screen.
        process(Lifecycle.Event.ON_PAUSE);
        long now = System.currentTimeMillis() / 1000;
        app.removeAllStoredBeaconLogs(app);
        SFApplication.getSessionManager().setBeacons(Collections.singletonList(beacon(now - 100, now + 1000, "3", "600")));
        app.onBeaconListUpdated();
        // The first entry posts and stores a log with count 1.
        app.didEnterRegion(region(UUID));
        // as if 700 s went by after each post
        app.storeBeaconLog(app, log("Hi", now - 700, 1));
        app.didEnterRegion(region(UUID));
        assertEquals(2, app.getStoredBeacon(app, UUID).getPostCount());
        // With the count already at the total of 3, this entry posts nothing despite the delay
        // having passed, and the count stays 3.
        app.storeBeaconLog(app, log("Hi", now - 700, 3));
        app.didEnterRegion(region(UUID));
        assertEquals(3, app.getStoredBeacon(app, UUID).getPostCount());
    }

    /** Enters the region of a beacon with these values and this stored log; true when it posted. */
    private boolean shows(long start, long end, String total, String delay, SFBeaconNotificationLog stored) {
        app.removeAllStoredBeaconLogs(app);
        if (stored != null) {
            app.storeBeaconLog(app, stored);
        }
        SFApplication.getSessionManager().setBeacons(Collections.singletonList(beacon(start, end, total, delay)));
        app.onBeaconListUpdated();
        app.didEnterRegion(region(UUID));
        SFBeaconNotificationLog log = app.getStoredBeacon(app, UUID);
        return log != null && (stored == null || log.getLastPostDate() != stored.getLastPostDate());
    }

    private static SFBeacon beacon(long start, long end, String total, String delay) {
        // Gson reads this single-quoted, lenient JSON; every field is passed as a string, and a 0
        // bound becomes an empty string, which the window rules treat as no bound.
        return new Gson().fromJson(String.format("{bid: 't', buuid: '%s', bmessage: 'Hi', message_start: '%s',"
                + " message_end: '%s', message_show_total_times: '%s', message_repeat_delay: '%s'}",
                UUID, start == 0 ? "" : start, end == 0 ? "" : end, total, delay), SFBeacon.class);
    }

    private static SFBeaconNotificationLog log(String message, long lastPost, int count) {
        return new SFBeaconNotificationLog(UUID, message, lastPost, count);
    }

    private static Region region(String uuid) {
        // The unique id is the upper-cased UUID and id1 is the UUID itself; the null ids match any
        // major and minor.
        return new Region(uuid.toUpperCase(), Identifier.parse(uuid), null, null);
    }

    private static void process(Lifecycle.Event event) {
        ((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).handleLifecycleEvent(event);
    }
}
