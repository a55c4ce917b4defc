/*
 * Covers what a user meets at launch, against the backend started before each test: choosing a
 * network when none is stored, switching networks from settings, logging in, the tutorial, the
 * home feed with its points, badge, offer and fan-poll rows, a broken home video, a failing feed,
 * and logging out. setUp only starts the backend, so tests that need a signed-in user log in
 * themselves. Screens started for a result are taken from Robolectric's started-activity queue and
 * built by hand. The static helpers startedScreen and textOf are also used by
 * NotificationJobsTest.
 */
package com.jalmevia.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalmevia.master.models.SFHome;
import com.jalmevia.master.models.SFNetwork;
import com.jalmevia.master.transport.SFApiUtils;
import com.jalmevia.master.ui.account.SFLoginActivity;
import com.jalmevia.master.ui.account.SFTutorialActivity;
import com.jalmevia.master.ui.misc.SFOfferDetailsActivity;
import com.jalmevia.master.ui.network.SFNetworksActivity;
import com.jalmevia.master.util.SFPreferences;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /**
     * Application context used for preferences, API services, strings and intents.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Starts the backend with no user logged in, so each test sets up its own sign-in state.
     */
    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @Test
    public void withoutANetworkMainAsksForOneAndATapStoresIt() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no network stored, main starts the network picker for a result with request code 1.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SFNetworksActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(1, pick.requestCode);

        SFNetworksActivity networks = Robolectric.buildActivity(SFNetworksActivity.class, pick.intent).setup().get();
        ListView list = networks.findViewById(android.R.id.list);
        // Rows 1 and 2 hold the two networks read below.
        Backend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // network 259 has no picture: in the other network's recycled row it shows none
        int other = ((SFNetwork) list.getAdapter().getItem(1)).getNid().equals("259") ? 2 : 1;
        // Row other is the network that has a picture; once its drawable loads, the same view is
        // rebound to row 3 - other, network 259. For example, other = 1 rebinds the view to row 2.
        View row = list.getAdapter().getView(other, null, list);
        ImageView picture = row.findViewById(R.id.networkImageView);
        Backend.await(() -> picture.getDrawable() != null);
        list.getAdapter().getView(3 - other, row, list);
        // Binding 259 into the recycled view must clear the old picture instead of leaving it in
        // place.
        assertNull(picture.getDrawable());
        // a search that matches none lists none
        ((EditText) networks.findViewById(R.id.searchEditText)).setText("no such network");
        // The count drops to 1 when no network matches; the query below leaves 2 rows, with
        // network 259 at row 1, which the click picks.
        Backend.await(() -> list.getAdapter().getCount() == 1);
        ((EditText) networks.findViewById(R.id.searchEditText)).setText("gameday");
        Backend.await(() -> list.getAdapter().getCount() == 2);

        Backend.clickRow(list, 1);
        // The tap stores the network at once and sets RESULT_OK on the picker.
        assertEquals("259", SFPreferences.getCurrentNetwork(app).getNid());
        assertEquals(Activity.RESULT_OK, shadowOf(networks).getResultCode());
    }

    /**
     * Picks network 259 from a picker opened with the settings flag, then checks that the main
     * activity already running reloads its feed.
     */
    @Test
    public void switchingNetworkFromSettingsReloadsTheHomeFeed() throws Exception {
        Backend.logIn("alex", "alex123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView feed = main.findViewById(android.R.id.list);
        Backend.await(() -> feed.getAdapter() != null && feed.getAdapter().getCount() == 9);
        // Before the switch, row 2 of the nine-row feed is an event.
        assertEquals("event", ((SFHome) feed.getAdapter().getItem(2)).getType());

        SFNetworksActivity networks = Robolectric.buildActivity(SFNetworksActivity.class,
                new Intent(app, SFNetworksActivity.class).putExtra("EXTRA_NETWORK_SETTINGS", true)).setup().get();
        ListView list = networks.findViewById(android.R.id.list);
        Backend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // Network 259's row is found with the same 1-or-2 check, so the test does not depend on
        // the order of the two networks.
        int row = ((SFNetwork) list.getAdapter().getItem(1)).getNid().equals("259") ? 1 : 2;
        Backend.clickRow(list, row);
        // Opened from settings, the picker finishes after the tap.
        Backend.await(networks::isFinishing);
        assertEquals("259", SFPreferences.getCurrentNetwork(app).getNid());
        // Main, still running, reloads for 259, whose row 2 is an offer.
        Backend.await(() -> "offer".equals(((SFHome) feed.getAdapter().getItem(2)).getType()));
    }

    /**
     * A refused login leaves the screen open with no stored user; a correct password then stores
     * the user and the user's network.
     */
    @Test
    public void loginRefusesAWrongPasswordThenStoresTheUser() throws Exception {
        SFLoginActivity login = Robolectric.buildActivity(SFLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.usernameEditText)).setText("sam");
        ((EditText) login.findViewById(R.id.passwordEditText)).setText("wrong");
        login.findViewById(R.id.loginButton).performClick();
        TextView error = login.findViewById(R.id.errorTextView);
        Backend.await(() -> error.getText().length() > 0);
        // The backend's refusal shows up as this exact text in the error view.
        assertEquals("Wrong username or password", error.getText().toString());
        assertFalse(login.isFinishing());
        assertNull(SFPreferences.getCurrentUser(app));

        ((EditText) login.findViewById(R.id.passwordEditText)).setText("sam123");
        // The test waits until the button is enabled before clicking again.
        Backend.await(() -> login.findViewById(R.id.loginButton).isEnabled());
        login.findViewById(R.id.loginButton).performClick();
        Backend.await(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertNotNull(shadowOf(login).getResultIntent());
        // On success the stored user shows 640 points, and the user's network 259 becomes current.
        assertEquals("640", SFPreferences.getCurrentUser(app).getStats().getPointsFormatted());
        assertEquals("259", SFPreferences.getCurrentNetwork(app).getNid());
    }

    @Test
    public void theTutorialShowsUntilItIsFinished() throws Exception {
        Backend.logIn("alex", "alex123");
        // Clearing the flag makes main start the tutorial, with request code 5, even for a
        // logged-in user.
        SFPreferences.setTutorialComplete(app, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.IntentForResult tutorial = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SFTutorialActivity.class.getName(), tutorial.intent.getComponent().getClassName());
        assertEquals(5, tutorial.requestCode);

        SFTutorialActivity screen = Robolectric.buildActivity(SFTutorialActivity.class, tutorial.intent).setup().get();
        // The done button both finishes the tutorial and records it as complete.
        screen.findViewById(R.id.doneButton).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(SFPreferences.isTutorialComplete(app));

        // Clearing the queue first means an intent already queued by the first activity can't be
        // mistaken for one from the new activity.
        shadowOf(main).clearNextStartedActivities();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // startedScreen returns null when no queued intent names the tutorial.
        assertNull(startedScreen(again, SFTutorialActivity.class));
    }

    @Test
    public void homeShowsTheUsersPointsTheFeedAndOpensARow() throws Exception {
        Backend.logIn("alex", "alex123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(android.R.id.list);
        // the home header and the section header come before the seven feed rows
        Backend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 9);
        TextView points = main.findViewById(R.id.pointsTextView);
        // Points appear with a thousands separator, so the awaited text is 1,250.
        Backend.await(() -> "1,250".contentEquals(points.getText()));
        // The expected badge text comes from the backend's unread endpoint instead of a fixed
        // number.
        String unread = new JSONObject(SFApiUtils.getSecureService(app).getNotificationsUnreadNumber().execute().body().string())
                .getJSONArray("data").get(0).toString();
        // The badge view may not exist yet, so the check for it comes before reading its text.
        Backend.await(() -> main.findViewById(R.id.navBarBadgeTextView) != null
                && unread.contentEquals(((TextView) main.findViewById(R.id.navBarBadgeTextView)).getText()));

        // Clicking the first offer row must start offer details, with the offer's JSON, including
        // its oid key, in EXTRA_OFFER.
        int offerRow = rowOfType(list, "offer");
        Backend.clickRow(list, offerRow);
        Intent details = startedScreen(main, SFOfferDetailsActivity.class);
        assertNotNull(details);
        assertTrue(details.getStringExtra("EXTRA_OFFER").contains("\"oid\""));
    }

    @Test
    public void aHomeFanPollVoteReachesTheBackendAndShowsResults() throws Exception {
        Backend.logIn("alex", "alex123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(android.R.id.list);
        Backend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 9);
        // the startup login check loads the feed again, with new poll objects: vote after it
        Backend.settle();
        // Sum of votes on the first poll, taken once the feed has settled, as the baseline for the
        // vote.
        int total = pollTotal();

        int pollRow = rowOfType(list, "fanpoll");
        // A fresh row view from the adapter supplies the poll's answer views; clicking the first
        // one casts the vote.
        ViewGroup answers = list.getAdapter().getView(pollRow, null, list).findViewById(R.id.fanPollAnswersContainer);
        answers.getChildAt(0).performClick();
        // The backend total must rise by exactly one, so exactly one vote was sent.
        Backend.await(() -> pollTotal() == total + 1);
        // After voting, the poll row shows results as percentages.
        Backend.await(() -> textOf(list.getAdapter().getView(pollRow, null, list)).contains("%"));
    }

    @Test
    public void aBackgroundVideoThatCannotBeOpenedLeavesHomeRunning() throws Exception {
        Backend.logIn("alex", "alex123");
        // The login response is fetched again and its network's home video pointed at a missing
        // file, then handed to the session manager as if it came from a real login.
        JSONObject login = new JSONObject(SFApiUtils.getUnsecureService(app).login("alex", "alex123").execute().body().string())
                .getJSONArray("data").getJSONObject(0);
        String video = app.getString(R.string.base_url) + "img/missing.mp4";
        login.getJSONObject("config").getJSONObject("network").getJSONObject("config").put("homescreen_video", video);
        SFApplication.getSessionManager().handleLogin(login);
        // as on a device: the source can't be opened, and a player in the wrong state throws
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, Uri.parse(video)), new IOException("unreachable"));
        // Every new player asserts when called in an invalid state, so any wrong call after the
        // failed open fails the test.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // Main must get through setup and stay open despite the video.
        assertFalse(home.get().isFinishing());
        // gone, it hears no later test's network switch
        home.pause().stop().destroy();
    }

    @Test
    public void aFailingFeedShowsItsStatusCode() throws Exception {
        Backend.logIn("alex", "alex123");
        // An unknown login key makes the secured feed call fail, and main shows the HTTP status,
        // 401, in a toast.
        SFPreferences.setLoginKey(app, "unknown-key");
        Robolectric.buildActivity(MainActivity.class).setup();
        Backend.await(() -> "An error has occurred with status code: 401".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void logOutReturnsToTheLoginScreen() throws Exception {
        Backend.logIn("alex", "alex123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clearing the queue drops the intents main started during setup, so the next one read is
        // the one caused by logOut.
        shadowOf(main).clearNextStartedActivities();

        SFApplication.getSessionManager().logOut();
        // Logging out clears the stored user and makes main start login for a result with request
        // code 2.
        assertNull(SFPreferences.getCurrentUser(app));
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SFLoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(2, login.requestCode);
    }

    /**
     * Sums the votes over the answers of the first poll in the first data group of the fan-poll
     * feed, for example answers with 3 and 5 votes give 8; an empty answers array gives 0.
     */
    private int pollTotal() throws Exception {
        String body = SFApiUtils.getSecureService(app).getFanPollsFeed(null).execute().body().string();
        JSONArray answers = new JSONObject(body).getJSONArray("data").getJSONArray(0).getJSONObject(0).getJSONArray("answers");
        int total = 0;
        for (int i = 0; i < answers.length(); i++) {
            total += answers.getJSONObject(i).getInt("votes");
        }
        return total;
    }

    /**
     * Returns the first adapter position whose item is an SFHome of the given type, ignoring case,
     * and skips items that aren't SFHome; if none matches, the test fails with an AssertionError.
     */
    static int rowOfType(ListView list, String type) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof SFHome && type.equalsIgnoreCase(((SFHome) item).getType())) {
                return i;
            }
        }
        throw new AssertionError("no " + type + " row");
    }

    /**
     * Pulls intents off the started-activity queue until one names the given class; the intents
     * before it are used up, those without a component are skipped, and null comes back once the
     * queue is empty.
     */
    static Intent startedScreen(Activity from, Class<?> screen) {
        for (Intent next = shadowOf(from).getNextStartedActivity(); next != null; next = shadowOf(from).getNextStartedActivity()) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                return next;
            }
        }
        return null;
    }

    /**
     * Gathers text through AppStart.visibleText, which appends to the builder, and returns it as
     * one string.
     */
    static String textOf(View view) {
        StringBuilder text = new StringBuilder();
        AppStart.visibleText(view, text);
        return text.toString();
    }
}
