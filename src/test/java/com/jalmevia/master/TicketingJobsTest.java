/*
 * Opens the ticketing, Experience SDK, QR code and QR scanner screens the way a logged-in user
 * does, by tapping a module in the home screen's menu and then building the activity the tap
 * started. Each test logs in a user through Backend, calls fromMenu, and builds the screen from
 * the returned intent, so its module extras are the ones the menu passed. fromMenu replaces the
 * main field on every call, so later checks on main refer to the most recent home screen.
 * Robolectric shadows stand in for dialogs, web views, permissions and started activities.
 */
package com.jalmevia.master;

import static com.jalmevia.master.StartJobsTest.startedScreen;
import static com.jalmevia.master.StartJobsTest.textOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.experience.android.ExperienceSDK;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jalmevia.master.models.SFModule;
import com.jalmevia.master.ui.SFMenuFragment;
import com.jalmevia.master.ui.misc.SFExperienceTeamPassActivity;
import com.jalmevia.master.ui.misc.SFQRCodeActivity;
import com.jalmevia.master.ui.misc.SFQRScannerActivity;
import com.jalmevia.master.ui.misc.SFWebActivity;
import com.jalmevia.master.ui.ticketmaster.SFTMDiscoveryActivity;
import com.jalmevia.master.ui.ticketmaster.SFTicketMasterActivity;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.ticketmaster.presencesdk.PresenceSDK;

