/*
 * Holds a lazily created single instance whose init starts the Flurry analytics agent for the
 * given application and key, with SDK logging turned on.
 */
package com.cylatra.flurry;

import android.app.Application;

import com.flurry.android.FlurryAgent;

public class FlurrySDK {

    private static FlurrySDK instance;

    public static FlurrySDK getInstance(){
        if(null == instance){
            instance = new FlurrySDK();
        }
        return instance;
    }

    private FlurrySDK(){
    }

    public void init(Application app, String flurryKey) {
        // Configure Flurry.
        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .build(app, flurryKey);

    }

}
