/*
 * Drives Facebook login and link sharing through one lazily created instance, and reports login,
 * share and logout outcomes as JSON strings wrapped in a LoginEvent on the default EventBus. init
 * has to run first: it keeps the activity, creates the CallbackManager that both the login and
 * share callbacks register with, and builds the share dialog. login and shareLink start SDK flows
 * from that activity. Their results come back to the host activity, which must forward them to
 * onActivityResult. Each message names a callBackHandle of BindingResult, ShareResult or
 * UnbindResult and sets result to 1 on success or 0 otherwise.
 */
package com.cylatra.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.cylatra.LoginEvent;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class FacebookAdapter {

    private static FacebookAdapter instance;
    /**
     * Shared by the login and share callbacks; it stays null until init runs, so onActivityResult
     * must not be called before init.
     */
    private CallbackManager callbackManager = null;
    private ShareDialog shareDialog = null;
    private AppEventsLogger logger = null;
    public Activity mainActivity = null;

    /**
     * Creates the instance on the first call and returns the same one afterwards, so the activity
     * and callbacks set by init are shared by every caller.
     */
    public static FacebookAdapter getInstance() {
        if (instance == null) {
            instance = new FacebookAdapter();
        }
        return instance;
    }

    private FacebookAdapter() {
    }

    public void init(Activity ma) {
        Log.i("FacebookAdapter", "Facebook init");
        mainActivity = ma;

        callbackManager = CallbackManager.Factory.create();

        logger = AppEventsLogger.newLogger(mainActivity);

        // Login
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Ends the SDK session right away, so the token is only passed on through
                        // the event and is not kept as the current login.
                        LoginManager.getInstance().logOut();

                        Log.i("FacebookAdapter", "FacebookCallback:onSuccess");
                        AccessToken accessToken = loginResult.getAccessToken();
                        // When the result carries no token, nothing is posted, so listeners get no
                        // BindingResult in that case.
                        if (null != accessToken) {
                            String token = accessToken.getToken();
                            String userId = accessToken.getUserId();
                            Log.i("FacebookAdapter", "null != accessToken *** userId:" + userId);
                            // The JSON is built by concatenation: callBackHandle BindingResult,
                            // result 1, and token and userId as string values.
                            String msgContent = "{\"callBackHandle\": \"BindingResult\", \"platform\":\"facebook\", \"result\": 1, \"token\": \"" +
                                    token +
                                    "\",  \"userId\": \"" + userId + "\"}";
                            EventBus.getDefault().post(new LoginEvent(msgContent));
                        }
                    }

                    @Override
                    public void onCancel() {
                        Toast.makeText(mainActivity, "Cancle Login", Toast.LENGTH_LONG).show();
                        String msgContent = "{\"callBackHandle\": \"BindingResult\", \"platform\":\"facebook\", \"result\": 0, \"errMsg\": \"" +
                                " Cancle Login " +
                                "\"}";
                        EventBus.getDefault().post(new LoginEvent(msgContent));
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Toast.makeText(mainActivity, exception.getMessage(), Toast.LENGTH_LONG).show();

                        // JSONObject.quote adds the surrounding quotes and escapes the message, so
                        // a message of a"b becomes "a\"b", and a null message becomes an empty
                        // JSON string.
                        String msgContent = "{\"callBackHandle\": \"BindingResult\", \"platform\":\"facebook\", \"result\": 0, \"errMsg\": " +
                                JSONObject.quote(exception.getMessage()) +
                                "}";

                        EventBus.getDefault().post(new LoginEvent(msgContent));
                    }
                });

        // Share
        shareDialog = new ShareDialog(mainActivity);

        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                String msgContent = "{\"callBackHandle\": \"ShareResult\", \"platform\":\"facebook\", \"result\": 1}";
                EventBus.getDefault().post(new LoginEvent(msgContent));
            }

            @Override
            public void onCancel() {
                Toast.makeText(mainActivity, "Cancle Share", Toast.LENGTH_LONG).show();
                String msgContent = "{\"callBackHandle\": \"ShareResult\", \"platform\":\"facebook\", \"result\": 0, \"errMsg\": \"" +
                        " Cancle Share " +
                        "\"}";
                EventBus.getDefault().post(new LoginEvent(msgContent));
            }

            @Override
            public void onError(FacebookException exception) {
                Toast.makeText(mainActivity, exception.getMessage(), Toast.LENGTH_LONG).show();

                String msgContent = "{\"callBackHandle\": \"ShareResult\", \"platform\":\"facebook\", \"result\": 0, \"errMsg\": " +
                        JSONObject.quote(exception.getMessage()) +
                        "}";

                EventBus.getDefault().post(new LoginEvent(msgContent));
            }
        });
    }

    public void login() {
        // Asks only for the public_profile read permission; the outcome reaches the login callback
        // above through onActivityResult.
        LoginManager.getInstance().logInWithReadPermissions(mainActivity, Arrays.asList("public_profile"));
    }

    public void logout() {
        LoginManager.getInstance().logOut();

        // Posted as soon as logOut returns, with result 1; there is no failure message for logout.
        String msgContent = "{\"callBackHandle\": \"UnbindResult\", \"platform\":\"facebook\", \"result\": 1}";
        EventBus.getDefault().post(new LoginEvent(msgContent));
    }


    public void shareLink(String contentUrl) {
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(contentUrl))
                .build();

        // Opens the share UI from the stored activity for the link parsed from contentUrl.
        ShareDialog.show(mainActivity, content);
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands every activity result to the manager, which matches the request code to the login
        // or share flow it belongs to.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
