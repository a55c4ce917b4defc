/*
 * Tests the fan cam screens against BackendStandIn, with alex logged in before each test. The
 * tests cover the list reached from the menu module, image and video viewers, liking, sharing and
 * flagging, the sticker dialog, the home feed route and the profile grid. Screens are chained by
 * building each activity from the intent the previous one started, which
 * StartJobsTest.startedScreen returns. The helpers fromMenu and viewer wrap that chaining, and
 * fanCam reads a fan cam back from the backend to check server-side state.
 */
package com.jalmevia.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import backend.BackendStandIn;

import com.google.android.exoplayer2.ui.PlayerView;
import com.jalmevia.master.models.SFModule;
import com.jalmevia.master.transport.SFApiUtils;
import com.jalmevia.master.ui.SFMenuFragment;
import com.jalmevia.master.ui.account.SFProfileActivity;
import com.jalmevia.master.ui.fancam.SFFanCamActivity;
import com.jalmevia.master.ui.fancam.SFFanCamViewerActivity;
import com.jalmevia.master.ui.fancam.SFStickerFragment;
import com.jalmevia.master.ui.fancam.SFUserFanCamViewerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FanCamJobsTest {

    /**
     * Used to build intents and to call the app's API service directly.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Backend.logIn("alex", "alex123");
    }

    @Test
    public void theMenuModuleListsFanCamsAndOpensAnImageAndAVideo() throws Exception {
        // fromMenu goes through a fresh MainActivity's menu, so the intent carries whatever the
        // module tap puts in it.
        SFFanCamActivity fanCams = Robolectric.buildActivity(SFFanCamActivity.class, fromMenu("fancam", SFFanCamActivity.class)).setup().get();
        ListView list = fanCams.findViewById(android.R.id.list);
        // one section header and the two fan cams
        Backend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);

        // Row 0 is the section header; row 1 is an image fan cam and row 2 a video one.
        SFFanCamViewerActivity image = viewer(fanCams, 1);
        assertEquals(View.VISIBLE, image.findViewById(R.id.galleryImageView).getVisibility());
        assertEquals(View.INVISIBLE, image.findViewById(R.id.fanCamVideoView).getVisibility());

        SFFanCamViewerActivity video = viewer(fanCams, 2);
        PlayerView player = video.findViewById(R.id.fanCamVideoView);
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals(View.INVISIBLE, video.findViewById(R.id.galleryImageView).getVisibility());
        // ExoPlayer's current media item points at the backend's video path.
        assertTrue(player.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString().endsWith("/img/fancam.mp4"));
    }

    @Test
    public void likingSharingAndFlaggingAFanCam() throws Exception {
        // Built without an intent, unlike the menu route, the screen still loads the same three
        // rows.
        SFFanCamActivity fanCams = Robolectric.buildActivity(SFFanCamActivity.class).setup().get();
        ListView list = fanCams.findViewById(android.R.id.list);
        Backend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        SFFanCamViewerActivity viewer = viewer(fanCams, 1);
        // alex has hearted f1, the only heart it has
        TextView like = viewer.findViewById(R.id.actionBarView).findViewWithTag("like_multiple");
        // A filled heart with the count; after the tap, the label turns into an empty heart with 0
        // at once, and the await then checks the backend's own value.
        assertEquals("\u2665 Liked 1", like.getText().toString());

        like.performClick();
        assertEquals("\u2661 Like 0", like.getText().toString());
        // fanCam fetches the list anew from the backend; "hearted" comes back as a string.
        Backend.await(() -> "0".equals(fanCam(0).getString("hearted")));

        viewer.findViewById(R.id.actionBarView).findViewWithTag("share").performClick();
        // Sharing starts a chooser, and its EXTRA_INTENT holds the actual send intent with the fan
        // cam's text.
        Intent share = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Our section!", share.getStringExtra(Intent.EXTRA_TEXT));

        viewer.findViewById(R.id.actionBarView).findViewWithTag("flag").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.await(() -> BackendStandIn.recorded().contains("flag hkey=fancam hvalue=f1 user=alex"));
    }

    @Test
    public void aHomeFeedFanCamOpensInTheViewer() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView feed = main.findViewById(android.R.id.list);
        // The home feed holds nine rows once it has loaded; StartJobsTest.rowOfType then finds the
        // fan cam row by its type.
        Backend.await(() -> feed.getAdapter() != null && feed.getAdapter().getCount() == 9);
        Backend.clickRow(feed, StartJobsTest.rowOfType(feed, "fancam"));

        // The feed tap first opens the fan cam list, and that screen itself starts the viewer
        // during setup, carrying fan cam f1.
        Intent fanCam = StartJobsTest.startedScreen(main, SFFanCamActivity.class);
        SFFanCamActivity fanCams = Robolectric.buildActivity(SFFanCamActivity.class, fanCam).setup().get();
        Intent opened = StartJobsTest.startedScreen(fanCams, SFFanCamViewerActivity.class);
        assertTrue(opened.getStringExtra("EXTRA_FAN_CAM").contains("\"hvalue\":\"f1\""));
        SFFanCamViewerActivity viewer = Robolectric.buildActivity(SFFanCamViewerActivity.class, opened).setup().get();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.galleryImageView).getVisibility());
    }

    @Test
    public void theStickerDialogListsArtByCategoryAndMayCloseBeforeItArrives() throws Exception {
        SFFanCamActivity fanCams = Robolectric.buildActivity(SFFanCamActivity.class).setup().get();
        // closed before its art arrives, the dialog leaves the screen running
        shadowOf(fanCams).clickMenuItem(Menu.FIRST);
        // Running the pending transaction makes the fragment findable by its tag right away.
        fanCams.getSupportFragmentManager().executePendingTransactions();
        ((DialogFragment) fanCams.getSupportFragmentManager().findFragmentByTag(SFStickerFragment.TAG)).dismiss();
        fanCams.getSupportFragmentManager().executePendingTransactions();
        // settle lets the dismissed dialog's art request finish and deliver its answer; reaching
        // the next steps shows the screen survived that late answer.
        Backend.settle();

        shadowOf(fanCams).clickMenuItem(Menu.FIRST);
        // Idling runs the transaction that shows the dialog, so the fragment and its dialog exist.
        ShadowLooper.idleMainLooper();
        DialogFragment stickers = (DialogFragment) fanCams.getSupportFragmentManager().findFragmentByTag(SFStickerFragment.TAG);
        ListView list = stickers.getDialog().findViewById(android.R.id.list);
        // the Stickers header and its two items, then the Frames header and its one
        Backend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        // Headers render upper-cased, so the categories read "STICKERS" and "FRAMES".
        assertEquals("STICKERS", StartJobsTest.textOf(list.getAdapter().getView(0, null, list)).trim());
        assertEquals("FRAMES", StartJobsTest.textOf(list.getAdapter().getView(3, null, list)).trim());
    }

    @Test
    public void aUsersOwnFanCamOpensFromTheProfile() throws Exception {
        SFProfileActivity profile = Robolectric.buildActivity(SFProfileActivity.class).setup().get();
        GridView grid = profile.findViewById(R.id.fanCamGridView);
        // The profile grid holds alex's two fan cams; position 1 is the video.
        Backend.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);

        Intent opened = StartJobsTest.startedScreen(profile, SFUserFanCamViewerActivity.class);
        SFUserFanCamViewerActivity viewer = Robolectric.buildActivity(SFUserFanCamViewerActivity.class, opened).setup().get();
        VideoView video = viewer.findViewById(R.id.fanCamVideoView);
        assertEquals(View.VISIBLE, video.getVisibility());
        // The shadow exposes the URI set on the VideoView.
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/img/fancam.mp4"));

        // an image fan cam without its media opens empty
        SFUserFanCamViewerActivity image = Robolectric.buildActivity(SFUserFanCamViewerActivity.class,
                new Intent(app, SFUserFanCamViewerActivity.class).putExtra("EXTRA_FAN_CAM", "{\"media_type\": \"image\"}")).setup().get();
        assertEquals(View.VISIBLE, image.findViewById(R.id.galleryImageView).getVisibility());
    }

    /** Taps the module in MainActivity's menu and returns the screen it starts. */
    static Intent fromMenu(String moduleName, Class<?> screen) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.menuView).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment menu = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(SFMenuFragment.TAG);
        GridView grid = menu.getDialog().findViewById(R.id.menuGridView);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (moduleName.equals(((SFModule) grid.getAdapter().getItem(i)).getModuleName())) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                return StartJobsTest.startedScreen(main, screen);
            }
        }
        throw new AssertionError("no " + moduleName + " in the menu");
    }

    /**
     * Taps the row, then builds the viewer from the intent that the tap started.
     */
    private static SFFanCamViewerActivity viewer(Activity fanCams, int row) {
        Backend.clickRow(fanCams.findViewById(android.R.id.list), row);
        Intent opened = StartJobsTest.startedScreen(fanCams, SFFanCamViewerActivity.class);
        return Robolectric.buildActivity(SFFanCamViewerActivity.class, opened).setup().get();
    }

    private JSONObject fanCam(int index) throws Exception {
        // Calls the secure API directly; data[0] is the array of fan cams, so index picks one in
        // list order.
        String body = SFApiUtils.getSecureService(app).getFanCams(null).execute().body().string();
        return new JSONObject(body).getJSONArray("data").getJSONArray(0).getJSONObject(index);
    }
}
