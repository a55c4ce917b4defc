/*
 * Robolectric tests that drive the account screens against Backend: the profile, profile editing,
 * photo upload, settings and friend search. Each screen is built with Robolectric.buildActivity,
 * often from the intent the previous screen started, so the tests follow the same path a user
 * would. Results that arrive asynchronously are waited for with Backend.await. profile() rereads
 * the saved profile through the real API service to check what the backend stored. The helpers
 * click, clicked, editRow and pickPhoto wrap the tap, idle and start-for-result steps.
 */
package com.jalmevia.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalmevia.master.transport.SFApiUtils;
import com.jalmevia.master.ui.account.SFEditProfileActivity;
import com.jalmevia.master.ui.account.SFEditProfileSelectActivity;
import com.jalmevia.master.ui.account.SFProfileActivity;
import com.jalmevia.master.ui.misc.SFRewardsActivity;
import com.jalmevia.master.ui.misc.SFWebActivity;
import com.jalmevia.master.ui.network.SFNetworksActivity;
import com.jalmevia.master.ui.settings.SFFaqActivity;
import com.jalmevia.master.ui.settings.SFSettingsActivity;
import com.jalmevia.master.util.SFPreferences;

import java.io.File;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * The Robolectric application, used for preferences, string resources and the permission
     * shadows.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test begins with Backend started and logged in as alex.
        Backend.start();
        Backend.logIn("alex", "alex123");
    }

    @Test
    public void theProfileShowsPointsAndTrophiesUnlockedGoldLockedGrey() throws Exception {
        // The profile is opened with the intent that FanCamJobsTest.fromMenu builds for the
        // "account" entry.
        SFProfileActivity profile = Robolectric.buildActivity(SFProfileActivity.class,
                FanCamJobsTest.fromMenu("account", SFProfileActivity.class)).setup().get();
        GridView trophies = profile.findViewById(R.id.trophyGridView);
        // Waits until both trophies have loaded before reading any view.
        Backend.await(() -> trophies.getAdapter() != null && trophies.getAdapter().getCount() == 2);
        assertEquals("Alex Rivera", ((TextView) profile.findViewById(R.id.nameTextView)).getText().toString());
        assertEquals("1,250 points", ((TextView) profile.findViewById(R.id.pointsTextView)).getText().toString());
        // An unlocked trophy is tinted gold with SRC_ATOP; the locked one at position 1 is tinted
        // mid grey.
        assertEquals(new PorterDuffColorFilter(Color.argb(255, 214, 177, 3), PorterDuff.Mode.SRC_ATOP), trophyTint(trophies, 0));
        assertEquals(new PorterDuffColorFilter(Color.argb(255, 128, 128, 128), PorterDuff.Mode.SRC_ATOP), trophyTint(trophies, 1));
    }

    @Test
    public void editingTheNameAndAMultipleSelectFieldIsSaved() throws Exception {
        SFProfileActivity profile = Robolectric.buildActivity(SFProfileActivity.class).setup().get();
        GridView trophies = profile.findViewById(R.id.trophyGridView);
        // Waits for the profile to load before Edit is tapped.
        Backend.await(() -> trophies.getAdapter() != null);
        SFEditProfileActivity edit = Robolectric.buildActivity(SFEditProfileActivity.class,
                clicked(profile, R.id.editProfileButton, SFEditProfileActivity.class)).setup().get();

        // rows: the photo header; Username header, Username; details header, Name, Email, Phone,
        // Address, Zip Code; custom header, Class, Sports
        editRow(edit, 4, select -> ((EditText) select.findViewById(R.id.valueEditText)).setText("Alex R."));
        // Row 11 is a multiple-select field: option 1 is unchecked and option 2 is checked.
        editRow(edit, 11, select -> {
            RadioGroup options = select.findViewById(R.id.optionsRadioGroup);
            ((CheckBox) options.getChildAt(1)).setChecked(false);
            ((CheckBox) options.getChildAt(2)).setChecked(true);
        });
        click(edit.findViewById(R.id.saveButton));
        // The save is confirmed by polling the backend's copy of the profile until the new name
        // appears.
        Backend.await(() -> "Alex R.".equals(profile().getJSONObject("profile").getString("name")));
        // The second userMeta entry holds the multiple-select value as a JSON array.
        assertEquals("[\"Basketball\",\"Baseball\"]",
                profile().getJSONArray("userMeta").getJSONObject(1).getJSONArray("value").toString());
    }

    @Test
    public void aPhotoPickedFromTheLibraryIsUploadedOnceTheCameraIsAllowed() throws Exception {
        SFEditProfileActivity edit = Robolectric.buildActivity(SFEditProfileActivity.class).setup().get();
        ListView list = edit.findViewById(android.R.id.list);
        // refused once, the camera is asked for again with its reason
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // Tapping the photo header row with the camera not yet granted should trigger a permission
        // request.
        list.getAdapter().getView(0, null, list).performClick();
        // The camera request must carry request code 34.
        assertEquals(34, shadowOf(edit).getLastRequestedPermission().requestCode);

        // With both permissions granted, the next tap on the photo header goes on to the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // a gallery item with no readable file is not uploaded (a device decodes no bitmap from it)
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // A null file path must not upload and must show the unreadable-photo toast.
        pickPhoto(edit, null);
        assertEquals("This photo can't be read. Please choose another one.", ShadowToast.getTextOfLatestToast());
        // A real image file under stubs is picked, and the test waits until the profile picture
        // URL points at the uploaded file.
        pickPhoto(edit, new File("stubs/img/user.png").getAbsolutePath());
        Backend.await(() -> profile().getJSONObject("profile").getString("profile_pic_medium").contains("/img/upload-u1-1.png"));
    }

    /** Taps the photo header, picks the library, and hands back a gallery item whose file is at photo. */
    private static void pickPhoto(SFEditProfileActivity edit, String photo) {
        ListView list = edit.findViewById(android.R.id.list);
        list.getAdapter().getView(0, null, list).performClick();
        // Item 0 of the source dialog is the library choice, which must start an ACTION_PICK for a
        // result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        // Any query on the content resolver now gets this one-row cursor, whose every column reads
        // as photo, so the picked URI resolves to that path.
        shadowOf(edit.getContentResolver()).setCursor(new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndex(String column) {
                return 0;
            }

            @Override
            public String getString(int column) {
                return photo;
            }

            @Override
            public void close() {
            }
        });
        // The pick result is delivered with a content URI, and the screen resolves it through the
        // cursor above.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://photos/1")));
    }

    @Test
    public void settingsShowTheVersionAndEachButtonDoesItsJob() throws Exception {
        SFProfileActivity profile = Robolectric.buildActivity(SFProfileActivity.class).setup().get();
        // Settings is opened with the intent that the profile's settings button started.
        SFSettingsActivity settings = Robolectric.buildActivity(SFSettingsActivity.class,
                clicked(profile, R.id.settingsButton, SFSettingsActivity.class)).setup().get();
        // Expects the build's version name to be 8.0.0.
        assertEquals("Version 8.0.0", ((TextView) settings.findViewById(R.id.appVersionTextView)).getText().toString());
        // The switch-networks row is visible because the stored app type in this setup is not 1.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.settingsSwitchNetworksContainer).getVisibility());

        // Each clicked call taps a button and fails unless the next started screen is the given
        // class.
        Intent networks = clicked(settings, R.id.settingsSwitchNetworksButton, SFNetworksActivity.class);
        assertTrue(networks.getBooleanExtra("EXTRA_NETWORK_SETTINGS", false));
        clicked(settings, R.id.settingsFaqButton, SFFaqActivity.class);
        clicked(settings, R.id.settingsBonusPointsButton, SFRewardsActivity.class);
        assertEquals(app.getString(R.string.base_url) + "admin",
                clicked(settings, R.id.settingsAdminButton, SFWebActivity.class).getStringExtra("EXTRA_WEB_URL"));
        click(settings.findViewById(R.id.settingsInviteFriendsButton));
        // Invite and feedback start choosers, so the real intent is read from the chooser's
        // EXTRA_INTENT.
        Intent invite = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, invite.getAction());
        click(settings.findViewById(R.id.settingsFeedbackButton));
        Intent feedback = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("mailto:"), feedback.getData());

        click(settings.findViewById(R.id.settingsLogOutButton));
        // Log out must clear the stored user and close settings.
        assertNull(SFPreferences.getCurrentUser(app));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void findingFriendsByPartOfANameListsTheMatches() throws Exception {
        SFSettingsActivity settings = Robolectric.buildActivity(SFSettingsActivity.class).setup().get();
        click(settings.findViewById(R.id.settingsFindFriendsButton));
        // The search dialog is found by its title.
        AlertDialog ask = (AlertDialog) Backend.dialogWith("Find Friends");
        ((EditText) shadowOf(ask).getView()).setText("taylor");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The search runs asynchronously, so the test waits for the results dialog titled with the
        // count.
        Backend.await(() -> Backend.dialogWith("2 found") != null);

        AlertDialog found = (AlertDialog) Backend.dialogWith("2 found");
        assertEquals("2 found", shadowOf(found).getTitle().toString());
        ListView list = (ListView) shadowOf(found).getView();
        // the (empty) section header, then the two fans
        assertEquals(3, list.getAdapter().getCount());
        // Position 1 is the first fan, after the empty header at 0.
        View first = list.getAdapter().getView(1, null, list);
        assertEquals("taylorb", StartJobsTest.textOf(first).trim());
        ImageView picture = first.findViewById(R.id.leaderImageView);
        // The picture loads asynchronously.
        Backend.await(() -> picture.getDrawable() != null);
        // ctaylor, who has no picture, in taylorb's recycled row
        assertEquals("ctaylor", StartJobsTest.textOf(list.getAdapter().getView(2, first, list)).trim());
        // Reusing the row for a fan without a picture must clear the old drawable.
        assertNull(picture.getDrawable());
    }

    /** Opens the edit profile row's select screen, lets change edit it, taps Done and hands the result back. */
    private static void editRow(SFEditProfileActivity edit, int row, Consumer<SFEditProfileSelectActivity> change) {
        // Tapping the row must start the select screen for a result, which is read back next.
        Backend.clickRow(edit.findViewById(android.R.id.list), row);
        ShadowActivity.IntentForResult request = shadowOf(edit).getNextStartedActivityForResult();
        SFEditProfileSelectActivity select = Robolectric.buildActivity(SFEditProfileSelectActivity.class, request.intent).setup().get();
        change.accept(select);
        click(select.findViewById(R.id.doneButton));
        // The select screen's result code and intent are handed back to the edit screen, as the
        // system would.
        shadowOf(edit).receiveResult(request.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
    }

    /**
     * Returns the intent of the started screen. The assertion message names the screen class when
     * nothing of that class was started.
     */
    private static Intent clicked(Activity activity, int button, Class<?> screen) {
        click(activity.findViewById(button));
        Intent started = StartJobsTest.startedScreen(activity, screen);
        assertTrue(screen.getSimpleName(), started != null);
        return started;
    }

    private static void click(View view) {
        view.performClick();
        // Idling the main looper runs work the click posted, so assertions see its effects.
        ShadowLooper.idleMainLooper();
    }

    private static Object trophyTint(GridView trophies, int position) {
        // A fresh item view is built each time, and its trophy image's color filter is returned
        // for comparison.
        View item = trophies.getAdapter().getView(position, null, trophies);
        return ((ImageView) item.findViewById(R.id.trophyImageView)).getColorFilter();
    }

    private JSONObject profile() throws Exception {
        // The call runs synchronously. The profile is the first object in the reply's "data"
        // array.
        String body = SFApiUtils.getSecureService(app).getUserProfile().execute().body().string();
        return new JSONObject(body).getJSONArray("data").getJSONObject(0);
    }
}
