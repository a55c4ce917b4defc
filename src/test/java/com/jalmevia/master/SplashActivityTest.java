/*
 * Checks that launching the splash screen stores the bundled config's network, with its modules,
 * as the current network, sets the app type to 1, and then starts MainActivity and finishes.
 */
package com.jalmevia.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jalmevia.master.models.SFNetwork;
import com.jalmevia.master.util.SFPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void launchStoresTheBundledNetworkAndOpensMain() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // The expected nid is read from the same bundled config the splash screen loads, so the
        // test follows whatever config ships with the app.
        String bundledNid = new JSONObject(SplashActivity.loadConfigFromJSON(splash)).getString("nid");
        SFNetwork network = SFPreferences.getCurrentNetwork(splash);
        assertEquals(bundledNid, network.getNid());
        assertTrue(network.getNetworkInfo().getModules().size() > 0);
        assertEquals(1, SFPreferences.getAppType(splash));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
