/*
 * Base class for the hosted tests. Before each test it resets the IAPManager and ObbConfig
 * singletons, so each launch begins from fresh state. After each test it unsubscribes the host
 * from the bus. Subclasses use the shared host to start the app, last to parse the newest callback
 * payload, and assertLogged to match one exact log line under a tag.
 */
package com.cylatra.sail3d;

import static org.junit.Assert.assertTrue;

import com.ObbConfig;
import com.cylatra.inapppurchase.IAPManager;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

/**
 * Each test starts the app through GameHost with the singletons that keep state between starts
 * made anew, as in a new process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostedTest {
    protected final GameHost host = new GameHost();

    @Before
    public void newProcess() throws Exception {
        // Clears each class's private static field named instance through reflection, so the next
        // getInstance builds a new object; a class without that field makes the test fail with
        // NoSuchFieldException.
        for (Class<?> singleton : new Class<?>[] {IAPManager.class, ObbConfig.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @After
    public void stopListening() {
        // The bus is process-wide, so without this a host from an earlier test would keep
        // receiving callbacks.
        EventBus.getDefault().unregister(host);
    }

    protected JSONObject last() throws JSONException {
        // Parses the newest payload; with no payload yet, get(-1) throws
        // IndexOutOfBoundsException.
        return new JSONObject(host.payloads.get(host.payloads.size() - 1));
    }

    protected static void assertLogged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(message)) return;
        }
        // Fails with every message logged under the tag, so a near miss in wording shows up in the
        // failure text.
        assertTrue(tag + " did not log: " + message + "; it logged " + ShadowLog.getLogsForTag(tag), false);
    }
}
