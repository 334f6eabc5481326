/*
 * Stand-in for the Flurry analytics agent, a service that can't be reached here: building it
 * starts the agent, which logs its key when logging is on.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {

    public static class Builder {
        private boolean logEnabled;

        public Builder withLogEnabled(boolean logEnabled) {
            this.logEnabled = logEnabled;
            return this;
        }

        public void build(Context context, String apiKey) {
            if (logEnabled) {
                Log.i("FlurryAgent", "started with key " + apiKey);
            }
        }
    }
}
