/*
 * Wraps the Adjust SDK behind a lazily created singleton. init builds an AdjustConfig and hands it
 * to Adjust.onCreate, and trackEvent then sends events by token.
 */
package com.cylatra.adjust;

import android.app.Application;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;

public class AdjustSDK {
    private static AdjustSDK instance ;
    private AdjustSDK() {

    }
    public static AdjustSDK getInstance(){
        if(instance==null) instance = new AdjustSDK();
        return instance;
    }

    public void init(Application context, String token, String environment){
        AdjustConfig config = new AdjustConfig(context, token, environment);
        Adjust.onCreate(config);
    }

    // the callback parameter is only attached when both key and value are given
    public void trackEvent(String token, String key, String value){
        AdjustEvent adjustEvent = new AdjustEvent(token);
        // Both key and value must be non-null because isEmpty is called on each. An empty string
        // for either skips the parameter, but the event is still sent.
        if(!(key.isEmpty()||value.isEmpty())) adjustEvent.addCallbackParameter(key,value);
        Adjust.trackEvent(adjustEvent);
    }
}
