/*
 * Stand-in for the Facebook SDK's AppEventsLogger; this project logs no app events through it.
 */
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }
}
