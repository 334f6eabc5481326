/*
 * Stand-in for the Facebook SDK's LoginManager. The login screen is started for a result under
 * LOGIN_REQUEST_CODE; a successful answer carries EXTRA_TOKEN and EXTRA_USER_ID (no token: no
 * access token). See CallbackManager for cancel and error answers.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_USER_ID = "userId";
    public static final int LOGIN_REQUEST_CODE = 64206;

    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.register(LOGIN_REQUEST_CODE, callback, new CallbackManager.SuccessReader<LoginResult>() {
            @Override
            public LoginResult read(Intent data) {
                return new LoginResult(data == null || !data.hasExtra(EXTRA_TOKEN) ? null
                        : new AccessToken(data.getStringExtra(EXTRA_TOKEN), data.getStringExtra(EXTRA_USER_ID)));
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN).putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    /** No session is kept here, so there is nothing to forget. */
    public void logOut() {
        Log.i("LoginManager", "logged out");
    }
}