import java.lang.reflect.Field;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Ticketing screens, the Experience SDK and team pass, the QR code and the QR scanner, each from a
 * menu tap of a logged-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketingJobsTest {

    /**
     * The application whose PresenceSDK state and granted permissions the tests read and change.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by every fromMenu call, so it holds the home screen of the latest menu tap, which is
     * where the camera permission request is looked up.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @Test
    public void ticketmasterScreensSignInAndLogoutRestartsTheScreen() throws Exception {
        Backend.logIn("alex", "alex123");
        Intent presence = fromMenu("tm_presence");
        // Building the screen with the captured intent gives it the same EXTRA_MODULE the menu
        // sent, which the restart check compares later.
        SFTicketMasterActivity tickets = Robolectric.buildActivity(SFTicketMasterActivity.class, presence).setup().get();
        assertEquals("Signed in (stand-in)\n", textOf(tickets.findViewById(R.id.presenceSDKView)));
        View logout = tickets.findViewById(R.id.logout);
        assertEquals(View.VISIBLE, logout.getVisibility());

        logout.performClick();
        // getLatestDialog returns the dialog shown most recently, so it must be the logout
        // confirmation the click just opened.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(textOf(ask.getWindow().getDecorView()).contains("Do you want to logout of Ticketmaster?"));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the confirm button, so the logout and finish are complete before
        // they are checked.
        ShadowLooper.idleMainLooper();
        assertFalse(PresenceSDK.getPresenceSDK(app).isLoggedIn());
        assertTrue(tickets.isFinishing());
        // A restart is proven by the finishing screen having started another one of its own class
        // with the same EXTRA_MODULE.
        assertEquals(presence.getStringExtra("EXTRA_MODULE"), startedScreen(tickets, SFTicketMasterActivity.class).getStringExtra("EXTRA_MODULE"));

        // discovery starts the SDK view once the module's key is configured, and logs out the same way
        Intent discovering = fromMenu("tm_discovery");
        SFTMDiscoveryActivity discovery = Robolectric.buildActivity(SFTMDiscoveryActivity.class, discovering).setup().get();
        assertEquals("Signed in (stand-in)\n", textOf(discovery.findViewById(R.id.presenceSDKView)));
        discovery.findViewById(R.id.logout).performClick();
        ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(textOf(ask.getWindow().getDecorView()).contains("Do you want to logout of Ticketmaster?"));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(PresenceSDK.getPresenceSDK(app).isLoggedIn());
        assertTrue(discovery.isFinishing());
        assertEquals(discovering.getStringExtra("EXTRA_MODULE"), startedScreen(discovery, SFTMDiscoveryActivity.class).getStringExtra("EXTRA_MODULE"));
    }

    @Test
    public void experienceModulesLaunchTheSdkAndATeamPassOpensItsPage() throws Exception {
        Backend.logIn("alex", "alex123");
        fromMenu("experience_sdk");
        // The launch text doubles as the failure message. The colour pattern accepts any six
        // uppercase hex digits, so only the action bar colour may vary.
        assertTrue(ExperienceSDK.getLastLaunch(), ExperienceSDK.getLastLaunch().matches("Open FanHub\nsubdomain=local,"
                + " developerId=local-app-id, domain=local-app, clientId=local-source, apiKey=local-api-key, actionBarTitleColor=#ffffff,"
                + " actionBarColor=#[0-9A-F]{6}\nname=Alex Rivera, email=alex@example.com\nssoSigningKey=local-signing-key"));

        // A second user tapping the same module is expected to get the team pass page, so that
        // intent is built as SFExperienceTeamPassActivity.
        Backend.logIn("sam", "sam123");
        Intent pass = fromMenu("experience_sdk");
        WebView page = Robolectric.buildActivity(SFExperienceTeamPassActivity.class, pass).setup().get().findViewById(R.id.webView);
        assertEquals(app.getString(R.string.base_url) + "img/gameday_ad.png", shadowOf(page).getLastLoadedUrl());
        // The return value is not checked here. The assertion below checks that the SDK was
        // launched for TeamPass with the last path segment of the link.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://fanapp.example/pass/season-2024");
        assertTrue(ExperienceSDK.getLastLaunch(), ExperienceSDK.getLastLaunch().startsWith("Open TeamPass season-2024\nsubdomain=local,"));

        // a link to the site's root opens as a page, and an untrusted certificate is refused
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://fanapp.example/"));
        assertEquals("https://fanapp.example/", shadowOf(page).getLastLoadedUrl());
        // A one-element array because the anonymous handler can only capture effectively final
        // locals, but it may still change an element.
        boolean[] cancelled = {false};
        // Only cancel is overridden, so the test passes only if the client calls cancel for an
        // untrusted certificate error.
        shadowOf(page).getWebViewClient().onReceivedSslError(page, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("fanapp.example", "unknown", new Date(), new Date()), "https://fanapp.example/"));
        assertTrue(cancelled[0]);
    }

    @Test
    public void theGamedayLinkShowsItsUrlAsAQRCodeAndTheScannerOpensWhatItReads() throws Exception {
        Backend.logIn("sam", "sam123");
        Intent qr = fromMenu("external_link");
        ImageView code = Robolectric.buildActivity(SFQRCodeActivity.class, qr).setup().get().findViewById(R.id.qrCodeImageView);
        Bitmap bitmap = ((BitmapDrawable) code.getDrawable()).getBitmap();
        // One ARGB int per pixel, width times height entries, in the layout RGBLuminanceSource
        // expects.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The image is decoded with ZXing instead of being compared pixel by pixel, so any
        // rendering that encodes the same text passes.
        Result read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))));
        assertEquals(app.getString(R.string.base_url) + "img/gameday_ad.png", read.getText());

        // refused once, the camera is asked for again with its reason
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        fromMenu("qr_reader");
        // With the rationale flag set and the camera not yet granted, the tap requests permissions
        // from the home screen with request code 34 instead of opening the scanner.
        assertEquals(34, shadowOf(main).getLastRequestedPermission().requestCode);
        // Both permissions are granted, so the second tap below returns an intent for the scanner
        // itself.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SFQRScannerActivity scanner = Robolectric.buildActivity(SFQRScannerActivity.class, fromMenu("qr_reader")).setup().get();
        // the camera is a device: its decoded result is fed to the scanner's callback
        Field callback = SFQRScannerActivity.class.getDeclaredField("mBarcodeCallback");
        callback.setAccessible(true);
        ((BarcodeCallback) callback.get(scanner)).barcodeResult(new BarcodeResult(read, null));
        // The scanner opens the text it read in SFWebActivity through EXTRA_WEB_URL and then
        // finishes.
        assertEquals(read.getText(), startedScreen(scanner, SFWebActivity.class).getStringExtra("EXTRA_WEB_URL"));
        assertTrue(scanner.isFinishing());
    }

    /** Opens the home screen's menu and taps the module of that name; returns what it started. */
    private Intent fromMenu(String moduleName) {
        // A fresh home screen on every call, so no menu state carries over from an earlier tap.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.menuView).performClick();
        // Lets the menu fragment's dialog show before its grid is looked up.
        ShadowLooper.idleMainLooper();
        SFMenuFragment menu = (SFMenuFragment) main.getSupportFragmentManager().findFragmentByTag(SFMenuFragment.TAG);
        GridView grid = menu.getDialog().findViewById(R.id.menuGridView);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((SFModule) grid.getAdapter().getItem(i)).getModuleName().equals(moduleName)) {
                // Clears earlier starts so the value returned below is the activity started by
                // this tap. It is null if the tap starts nothing.
                shadowOf(main).clearNextStartedActivities();
                // Clicks with the item's own view, its position and the position as id, the way
                // the grid would report a user tap.
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                return shadowOf(main).getNextStartedActivity();
            }
        }
        // Fails the test when no module of that name is in the menu for the logged-in user.
        throw new AssertionError("no " + moduleName + " in the menu");
    }
}
