/*
 * Declares what a platform SDK integration must provide so the game's Android activity can drive
 * it. It covers one-time setup with the host activity, string-parameter actions triggered by game
 * events, and activity lifecycle and result callbacks relayed unchanged. SDKManager calls these
 * methods, choosing each action from the event's name.
 */
package com.cylatra.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

public interface ISDKAdapter {


	/**
	 * SDKManager.init calls this once and only prints any exception it throws, so later calls may
	 * reach a partly initialised adapter.
	 */
	public void initSDK(Activity act);

	public String getSDKAdapterName();


	/**
	 * Each String param here and below is the full JSON event text from SDKManager.doGameEvent,
	 * eventName field included.
	 */
	public void doSDKLogin(String param);

	public void doSDKLogout();

	public void doSDKSwitch();

	public void doSDKSubmitInfo(String param);

	public void doSDKPay(String param);

	/**
	 * Called when the user presses the back key.
	 */
	public void onBackPressed();



	public void onStart();

	public void onPause();

	public void onResume();

	public void onStop();

	public void onRestart();

	public void onDestroy();

	public void onNewIntent(Intent intent);

	public void onActivityResult(int requestCode, int resultCode, Intent data);

	public void onConfigurationChanged(Configuration newConfig);

	public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults);


    public void doSDKInvite(String param);
    public void doSDKShared(String param);

	public void doSDKSetLanguage(String param);

	public void doSDKQueryGoodsPrice(String param);
	public void doSDKPayGoogleSuccess(String param);
	public void doSDKPayGoogleFailed(String param);

	public void doSDKShowElvaOP(String param);
	public void doSDKBinding(String param);
	public void doSDKUnbind(String param);
	public void doSDKSetPushTag(String param);
	public void doSDKGetPushSdkConf(String param);
}
