/*
 * Stand-in for the Facebook SDK's ShareDialog. The share screen is started for a result under
 * SHARE_REQUEST_CODE with the link in EXTRA_URL; see CallbackManager for how its answer is read.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    public static final String ACTION_SHARE = "com.facebook.SHARE";
    public static final String EXTRA_URL = "url";
    public static final int SHARE_REQUEST_CODE = 64207;

    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        callbackManager.register(SHARE_REQUEST_CODE, callback, new CallbackManager.SuccessReader<Sharer.Result>() {
            @Override
            public Sharer.Result read(Intent data) {
                return new Sharer.Result();
            }
        });
    }

    public static void show(Activity activity, ShareLinkContent content) {
        Intent intent = new Intent(ACTION_SHARE).putExtra(EXTRA_URL, String.valueOf(content.getContentUrl()));
        activity.startActivityForResult(intent, SHARE_REQUEST_CODE);
    }
}
