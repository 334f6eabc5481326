/*
 * Covers startup, routing of game events, key and lifecycle handling, ObbConfig's per-package
 * values, and small helpers. The tests that need the app start it themselves through the host with
 * the unpaid store. The ObbConfig and helper tests work on objects alone, with no activity.
 */
package com.cylatra.sail3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;

import com.ObbConfig;
import com.android.vending.billing.PlayStoreBillingService;
import com.cylatra.flurry.R;
import com.cylatra.inapppurchase.IabException;
import com.cylatra.sdk.SDKManager;
import com.cylatra.util.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends HostedTest {

    @Test
    public void startHandsTheAdapterToSdkManagerAndStartsEverySdk() throws Exception {
        host.start(true, new PlayStoreBillingService());
        // The adapter is chosen at start; with the Play Store installed its name is google.
        assertEquals("google", SDKManager.getInstance().getSDKAdapterName());
        assertLogged("Google IAP", "Setup finished.");
        assertLogged("FacebookAdapter", "Facebook init");
        assertLogged("ELvaChatServiceSdk", "init YOUR_AIHELP_APP_ID at YOUR_AIHELP_DOMAIN");
        assertLogged("Adjust", "started with app token YOUR_ADJUST_APP_TOKEN in production");
        assertLogged("FlurryAgent", "started with key YOUR_FLURRY_API_KEY");
        // With no SetLanguage sent the language is ar, and with no player collected the name is
        // empty and the server is -1.
        host.send("{\"eventName\":\"ShowElvaOP\"}");
        assertLogged("ELvaChatServiceSdk", "open operation 1 of Sail 3D in ar for  (, server -1)");

        // ObbConfig was filled during start from the app's package; only a prefix of the key is
        // compared.
        ObbConfig obb = ObbConfig.getInstance();
        assertTrue(obb.getBASE64_PUBLIC_KEY().startsWith("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAngOB"));
        assertEquals(10, obb.getVersionCode());
        assertEquals(275822876L, (long) obb.getGetFileSize());
    }

    @Test
    public void gameEventsReachTheAdapterAndBadOnesAreDropped() throws Exception {
        host.start(true, new PlayStoreBillingService());
        // Each of these is dropped without a callback: text that is not JSON, a missing eventName,
        // an unknown name, and a name in the wrong case.
        host.send("not json");
        host.send("{\"platform\":\"facebook\"}");
        host.send("{\"eventName\":\"NoSuchEvent\",\"platform\":\"facebook\"}");
        host.send("{\"eventName\":\"unbind\",\"platform\":\"facebook\"}");
        assertTrue(host.payloads.isEmpty());

        host.send("{\"eventName\":\"Unbind\",\"platform\":\"facebook\"}");
        assertEquals("UnbindResult", last().getString("callBackHandle"));
        // The onBackPressed game event finishes the activity, just as the back key does.
        host.send("{\"eventName\":\"onBackPressed\"}");
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void backKeyClosesTheActivityAndDestroyEndsBilling() throws Exception {
        host.start(true, new PlayStoreBillingService());
        // A key other than back is not handled and leaves the activity running.
        assertFalse(host.activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertFalse(host.activity.isFinishing());
        assertTrue(host.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(host.activity.isFinishing());

        // After destroy, a Pay event is still answered with an error payload and does not throw.
        host.controller.pause().stop().destroy();
        host.send("{\"eventName\":\"Pay\",\"productID\":\"gold_100\"}");
        assertEquals("mHelper == null", last().getString("errMsg"));
    }

    @Test
    public void obbConfigKeepsEarlierValuesForAPackageItDoesNotKnow() {
        // The instance was reset before this test, so an unknown package on first use leaves an
        // empty key and zeros.
        ObbConfig obb = ObbConfig.getInstance();
        obb.setObbConfig(activityOf("com.example.unknown"));
        assertEquals("", obb.getBASE64_PUBLIC_KEY());
        assertEquals(0, obb.getVersionCode());
        assertEquals(0L, (long) obb.getGetFileSize());

        obb.setObbConfig(activityOf("com.cylatra.sea3d.gp"));
        // An unknown package after a known one keeps the known package's values: 23 and 292941827.
        obb.setObbConfig(activityOf("com.example.unknown"));
        assertEquals(23, obb.getVersionCode());
        assertEquals(292941827L, (long) obb.getGetFileSize());
    }

    @Test
    public void helpers() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Utils.md5("abc"));
        assertEquals("", Utils.md5(""));
        assertEquals("Sail 3D", Utils.getString(RuntimeEnvironment.getApplication(), R.string.app_name));
        assertEquals(7, new IabException(7, "Item already owned").getResult().getResponse());
    }

    private static Activity activityOf(final String packageName) {
        // An activity that is never launched and overrides only getPackageName, so setObbConfig
        // can be given any package name.
        return new Activity() {
            @Override
            public String getPackageName() {
                return packageName;
            }
        };
    }
}
