package com.cylatra.sail3d;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.android.vending.billing.PlayStoreBillingService;
import com.cylatra.LoginEvent;
import com.cylatra.inapppurchase.InAppEvent;
import com.cylatra.inapppurchase.PurchaseEvent;
import com.cylatra.sdk.SDKManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The start example: plays the host's and the game's part around TMainActivity.
 * mvn test -Dtest=GameHost -Devents=stubs/events.txt
 * The tests start the app through it too.
 */
@RunWith(RobolectricTestRunner.class)
public class GameHost {
    /** Every payload posted back to the game, in order. */
    public final List<String> payloads = new ArrayList<>();
    /**
     * Kept so tests can drive the lifecycle themselves, for example pause, stop and destroy.
     */
    public ActivityController<TMainActivity> controller;
    public TMainActivity activity;

    @Test
    public void run() throws IOException {
        // Sends the app's Log output to the console, while ShadowLog still records it for the
        // assertLogged checks in tests.
        ShadowLog.stream = System.out;
        PlayStoreBillingService store = new PlayStoreBillingService();
        for (String line : Files.readAllLines(Paths.get("stubs/products.txt"))) {
            // The limit of 2 splits only at the first run of spaces, so a price that contains
            // spaces stays whole; a line with no space yields one part and is skipped.
            String[] product = line.trim().split("\\s+", 2);
            if (product.length == 2) store.catalogue.put(product[0], product[1]);
        }
        start(true, store);
        // The events system property must name a file; the command in the class comment passes it
        // with -Devents.
        for (String event : Files.readAllLines(Paths.get(System.getProperty("events")))) {
            if (!event.isBlank()) send(event);
        }
    }

    /**
     * Installs Play services, and the Play Store when asked; binds store (when given) for the
     * billing intent; launches TMainActivity and listens to the game's callbacks.
     */
    public TMainActivity start(boolean playStore, PlayStoreBillingService store) {
        Application app = RuntimeEnvironment.getApplication();
        // Play services is always registered; the Play Store entry is optional, so a test can
        // start the app without it.
        install("com.google.android.gms");
        if (playStore) install("com.android.vending");
        if (store != null) {
            // Robolectric hands back the store binder only for an intent equal to this one, so
            // both the action and the package must match what the billing code binds with.
            Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                    new ComponentName("com.android.vending", "InAppBillingService"), store);
        }
        // Subscribes before the activity is built, so callbacks posted during launch are caught;
        // EventBus refuses to register the same instance twice, so call start once per host unless
        // it has been unregistered.
        EventBus.getDefault().register(this);
        controller = Robolectric.buildActivity(TMainActivity.class).setup();
        activity = controller.get();
        settle();
        return activity;
    }

    public void send(String event) {
        SDKManager.getInstance().doGameEvent(event);
        settle();
    }

    /** Runs the UI thread until it and the billing worker threads have nothing left to do. */
    public static void settle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // idle runs what is queued now. The short sleep lets IabHelper threads post their answers.
        // The loop ends only when no such thread is alive and the main looper is idle, so a worker
        // that never ends keeps it spinning.
        do {
            main.idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (billingWorkerRunning() || !main.isIdle());
    }

    private static boolean billingWorkerRunning() {
        // Billing workers are recognised only by the thread name IabHelper.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("IabHelper") && thread.isAlive()) return true;
        }
        return false;
    }

    private static void install(String packageName) {
        // A bare PackageInfo is enough for the package manager to report the package as installed.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Subscribe
    public void onLoginEvent(LoginEvent event) {
        received(event.getLoginInfo());
    }

    @Subscribe
    public void onPurchaseEvent(PurchaseEvent event) {
        received(event.getPurchaseInfo());
    }

    @Subscribe
    public void onInAppEvent(InAppEvent event) {
        received(event.getInAppEventInfo());
    }

    private void received(String payload) {
        // Every callback is printed as well as recorded, so a run from the command line shows what
        // the game would receive.
        System.out.println("callback: " + payload);
        payloads.add(payload);
    }
}
