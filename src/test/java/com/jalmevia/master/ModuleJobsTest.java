/*
 * Tests the menu's modules against BackendStandIn with a logged-in user. openMenu builds a fresh
 * MainActivity, keeps it in main, and opens its SFMenuFragment; tap and fromMenu read the started
 * intent from that same main, so openMenu must run first. Each module test builds its screen from
 * the menu's intent, waits with loadedList until the adapter holds a header plus the items, and
 * checks the rows' text or the backend's state through direct service calls read by body. click
 * idles the main looper after each tap, so the next tap is taken.
 */
package com.jalmevia.master;

import static com.jalmevia.master.StartJobsTest.startedScreen;
import static com.jalmevia.master.StartJobsTest.textOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.request.SingleRequest;
import com.experience.android.ExperienceSDK;
import com.google.gson.Gson;
import com.jalmevia.master.models.SFModule;
import com.jalmevia.master.models.SFNetwork;
import com.jalmevia.master.transport.SFApiUtils;
import com.jalmevia.master.ui.SFMenuFragment;
import com.jalmevia.master.ui.account.SFProfileActivity;
import com.jalmevia.master.ui.events.SFEventDetailsActivity;
import com.jalmevia.master.ui.events.SFEventsActivity;
import com.jalmevia.master.ui.fancam.SFFanCamActivity;
import com.jalmevia.master.ui.fanpoll.SFFanPollActivity;
import com.jalmevia.master.ui.misc.SFLeadersActivity;
import com.jalmevia.master.ui.misc.SFListsActivity;
import com.jalmevia.master.ui.misc.SFOfferDetailsActivity;
import com.jalmevia.master.ui.misc.SFOffersActivity;
import com.jalmevia.master.ui.misc.SFPagesActivity;
import com.jalmevia.master.ui.misc.SFQRScannerActivity;
import com.jalmevia.master.ui.misc.SFRewardAwardDetailsActivity;
import com.jalmevia.master.ui.misc.SFRewardPrizeDetailsActivity;
import com.jalmevia.master.ui.misc.SFRewardsActivity;
import com.jalmevia.master.ui.misc.SFRostersActivity;
import com.jalmevia.master.ui.misc.SFSocialFeedActivity;
import com.jalmevia.master.ui.misc.SFWebActivity;
import com.jalmevia.master.ui.settings.SFFaqActivity;
import com.jalmevia.master.ui.ticketmaster.SFTMDiscoveryActivity;
import com.jalmevia.master.ui.ticketmaster.SFTicketMasterActivity;
import com.jalmevia.master.util.SFPreferences;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import retrofit2.Call;

