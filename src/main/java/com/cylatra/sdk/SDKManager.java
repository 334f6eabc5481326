/*
 * Routes game-side requests to a single platform SDK adapter and relays Android activity callbacks
 * to it. init stores the activity and adapter and starts the SDK. After that, doGameEvent reads a
 * JSON event's name and calls the matching adapter method, while the lifecycle, result, permission
 * and key methods forward directly. Everything goes through one shared instance obtained from
 * getInstance.
 */
package com.cylatra.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;

import com.cylatra.sail3d.TMainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKManager {

	static SDKManager instance = null;

	/**
	 * Creates the instance lazily on first call, without synchronization, and returns that same
	 * object afterwards.
	 */
	public static SDKManager getInstance() {

		if (instance == null) {
			instance = new SDKManager();
		}
		return instance;
	}

	private String CALLBACKHANDLE = "callBackHandle";

	private ISDKAdapter mSDKAdapter = null;

	private Activity mMainAct = null;
	private String TAG = "SDKManager";

	/**
	 * Must run before getSDKAdapterName or doGameEvent, which use the adapter without a null
	 * check; the lifecycle methods just do nothing until then.
	 */
	public void init(TMainActivity act, ISDKAdapter sdk) {
		mMainAct = act;
		mSDKAdapter = sdk;
		try {
			// Failures during SDK startup are printed and swallowed, so the adapter stays assigned
			// even if its setup failed.
			mSDKAdapter.initSDK(act);

		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	public String getSDKAdapterName() {

       return mSDKAdapter.getSDKAdapterName();
	}

	/**
	 * Dispatches a game event, identified by its "eventName" field, to the SDK adapter.
	 */
	public void doGameEvent(String param) {

		// Only JSONException is caught, covering malformed text or a missing eventName; exceptions
		// from the adapter propagate to the caller. Names that match no branch are silently
		// ignored.
		try {
			JSONObject obj = new JSONObject(param);
			String eventName = obj.getString("eventName");

			// The comparison is exact and case-sensitive, so "login" would match nothing.
			if (eventName.equals("Login")) {
				mSDKAdapter.doSDKLogin(param);
			} else if (eventName.equals("doSDKLogout")) {
				mSDKAdapter.doSDKLogout();
			} else if (eventName.equals("SwitchAccount")) {
				mSDKAdapter.doSDKSwitch();
			} else if (eventName.equals("CollectGamer")) {
				mSDKAdapter.doSDKSubmitInfo(param);
			} else if (eventName.equals("Pay")) {
				mSDKAdapter.doSDKPay(param);
			} else if (eventName.equals("onBackPressed")) {
				mSDKAdapter.onBackPressed();
			} else if (eventName.equals("getPushInfo") || eventName.equals("setTags")) {
				// these events are ignored
			} else if (eventName.equals("SetLanguage")) {
                mSDKAdapter.doSDKSetLanguage(param);
			} else if (eventName.equals("Invite")) {
                mSDKAdapter.doSDKInvite(param);
			} else if (eventName.equals("Shared")) {
                mSDKAdapter.doSDKShared(param);
			} else if (eventName.equals("QueryChargeGoodPrice")) {
                mSDKAdapter.doSDKQueryGoodsPrice(param);
			} else if (eventName.equals("PayGoogleSuccess")) {
				mSDKAdapter.doSDKPayGoogleSuccess(param);
			} else if (eventName.equals("PayGoogleFailed")) {
				mSDKAdapter.doSDKPayGoogleFailed(param);
			} else if (eventName.equals("ShowElvaOP")) {
				mSDKAdapter.doSDKShowElvaOP(param);
			} else if (eventName.equals("UpdateS") ||eventName.equals("UpdateF") ||
			 		   eventName.equals("RegisterS") ||eventName.equals("RegisterF") ||
					   eventName.equals("GuideEnd")  ||eventName.equals("Guide2") ||
					   eventName.equals("Guide1")    ||  eventName.equals("Start") ||
					   eventName.equals("LevelUp")   ||   eventName.equals("Register") ||
					   eventName.equals("LoginRole") ||   eventName.equals("FirstRecruit") ||
					   eventName.equals("GetACaptain") || eventName.equals("GetSCaptain") ||
					   eventName.equals("MakeBlueShip")||  eventName.equals("MakePurpleShip") ||
					   eventName.equals("SecRecruit")) {
				mSDKAdapter.doSDKSubmitInfo(param);
			} else if (eventName.equals("Binding")) {
				mSDKAdapter.doSDKBinding(param);
			} else if (eventName.equals("Unbind")) {
				mSDKAdapter.doSDKUnbind(param);
			} else if (eventName.equals("SetPushTag")) {
				mSDKAdapter.doSDKSetPushTag(param);
			} else if (eventName.equals("GetPushSdkConf")) {
				mSDKAdapter.doSDKGetPushSdkConf(param);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public void onStart() {
		// Lifecycle calls arriving before init are skipped by this guard instead of failing.
		if (mSDKAdapter != null) {
			mSDKAdapter.onStart();
		}
	}

	public void onPause() {
		if (mSDKAdapter != null) {
			mSDKAdapter.onPause();
		}
	}

	public void onResume() {
		if (mSDKAdapter != null) {
			mSDKAdapter.onResume();
		}
	}

	public void onStop() {
		if (mSDKAdapter != null) {
			mSDKAdapter.onStop();
		}
	}

	public void onRestart() {
		if (mSDKAdapter != null) {
			mSDKAdapter.onRestart();
		}
	}

	public void onDestroy() {
		if (mSDKAdapter != null) {
			mSDKAdapter.onDestroy();
		}
	}

	public void onNewIntent(Intent intent) {
		if (mSDKAdapter != null) {
			mSDKAdapter.onNewIntent(intent);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (mSDKAdapter != null) {
			mSDKAdapter.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {

		if (mSDKAdapter != null) {
			mSDKAdapter.onConfigurationChanged(newConfig);
		}
	}

    public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults){
		
		if(mSDKAdapter!=null)
		{
			mSDKAdapter.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Returns true for the back key to mark it consumed, even with no adapter set. Every other key
	 * returns false, so the activity's default handling still applies.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: { // 返回键
			if (mSDKAdapter != null)
				mSDKAdapter.onBackPressed();

		}
			return true;
		default:
		}

		return false;
	}
}
