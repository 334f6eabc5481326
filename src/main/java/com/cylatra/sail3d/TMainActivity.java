/*
 * Hosts the game and hands its lifecycle to SDKManager, which receives a GoogleSDKAdapter in
 * onCreate. Each override first calls the platform's own method, then forwards the same arguments.
 * The activity also acts as the listener for the store's purchases-updated broadcast and passes it
 * on to IAPManager.
 */
package com.cylatra.sail3d;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.ObbConfig;
import com.cylatra.inapppurchase.IAPManager;
import com.cylatra.inapppurchase.IabBroadcastReceiver;
import com.cylatra.sdk.SDKManager;

/**
 * The game's activity: sets the expansion-file settings, starts the SDKs through SDKManager with
 * the Google adapter, and forwards every lifecycle call to it.
 */
public class TMainActivity extends Activity implements IabBroadcastReceiver.IabBroadcastListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The expansion-file settings are applied before SDKManager starts any SDK.
        ObbConfig.getInstance().setObbConfig(this);
        // Every onCreate gives SDKManager a new adapter instance.
        SDKManager.getInstance().init(this, new GoogleSDKAdapter());
    }

    @Override
    public void receivedBroadcast() {
        // The broadcast carries no data. IAPManager decides what to query.
        IAPManager.getInstance().receivedIAPBroadcast();
    }

    @Override
    protected void onStart() {
        super.onStart();
        SDKManager.getInstance().onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKManager.getInstance().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKManager.getInstance().onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKManager.getInstance().onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKManager.getInstance().onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SDKManager.getInstance().onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKManager.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result reaches the adapter, which offers it to billing before sign-in and Facebook.
        SDKManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SDKManager.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SDKManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super.onKeyDown is not called, so the Activity's default key handling is skipped.
        // SDKManager's return value alone reports whether the key was consumed.
        return SDKManager.getInstance().onKeyDown(keyCode, event);
    }
}
