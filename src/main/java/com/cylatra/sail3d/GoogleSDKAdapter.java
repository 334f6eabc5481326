/*
 * Sends the game's SDK events and the activity's lifecycle calls to the billing, sign-in, sharing,
 * support and analytics singletons. Each event method parses its JSON param with parse and reads
 * only the keys it needs. initSDK must run first: it stores the activity that onBackPressed and
 * onStart use, and it initializes the singletons the other methods call. Activity results are
 * offered to billing first, then split between Google sign-in and Facebook.
 */
package com.cylatra.sail3d;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.cylatra.adjust.AdjustSDK;
import com.cylatra.aihelp.AIHelpSDK;
import com.cylatra.facebook.FacebookAdapter;
import com.cylatra.flurry.FlurrySDK;
import com.cylatra.flurry.R;
import com.cylatra.googlelogin.GoogleLogin;
import com.cylatra.inapppurchase.IAPManager;
import com.cylatra.sdk.ISDKAdapter;
import com.cylatra.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The Google Play build's adapter: billing, Google and Facebook sign-in and sharing, AIHelp,
 * Adjust and Flurry. Each param is the whole event JSON.
 */
public class GoogleSDKAdapter implements ISDKAdapter {

    /**
     * Account ids and keys of the services. Replace the placeholders with the real ones.
     */
    private static final String AIHELP_APP_ID = "YOUR_AIHELP_APP_ID";
    private static final String AIHELP_APP_KEY = "YOUR_AIHELP_APP_KEY";
    private static final String AIHELP_DOMAIN = "YOUR_AIHELP_DOMAIN";
    private static final String ADJUST_APP_TOKEN = "YOUR_ADJUST_APP_TOKEN";
    private static final String FLURRY_KEY = "YOUR_FLURRY_API_KEY";

    /**
     * Null until initSDK runs. onBackPressed and onStart depend on it.
     */
    private Activity mActivity;

    @Override
    public void initSDK(Activity act) {
        mActivity = act;
        // Billing is initialized before the sign-in, support and analytics services. Adjust and
        // Flurry receive the Application instead of the activity.
        IAPManager.getInstance().init(act);
        GoogleLogin.getInstance().init(act);
        FacebookAdapter.getInstance().init(act);
        AIHelpSDK.getInstance().init(act, AIHELP_APP_ID, AIHELP_APP_KEY, AIHELP_DOMAIN, Utils.getString(act, R.string.app_name));
        // Adjust is started in its "production" environment.
        AdjustSDK.getInstance().init(act.getApplication(), ADJUST_APP_TOKEN, "production");
        FlurrySDK.getInstance().init(act.getApplication(), FLURRY_KEY);
    }

    @Override
    public String getSDKAdapterName() {
        return "google";
    }

    /**
     * Owned purchases not yet consumed are reported once the player is in.
     */
    @Override
    public void doSDKLogin(String param) {
        // The login param is ignored. Only an inventory query runs here.
        IAPManager.getInstance().doQueryInventoryAsync();
    }

    @Override
    public void doSDKLogout() {
    }

    @Override
    public void doSDKSwitch() {
    }

    /**
     * CollectGamer gives AIHelp the player's identity; any event with an Adjust event "token"
     * is tracked, with "key" and "value" as its callback parameter.
     */
    @Override
    public void doSDKSubmitInfo(String param) {
        JSONObject obj = parse(param);
        // optString returns "" when eventName is absent, so the comparison never sees null.
        if (obj.optString("eventName").equals("CollectGamer")) {
            AIHelpSDK.getInstance().setUserParams(obj);
        }
        String token = obj.optString("token");
        // A missing token reads as "", so the event is not tracked. The CollectGamer check and
        // tracking are independent, so one event can do both.
        if (!token.isEmpty()) {
            AdjustSDK.getInstance().trackEvent(token, obj.optString("key"), obj.optString("value"));
        }
    }

    @Override
    public void doSDKPay(String param) {
        JSONObject obj = parse(param);
        // The whole event JSON goes along as well as the product and payload.
        IAPManager.getInstance().payPurchase(obj.optString("productID"), obj.optString("payload"), param);
    }

    @Override
    public void onBackPressed() {
        // The activity is finished directly. No other handler is asked first.
        mActivity.finish();
    }

    @Override
    public void onStart() {
        GoogleLogin.getInstance().onStart(mActivity);
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onDestroy() {
        IAPManager.getInstance().onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    /**
     * Billing takes its own purchase result; the sign-in request code goes to Google, every other
     * result to Facebook.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Billing claims only the result of its own purchase. Anything it returns false for falls
        // through to sign-in or Facebook.
        if (IAPManager.getInstance().onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        // Every result that is neither billing's nor sign-in's goes to Facebook, whatever its
        // request code.
        if (requestCode == GoogleLogin.RC_SIGN_IN) {
            GoogleLogin.getInstance().onActivityResult(requestCode, resultCode, data);
        } else {
            FacebookAdapter.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void doSDKInvite(String param) {
    }

    @Override
    public void doSDKShared(String param) {
        FacebookAdapter.getInstance().shareLink(parse(param).optString("url"));
    }

    @Override
    public void doSDKSetLanguage(String param) {
        AIHelpSDK.getInstance().setLanguage(parse(param).optString("language"));
    }

    @Override
    public void doSDKQueryGoodsPrice(String param) {
        // A missing productIDs array gives null. The loop guard then adds nothing, and an empty
        // list is still passed on.
        JSONArray skus = parse(param).optJSONArray("productIDs");
        List<String> list = new ArrayList<String>();
        for (int i = 0; skus != null && i < skus.length(); i++) {
            list.add(skus.optString(i));
        }
        IAPManager.getInstance().queryGoodsPrice(list);
    }

    /**
     * The game sends back the itemType, jsonstr and signature of the PayResult it accepts.
     */
    @Override
    public void doSDKPayGoogleSuccess(String param) {
        JSONObject obj = parse(param);
        IAPManager.getInstance().payGoogleSuccess(obj.optString("itemType"), obj.optString("jsonstr"), obj.optString("signature"));
    }

    @Override
    public void doSDKPayGoogleFailed(String param) {
        // The whole failure event JSON goes to IAPManager unchanged.
        IAPManager.getInstance().payErrorInfo(param);
    }

    @Override
    public void doSDKShowElvaOP(String param) {
        AIHelpSDK.getInstance().showElvaOP(parse(param));
    }

    @Override
    public void doSDKBinding(String param) {
        String platform = parse(param).optString("platform");
        // A platform other than "google" or "facebook", or a missing one, does nothing.
        if (platform.equals("google")) {
            GoogleLogin.getInstance().login();
        } else if (platform.equals("facebook")) {
            FacebookAdapter.getInstance().login();
        }
    }

    @Override
    public void doSDKUnbind(String param) {
        String platform = parse(param).optString("platform");
        // The choice of platform follows the same rule as doSDKBinding.
        if (platform.equals("google")) {
            GoogleLogin.getInstance().logout();
        } else if (platform.equals("facebook")) {
            FacebookAdapter.getInstance().logout();
        }
    }

    @Override
    public void doSDKSetPushTag(String param) {
    }

    @Override
    public void doSDKGetPushSdkConf(String param) {
    }

    /**
     * SDKManager has parsed param already; a bad one reads as an empty object.
     */
    private static JSONObject parse(String param) {
        try {
            // On a bad param every optString below answers "" and optJSONArray answers null. No
            // event method ever sees an exception.
            return new JSONObject(param);
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }
}