/**
 * The menu's modules and their screens, each from a menu tap of a logged-in user, against the
 * backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by openMenu; tap clears and reads this activity's started intents, so it must be the
     * activity whose menu is open.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @Test
    public void everyModuleOfTheBundledConfigAndTheFallbackListOpensItsScreen() throws Exception {
        // Maps module_name to the expected screen; experience_sdk and external_link are checked
        // another way and have no entry.
        Map<String, Class<?>> screens = new HashMap<>();
        screens.put("events", SFEventsActivity.class);
        screens.put("rewards", SFRewardsActivity.class);
        screens.put("fancam", SFFanCamActivity.class);
        screens.put("leaders", SFLeadersActivity.class);
        screens.put("offers", SFOffersActivity.class);
        screens.put("social_feed", SFSocialFeedActivity.class);
        screens.put("fanpoll", SFFanPollActivity.class);
        screens.put("account", SFProfileActivity.class);
        screens.put("external_link", SFWebActivity.class);
        screens.put("rosters", SFRostersActivity.class);
        screens.put("pages", SFPagesActivity.class);
        screens.put("lists", SFListsActivity.class);
        screens.put("faq", SFFaqActivity.class);
        screens.put("tm_presence", SFTicketMasterActivity.class);
        screens.put("tm_discovery", SFTMDiscoveryActivity.class);
        screens.put("qr_reader", SFQRScannerActivity.class);
        Backend.logIn("alex", "alex123");
        // Granted up front, so that no module's screen stops at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Building SplashActivity once runs the launcher screen's startup work before any menu
        // opens.
        Robolectric.buildActivity(SplashActivity.class).setup();
        for (int round = 0; round < 2; round++) {
            GridView grid = openMenu();
            // The bundled config gives 17 modules in the first round; the fallback list used in
            // the second round has 13.
            assertEquals(round == 0 ? 17 : 13, grid.getAdapter().getCount());
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                SFModule module = (SFModule) grid.getAdapter().getItem(i);
                // tap clears earlier intents first, so opened is the intent from this module's tap
                // alone.
                Intent opened = tap(grid, i);
                if (module.getModuleName().equals("experience_sdk")) {
                    // experience_sdk opens no screen of the app; ExperienceSDK records the launch
                    // instead.
                    assertTrue(ExperienceSDK.getLastLaunch().startsWith("Open FanHub"));
                } else if (module.getModuleName().equals("external_link")) {
                    assertEquals(module.getUrl(), opened.getStringExtra("EXTRA_WEB_URL"));
                } else {
                    assertEquals(screens.get(module.getModuleName()).getName(), opened.getComponent().getClassName());
                    // EXTRA_MODULE holds the serialized module, which includes its name.
                    assertTrue(opened.getStringExtra("EXTRA_MODULE").contains(module.getModuleName()));
                }
            }
            // the fallback list shows when the network has no modules (an unknown login key keeps
            // the start-up login check from storing them again)
            Backend.settle();
            SFNetwork network = SFPreferences.getCurrentNetwork(app);
            network.getNetworkInfo().setModules(null);
            SFPreferences.setCurrentNetwork(app, network);
            // The second round runs with no stored modules and with this key.
            SFPreferences.setLoginKey(app, "unknown-key");
        }
    }

    @Test
    public void theMenuTakesAnIconNameWithoutExtensionAndAnEmptyMenuClosesOnBack() throws Exception {
        Backend.logIn("alex", "alex123");
        Backend.settle();
        // the start-up login check can't store the network again with an unknown key
        SFPreferences.setLoginKey(app, "unknown-key");
        SFNetwork network = SFPreferences.getCurrentNetwork(app);
        network.getNetworkInfo().setModules(Collections.singletonList(
                new Gson().fromJson("{\"module_name\": \"events\", \"imagepath\": \"events_cutout\"}", SFModule.class)));
        SFPreferences.setCurrentNetwork(app, network);
        GridView grid = openMenu();
        ImageView icon = grid.getAdapter().getView(0, null, grid).findViewById(R.id.menuImageView);
        Backend.await(() -> icon.getDrawable() != null);

        // A fresh login record from the backend, with menu_config emptied before handleLogin
        // stores it.
        JSONObject login = body(SFApiUtils.getUnsecureService(app).login("alex", "alex123")).getJSONArray("data").getJSONObject(0);
        login.getJSONObject("config").getJSONObject("network").getJSONObject("config").put("menu_config", "");
        SFApplication.getSessionManager().handleLogin(login);
        SFPreferences.setLoginKey(app, "unknown-key");
        // An empty menu_config leaves the menu grid with no modules.
        assertEquals(0, openMenu().getAdapter().getCount());
        SFMenuFragment menu = (SFMenuFragment) main.getSupportFragmentManager().findFragmentByTag(SFMenuFragment.TAG);
        // The back key's ACTION_UP dismisses the dialog; after idling, getDialog returns null.
        menu.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertNull(menu.getDialog());
    }

    @Test
    public void externalLinksOpenTheirUrl() throws Exception {
        Backend.logIn("alex", "alex123");
        Intent web = fromMenu("external_link");
        WebView page = Robolectric.buildActivity(SFWebActivity.class, web).setup().get().findViewById(R.id.webView);
        // The external link's URL is exactly the base_url string, and the WebView loads it
        // unchanged.
        assertEquals(app.getString(R.string.base_url), shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void eventsListTheModulesEventsAndATapShowsOne() throws Exception {
        Backend.logIn("alex", "alex123");
        Intent intent = fromMenu("events");
        // The events module's data names "athletics".
        assertTrue(intent.getStringExtra("EXTRA_MODULE").contains("athletics"));
        SFEventsActivity events = Robolectric.buildActivity(SFEventsActivity.class, intent).setup().get();
        // Two events plus the header make a count of 3; row 2 is the second event.
        ListView list = loadedList(events, 2);
        assertTrue(rows(list).contains("Alumni Tailgate"));
        Backend.clickRow(list, 2);
        Intent details = startedScreen(events, SFEventDetailsActivity.class);
        Activity event = Robolectric.buildActivity(SFEventDetailsActivity.class, details).setup().get();
        assertTrue(textOf(event.getWindow().getDecorView()).contains("Food trucks and music"));
    }

    @Test
    public void rewardsListAwardsAndPrizesAPrizeOpensItsDetailsAndLikesReachTheBackend() throws Exception {
        Backend.logIn("alex", "alex123");
        SFRewardsActivity rewards = Robolectric.buildActivity(SFRewardsActivity.class, fromMenu("rewards")).setup().get();
        // Five items plus the header: rows 1 to 4 are awards and row 5 is the prize (Signed
        // Jersey).
        ListView list = loadedList(rewards, 5);
        assertTrue(rows(list).contains("Early Bird") && rows(list).contains("Signed Jersey"));
        Backend.clickRow(list, 5);
        Intent prize = startedScreen(rewards, SFRewardPrizeDetailsActivity.class);
        Activity details = Robolectric.buildActivity(SFRewardPrizeDetailsActivity.class, prize).setup().get();
        assertTrue(textOf(details.getWindow().getDecorView()).contains("Top fan of the month wins it."));

        // Liking row 5, the prize, stores its heart, so the rewards meta's "hearts" then contains
        // z1.
        like(list, 5);
        Backend.await(() -> body(SFApiUtils.getSecureService(app).getRewards(null)).getJSONObject("meta").getJSONArray("hearts").toString().contains("z1"));
    }

    @Test
    public void anAwardTapOpensItsDetailsWhichRedeemOnceThenShowRedeemedAndShowUsedAndLockedAwards() throws Exception {
        Backend.logIn("alex", "alex123");
        SFRewardsActivity rewards = Robolectric.buildActivity(SFRewardsActivity.class, fromMenu("rewards")).setup().get();
        ListView list = loadedList(rewards, 5);
        Button redeem = award(rewards, list, 1).findViewById(R.id.awardRedeemButton);
        assertEquals("REDEEM", redeem.getText().toString());
        // The redeem answer arrives as a dialog; settle then waits for the button to refresh.
        click(redeem);
        Backend.await(() -> Backend.dialogWith("Redeemed Early Bird. Show this screen at a fan stand.") != null);
        Backend.settle();
        assertEquals("REDEEMED", redeem.getText().toString());
        assertFalse(redeem.isEnabled());

        // The award in row 2 is already redeemed.
        assertEquals("REDEEMED", ((Button) award(rewards, list, 2).findViewById(R.id.awardRedeemButton)).getText().toString());
        // a locked award's button is disabled: a tap on it sends no redeem
        Button locked = award(rewards, list, 4).findViewById(R.id.awardRedeemButton);
        assertEquals("LOCKED", locked.getText().toString());
        assertFalse(locked.isEnabled());
    }

    @Test
    public void aBackgroundSkinBecomesTheHomeWallpaper() throws Exception {
        Backend.logIn("alex", "alex123");
        SFRewardsActivity rewards = Robolectric.buildActivity(SFRewardsActivity.class, fromMenu("rewards")).setup().get();
        ListView list = loadedList(rewards, 5);
        // Row 3 is a background skin award, whose button sets the wallpaper.
        Activity skin = award(rewards, list, 3);
        Button set = skin.findViewById(R.id.awardRedeemButton);
        assertEquals("SET NEW BACKGROUND", set.getText().toString());
        // refused once, storage is asked for again with its reason
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        click(set);
        // With the rationale flag set, the first tap requests storage with request code 34 instead
        // of saving.
        assertEquals(34, shadowOf(skin).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once storage is granted, the tap saves the skin under the external storage wallpapers
        // folder, named by award id 1001.
        click(set);
        File wallpaper = new File(Environment.getExternalStorageDirectory(), "superfan/wallpapers/user_selected_homepage_image_1001.jpg");
        Backend.await(wallpaper::exists);

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView background = home.findViewById(R.id.backgroundImageView);
        Backend.await(() -> background.getDrawable() != null);
        // Reads the private model of the Glide request tagged on the view, which proves the home
        // background was loaded from the wallpaper file's URI.
        Field model = SingleRequest.class.getDeclaredField("model");
        model.setAccessible(true);
        assertEquals(Uri.fromFile(wallpaper), model.get(background.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag)));
    }

    @Test
    public void leadersShowCaptainsWithTheCrown() throws Exception {
        Backend.logIn("alex", "alex123");
        SFLeadersActivity leaders = Robolectric.buildActivity(SFLeadersActivity.class, fromMenu("leaders")).setup().get();
        ListView list = loadedList(leaders, 3);
        // Row 1 is the captain; row 0 is the header.
        View captain = list.getAdapter().getView(1, null, list);
        assertEquals(View.VISIBLE, captain.findViewById(R.id.crownImageView).getVisibility());
        // textOf joins the row's texts with newlines: the rank, the name, both captain titles, and
        // the points with a grouping comma.
        assertTrue(textOf(captain).contains("1\nalex\nSection 101 captain\nRoad trip captain\n1,250"));
        ImageView picture = captain.findViewById(R.id.leaderImageView);
        Backend.await(() -> picture.getDrawable() != null);
        // the fan, who has no picture, in the captain's recycled row
        View fan = list.getAdapter().getView(2, captain, list);
        assertEquals(View.GONE, fan.findViewById(R.id.crownImageView).getVisibility());
        assertTrue(textOf(fan).contains("taylorb"));
        // Rebinding the recycled row clears the captain's picture, so it doesn't stay on a fan who
        // has none.
        assertNull(picture.getDrawable());
    }

    @Test
    public void offersListTheOffersOpenOneAndLikesReachTheBackend() throws Exception {
        Backend.logIn("alex", "alex123");
        SFOffersActivity offers = Robolectric.buildActivity(SFOffersActivity.class, fromMenu("offers")).setup().get();
        ListView list = loadedList(offers, 2);
        assertTrue(rows(list).contains("Free parking Friday"));
        Backend.clickRow(list, 2);
        // EXTRA_OFFER holds the serialized offer, o2 for row 2.
        assertTrue(startedScreen(offers, SFOfferDetailsActivity.class).getStringExtra("EXTRA_OFFER").contains("o2"));
        like(list, 2);
        Backend.await(() -> body(SFApiUtils.getSecureService(app).getOffers(null)).getJSONObject("meta").getJSONArray("hearts").toString().contains("o2"));
    }

    @Test
    public void socialFeedShowsEachNetworksIconAndTheRelativeTime() throws Exception {
        Backend.logIn("alex", "alex123");
        SFSocialFeedActivity social = Robolectric.buildActivity(SFSocialFeedActivity.class, fromMenu("social_feed")).setup().get();
        ListView list = loadedList(social, 4);
        // The expected network icon for each of the posts in rows 1 to 4, in feed order.
        int[] icons = {R.drawable.ic_twitter, R.drawable.ic_facebook, R.drawable.ic_instagram, R.drawable.ic_youtube};
        View post = null;
        for (int i = 0; i < icons.length; i++) {
            // one recycled row: only the first post has an author picture
            post = list.getAdapter().getView(i + 1, post, list);
            // getCreatedFromResId gives the resource the background drawable came from.
            assertEquals(icons[i], shadowOf(post.findViewById(R.id.socialIconImageView).getBackground()).getCreatedFromResId());
            // The relative time shows as digits followed by "d".
            assertTrue(((TextView) post.findViewById(R.id.socialPostTimeTextView)).getText().toString().matches("\\d+d"));
            ImageView author = post.findViewById(R.id.socialUserImageView);
            if (i == 0) {
                Backend.await(() -> author.getDrawable() != null);
            } else {
                assertNull(author.getDrawable());
            }
        }
        // The rows' text includes the author's name and handle on consecutive lines.
        assertTrue(rows(list).contains("Gulf Coast TV\n@gulfcoasttv\n"));
    }

    @Test
    public void aFanPollVoteChangesTheResultsAndTheAdOpensItsUrl() throws Exception {
        Backend.logIn("alex", "alex123");
        SFFanPollActivity polls = Robolectric.buildActivity(SFFanPollActivity.class, fromMenu("fanpoll")).setup().get();
        ListView list = loadedList(polls, 2);
        // Row 2 is a poll whose container holds one view per answer, three in all.
        ViewGroup answers = list.getAdapter().getView(2, null, list).findViewById(R.id.fanPollAnswersContainer);
        assertEquals(3, answers.getChildCount());
        click(answers.getChildAt(1));
        // Voting for the second answer updates the row to "Pretzel  50% (4)", and the backend's
        // results then total 8 votes.
        Backend.await(() -> textOf(list.getAdapter().getView(2, null, list)).contains("Pretzel  50% (4)"));
        JSONObject results = body(SFApiUtils.getSecureService(app).getFanPollsFeed(null)).getJSONArray("data").getJSONArray(0)
                .getJSONObject(1).getJSONObject("results");
        assertEquals(8, results.getInt("total"));

        ImageView ad = polls.findViewById(R.id.adImageView);
        assertEquals(View.VISIBLE, ad.getVisibility());
        click(ad);
        // The ad tap opens SFWebActivity on the ad's URL, base_url plus "img/ad.png".
        assertEquals(app.getString(R.string.base_url) + "img/ad.png", startedScreen(polls, SFWebActivity.class).getStringExtra("EXTRA_WEB_URL"));
    }

    @Test
    public void rostersListsPagesAndFaqShowTheirContent() throws Exception {
        Backend.logIn("alex", "alex123");
        // Each entry holds a module name, its screen class, and text expected in that screen's
        // rows.
        Object[][] modules = {
                {"rosters", SFRostersActivity.class, "#21 Riley Park"},
                {"lists", SFListsActivity.class, "Bag policy"},
                {"pages", SFPagesActivity.class, "Parking"},
                {"faq", SFFaqActivity.class, "Show the award screen at any fan stand."}};
        for (Object[] module : modules) {
            Activity screen = Robolectric.buildActivity(((Class<?>) module[1]).asSubclass(Activity.class), fromMenu((String) module[0])).setup().get();
            // Each of these lists holds two items plus the header.
            assertTrue(rows(loadedList(screen, 2)).contains((String) module[2]));
        }
    }

    /**
     * Taps the row, then builds the award details screen from the intent that the tap started.
     */
    private Activity award(Activity rewards, ListView list, int row) {
        Backend.clickRow(list, row);
        Intent intent = startedScreen(rewards, SFRewardAwardDetailsActivity.class);
        return Robolectric.buildActivity(SFRewardAwardDetailsActivity.class, intent).setup().get();
    }


    private static void like(ListView list, int row) {
        // Builds the row anew and clicks its view tagged "like", which sends the heart to the
        // backend.
        click(list.getAdapter().getView(row, null, list).findViewWithTag("like"));
    }

    /** ButterKnife takes no click until the main looper has run after the last one. */
    private static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Runs the Retrofit call synchronously on the test thread and parses the whole body as JSON.
     */
    private static JSONObject body(Call<ResponseBody> call) throws Exception {
        return new JSONObject(call.execute().body().string());
    }

    private ListView loadedList(Activity screen, int items) throws Exception {
        ListView list = screen.findViewById(android.R.id.list);
        // items + 1 counts the header row that each of these lists carries.
        Backend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == items + 1);
        return list;
    }

    private static String rows(ListView list) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh and its text appended in order, so a search can match across
            // rows.
            text.append(textOf(list.getAdapter().getView(i, null, list)));
        }
        return text.toString();
    }

    private Intent fromMenu(String moduleName) {
        GridView grid = openMenu();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((SFModule) grid.getAdapter().getItem(i)).getModuleName().equals(moduleName)) {
                return tap(grid, i);
            }
        }
        throw new AssertionError("no " + moduleName + " in the menu");
    }

    private GridView openMenu() {
        // A fresh MainActivity on every call, which becomes main for the taps that follow.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // click idles the looper, so the menu dialog fragment is shown and can be found by its
        // tag.
        click(main.findViewById(R.id.menuView));
        SFMenuFragment menu = (SFMenuFragment) main.getSupportFragmentManager().findFragmentByTag(SFMenuFragment.TAG);
        return menu.getDialog().findViewById(R.id.menuGridView);
    }

    private Intent tap(GridView grid, int position) {
        // Clearing earlier intents makes getNextStartedActivity return the one this tap starts, or
        // null if it starts none.
        shadowOf(main).clearNextStartedActivities();
        // The position doubles as the item id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        return shadowOf(main).getNextStartedActivity();
    }
}
