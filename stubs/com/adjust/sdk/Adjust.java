/*
 * Stand-in for the Adjust SDK, an attribution service that can't be reached here: it logs each
 * tracked event instead of sending it, and drops events tracked before onCreate.
 */
package com.adjust.sdk;

import android.util.Log;

public class Adjust {
    static final String TAG = "Adjust";
    private static AdjustConfig config;

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        Log.i(TAG, "started with app token " + config.appToken + " in " + config.environment);
    }

    public static void trackEvent(AdjustEvent event) {
        if (config == null) {
            Log.w(TAG, "not started: event " + event.eventToken + " dropped");
            return;
        }
        Log.i(TAG, "event " + event.eventToken + " callback parameters " + event.callbackParameters);
    }
}
