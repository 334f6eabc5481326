/*
 * Runs in-app billing for one host activity through a single shared instance. init checks that the
 * Play Store package and Google Play services are present, builds an IabHelper with the key mapped
 * to the app's package name, and prepares the listeners that later callbacks reuse. Purchases,
 * owned items, prices and failures are reported as JSON strings posted on the default EventBus
 * inside PurchaseEvent objects; failures carry result 0. The flag mHasEndAllPay gates new
 * purchases: payPurchase and doQueryInventoryAsync clear it, and the failure, empty-inventory and
 * end-of-queue paths set it again. Owned purchases from an inventory query are reported one at a
 * time, the first at once and the rest queued until a consume finishes. The host calls init first,
 * forwards onActivityResult, and calls onDestroy to dispose the helper.
 */
package com.cylatra.inapppurchase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.cylatra.inapppurchase.IabHelper.IabAsyncInProgressException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class IAPManager {
    static final String TAG = "Google IAP";
    public static final int MSG_FROM_INAPP = 3000;

    /**
     * Created on the first getInstance call; nothing in this class resets it afterwards.
     */
    private static IAPManager instance;
    private Activity mainActivity;
    private IabHelper mHelper;


    /**
     * Set only by init; the purchase, query and consume paths check it before touching mHelper.
     */
    private boolean bCanBuyInApp = true;
    private boolean bGoogleServicesAvailable = true;
    /**
     * True while no purchase or delivery sequence is in flight; payPurchase refuses to start while
     * it is false.
     */
    private boolean mHasEndAllPay = true;
    private boolean bEnableDebugLogging = true;
    /**
     * Purchases from the last inventory query still waiting to be reported. nextProduct drains it
     * one per finished consume, and it is cleared before each new inventory result is processed.
     */
    private ArrayList<Purchase> m_hasNotSendPurchase;

    /**
     * Maps an application package name to the key passed to IabHelper; init looks it up by the
     * running package's name.
     */
    private static final HashMap<String, String> PUBLIC_KEYS_LIST = new HashMap<String, String>() {{
        put("com.cylatra.sea3d.gp", "YOUR_BASE64_LICENSE_PUBLIC_KEY");
    }};

    /**
     * Private so that getInstance is the only way to obtain the object.
     */
    private IAPManager() {
    }

    /**
     * Callback for the consume path taken when a listener is set; it receives the SKU details and
     * the consumed purchase on the UI thread.
     */
    public interface IReceivedInventoryListener {
        void onReceivedInventoryListener(final SkuDetails sku, final Purchase purchase);
    }

    private IReceivedInventoryListener mReceivedInventoryListener;

    public static IAPManager getInstance() {
        if (instance == null) {
            instance = new IAPManager();
        }
        return instance;
    }

    public static Handler mHandler;

    /**
     * If the Play Store or Play services is missing, this returns early, leaving mHelper null and
     * the listeners unset. payPurchase then reports the missing piece through payFailed.
     */
    public void init(final Activity ctx) {
        mainActivity = ctx;
        // Created before the availability checks so the queue exists even when billing is
        // unavailable.
        m_hasNotSendPurchase = new ArrayList<>();
        bGoogleServicesAvailable = isGooglePlayServiceAvailable(ctx);
        bCanBuyInApp = isPkgInstalled(ctx, "com.android.vending");
        if (!bCanBuyInApp || !bGoogleServicesAvailable) {
            return;
        }

        final String packageName = ctx.getPackageName();
        String pubkey = "";

        if (PUBLIC_KEYS_LIST.containsKey(packageName)) {
            pubkey = PUBLIC_KEYS_LIST.get(packageName);
        } else {
            Log.w(TAG, packageName + " is api key is not found!");
        }

        mHelper = new IabHelper(ctx, pubkey);
        mHelper.enableDebugLogging(bEnableDebugLogging);
        // Setup finishes asynchronously. payPurchase and the query methods check isSetupDone
        // before using the helper, so calls made before this callback are refused or skipped.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");
                if (!result.isSuccess()) {
                    Log.d(TAG, "Problem setting up In-app Billing: " + result);
                    return;
                }
                // onDestroy may have disposed and cleared the helper before setup finished;
                // registration is skipped then.
                if (mHelper == null) return;
                // The activity passed to init must implement
                // IabBroadcastReceiver.IabBroadcastListener, or this cast throws.
                mBroadcastReceiver = new IabBroadcastReceiver((IabBroadcastReceiver.IabBroadcastListener) ctx);
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                ctx.registerReceiver(mBroadcastReceiver, broadcastFilter);
            }
        });

        // Shared by doQueryInventoryAsync and receivedIAPBroadcast. A failed query, or one that
        // returns after onDestroy, reopens purchasing. A successful one replaces the pending queue
        // with the newly owned purchases.
        mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                Log.d(TAG, "Query inventory finished.");
                if (mHelper == null) {
                    mHasEndAllPay = true;
                    return;
                }
                if (result.isFailure()) {
                    alert("Failed to query inventory: " + result);
                    mHasEndAllPay = true;
                    return;
                }

                Log.d(TAG, "Query inventory was successful.");
                // Clearing first stops purchases from an earlier query being reported again
                // alongside the new list.
                m_hasNotSendPurchase.clear();
                sendOwnProduct(inventory);
                Log.d(TAG, "Initial inventory query finished; enabling main UI.");
            }
        };

        mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

                if (mHelper == null) {
                    payFailed("mHelper is null!");
                    return;
                }
                if (result.isFailure()) {
                    String error = result.getMessage();
                    Log.d(TAG, error);
                    // Response 7 gets a restart hint appended. Every other failure message goes to
                    // payFailed as is; a user cancel also posts an InAppEvent first.
                    int response = result.getResponse();
                    if (response == 7)
                        payFailed(error + "Please restart game!");
                    else {
                        if (response == IabHelper.IABHELPER_USER_CANCELLED) {
                            JSONObject obj = new JSONObject();
                            try {
                                obj.put("EventCode", "-1005");
                                EventBus.getDefault().post(new InAppEvent(obj.toString()));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        payFailed(error);
                    }
                    return;
                }

                // The purchase is not consumed here. It is only reported, and consuming waits for
                // payGoogleSuccess, so mHasEndAllPay stays false until that consume finishes.
                sendPurchaseProduct(purchase);
            }
        };


        // Used by consumePay when no inventory listener is set. On success it reports the next
        // queued purchase, and it reopens purchasing once the queue is empty.
        mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
            public void onConsumeFinished(final Purchase purchase, final IabResult result) {
                if (result.isSuccess()) {
                    sendConsumeResult(result.toString(), purchase.getSku());
                    if (!nextProduct()) {
                        mHasEndAllPay = true;
                    }
                }
            }
        };
    }


    /**
     * Clearing mHelper makes callbacks that arrive later see null and return early.
     */
    public void onDestroy() {
        if (mHelper != null) {
            try {
                mHelper.dispose();
            } catch (IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        }
        mHelper = null;
    }

    /**
     * Returns true when the helper handled the result. With no helper it returns false, so the
     * activity can handle the result itself.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mHelper == null)
            return false;
        return mHelper.handleActivityResult(requestCode, resultCode, data);
    }


    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener;
    IabBroadcastReceiver mBroadcastReceiver;

    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener;
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;

    /**
     * Re-queries inventory on the UI thread; the query is skipped while setup is unfinished or
     * another async operation is running.
     */
    public void receivedIAPBroadcast() {
        Log.d(TAG, "Received broadcast notification. Querying inventory.");
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mHelper.isSetupDone() && !mHelper.isAsyncInProgress()) {
                        mHelper.queryInventoryAsync(mGotInventoryListener);
                    }
                } catch (IabAsyncInProgressException e) {
                    e.printStackTrace();
                    alert(e.toString());
                }
            }
        });
    }


    /**
     * Reports the first non-null purchase at once and queues the rest for nextProduct. Example:
     * with owned purchases A, B and C, A is posted now and B and C are queued. An empty inventory
     * reopens purchasing at once.
     */
    void sendOwnProduct(Inventory inventory) {

        if (!bCanBuyInApp) {
            return;
        }

        int iIndex = 0;

        if (inventory.getAllPurchases().size() == 0) {
            mHasEndAllPay = true;
            return;
        }

        for (Purchase p : inventory.getAllPurchases()) {
            if (p != null) {

                // iIndex only advances for non-null entries, so the purchase sent directly is the
                // first non-null one.
                if (iIndex++ == 0) {
                    sendPurchaseProduct(p);
                    continue;
                }
                m_hasNotSendPurchase.add(p);
            } else {
                mHasEndAllPay = true;
            }
        }
    }

    /**
     * Posts the head of the queue, removes it and returns true. It returns false when nothing is
     * queued or the Store is missing, and callers treat false as the end of the sequence.
     */
    private boolean nextProduct() {

        if (!bCanBuyInApp) {
            return false;
        }


        if (m_hasNotSendPurchase.size() > 0) {
            sendPurchaseProduct(m_hasNotSendPurchase.get(0));
            m_hasNotSendPurchase.remove(0);
            return true;
        } else {
            return false;
        }
    }


    /**
     * Request code handed to launchPurchaseFlow for the purchase activity.
     */
    private static final int RC_REQUEST = 10001;

    /**
     * The checks run in order: Play Store, Play services, helper, setup and idle state, then
     * mHasEndAllPay. The first that fails reports through payFailed, which also sets mHasEndAllPay
     * back to true.
     */
    public void payPurchase(final String sku, final String payloadStr, String tt) {
        if (!bCanBuyInApp) {
            payFailed("Google Play Store is not installed!");
            return;
        }

        if (!bGoogleServicesAvailable) {
            payFailed("GooglePlayServicesUtil service is NOT available!");
            return;
        }
        if (mHelper == null) {
            payFailed("mHelper == null");
            return;
        }

        if (!mHelper.isSetupDone() || mHelper.isAsyncInProgress()) {
            payFailed("IAB helper is not set up!");
            return;
        }

        if (!mHasEndAllPay) {
            payFailed("Please wait a moment!");
            return;
        }
        // Cleared before launching so that a second call made before the result arrives is
        // refused; the purchase and consume listeners set it again.
        mHasEndAllPay = false;
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mHelper.launchPurchaseFlow(mainActivity, sku, RC_REQUEST,
                            mPurchaseFinishedListener, payloadStr);
                } catch (IabAsyncInProgressException e) {
                    e.printStackTrace();
                    alert(e.toString());
                }
            }
        });

    }

    /**
     * Builds the success payload with result 1. sku and productID carry the same value. itemType,
     * jsonstr and signature are the three values payGoogleSuccess takes back to rebuild the
     * Purchase.
     */
    private void sendPurchaseProduct(Purchase purchase) {

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("callBackHandle", "PayResult");
            jsonObj.put("result", 1);
            jsonObj.put("orderId", purchase.getOrderId());
            jsonObj.put("sku", purchase.getSku());
            jsonObj.put("productID", purchase.getSku());
            jsonObj.put("jsonstr", purchase.getOriginalJson());
            jsonObj.put("signature", purchase.getSignature());
            jsonObj.put("itemType", purchase.getItemType());
            jsonObj.put("payload", purchase.getDeveloperPayload());
            EventBus.getDefault().post(new PurchaseEvent(jsonObj.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reopens purchasing and shows an alert; it returns true in every case.
     */
    public boolean payErrorInfo(String tt) {
        mHasEndAllPay = true;
        alert("Error purchasing. Authenticity verification failed.");
        return true;
    }

    /**
     * Rebuilds a Purchase from the values sent in the PurchaseEvent and consumes it. If
     * purchaseJson fails to parse, the error is printed, nothing is consumed and mHasEndAllPay is
     * left as it was.
     */
    public void payGoogleSuccess(String purchaseType, String purchaseJson, String purchaseSignature) {
        try {
            consumePay(new Purchase(purchaseType, purchaseJson, purchaseSignature));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses between two consume paths. With an inventory listener set, it first queries details
     * for the purchase's SKU so the listener can receive them after consuming. Otherwise it
     * consumes directly with mConsumeFinishedListener. Either way, nothing is consumed while the
     * helper is busy.
     */
    private void consumePay(final Purchase pData) {
        if (!bCanBuyInApp) {
            return;
        }

        if (mHelper == null || mainActivity == null)
            return;

        if (mReceivedInventoryListener != null) {
            // The query listener carries the purchase forward to the consume step.
            QueryInventoryFinishedWithSkuListener skuListener = new QueryInventoryFinishedWithSkuListener();
            skuListener.mPurchase = pData;
            final List<String> productNameList = new ArrayList<String>();
            productNameList.add(pData.getSku());
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mHelper.isSetupDone() && !mHelper.isAsyncInProgress()) {
                            mHelper.queryInventoryAsync(true, productNameList, null, skuListener);
                        }
                    } catch (IabAsyncInProgressException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // Reads the helper's busy field directly; when it is set, the consume is skipped
            // rather than queued.
            if (!mHelper.mAsyncInProgress) {
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mHelper.consumeAsync(pData, mConsumeFinishedListener);
                        } catch (IabAsyncInProgressException e) {
                            e.printStackTrace();
                            alert(e.toString());
                        }
                    }
                });
            }

        }
    }


    /**
     * Posts to the UI thread so billing callbacks can call it; does nothing before init.
     */
    public void alert(final String messageStr) {
        if (mainActivity == null)
            return;
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                AlertDialog.Builder bld = new AlertDialog.Builder(mainActivity);
                bld.setMessage(messageStr);
                bld.setNeutralButton("OK", null);
                bld.create().show();
            }
        });

    }


    /**
     * Clears mHasEndAllPay before querying, so payPurchase waits until owned items have been
     * delivered; the inventory and consume listeners set it again.
     */
    public void doQueryInventoryAsync() {
        Log.d(TAG, "Setup successful. Querying inventory.");
        if (mainActivity == null || !bCanBuyInApp || !bGoogleServicesAvailable)
            return;

        mHasEndAllPay = false;

        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mHelper.isSetupDone() && !mHelper.isAsyncInProgress()) {
                        mHelper.queryInventoryAsync(mGotInventoryListener);
                    }
                } catch (IabAsyncInProgressException e) {
                    e.printStackTrace();
                    alert(e.toString());
                }
            }
        });

    }


    /**
     * Reopens purchasing, shows the message as a toast and posts a failure PayResult with result 0
     * and errorCode 140. JSONObject.quote escapes the message, so the hand-built JSON stays valid;
     * for example, a message containing a double quote is written with that quote escaped inside
     * errMsg.
     */
    public void payFailed(String msg) {
        mHasEndAllPay = true;
        Toast.makeText(mainActivity, msg, Toast.LENGTH_LONG).show();
        String sResult = "{\"callBackHandle\": \"PayResult\",\"result\": 0, \"errMsg\": " + JSONObject.quote(msg) + ", \"errorCode\": 140 }";

        EventBus.getDefault().post(new PurchaseEvent(sResult));

    }

    private void sendConsumeResult(String result, String sku) {

    }

    /**
     * Hands the SKU details and purchase to the registered listener on the UI thread; nothing
     * happens when no listener is set.
     */
    private void onReceivedInventoryFinished(final SkuDetails sku, final Purchase purchase) {
        if (mReceivedInventoryListener != null) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mReceivedInventoryListener.onReceivedInventoryListener(sku, purchase);
                }
            });
        }
    }

    /**
     * Inventory callback for consumePay. It looks up the details for mPurchase's SKU and consumes
     * the purchase only when both the purchase and its details are present and the helper is idle;
     * a failed query consumes nothing.
     */
    private class QueryInventoryFinishedWithSkuListener implements IabHelper.QueryInventoryFinishedListener {
        public Purchase mPurchase = null;

        /**
         * Advances the delivery queue whether or not the consume succeeded, then reports to the
         * inventory listener with the details captured before consuming.
         */
        private class MyOnConsumeFinishedListener implements IabHelper.OnConsumeFinishedListener {
            public Purchase mPurchase = null;
            public SkuDetails mSkuDetails = null;

            @Override
            public void onConsumeFinished(Purchase purchase, IabResult result) {
                if (!nextProduct()) {
                    mHasEndAllPay = true;
                }

                if (mHelper == null) {
                    mHasEndAllPay = true;
                    return;
                }
                sendConsumeResult(result.toString(), purchase.getSku());
                onReceivedInventoryFinished(mSkuDetails, mPurchase);
            }
        }

        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            if (result.isFailure()) {
                return;
            } else {
                final MyOnConsumeFinishedListener consumeFinishedListener = new MyOnConsumeFinishedListener();
                consumeFinishedListener.mPurchase = mPurchase;
                // mPurchase here is the outer listener's field, set by consumePay.
                consumeFinishedListener.mSkuDetails = inv.getSkuDetails(mPurchase.getSku());

                if (!mHelper.mAsyncInProgress) {
                    if (consumeFinishedListener.mPurchase != null
                            && consumeFinishedListener.mSkuDetails != null) {
                        mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    mHelper.consumeAsync(mPurchase, consumeFinishedListener);
                                } catch (IabAsyncInProgressException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            }
        }
    }


    /**
     * Setting a listener switches consumePay to the path that queries SKU details before
     * consuming.
     */
    public void setReceivedInventoryListener(IReceivedInventoryListener _listener) {
        mReceivedInventoryListener = _listener;
    }


    /**
     * Opens this app's store page through a market: URI; returns false only when init has not run.
     */
    public boolean gotoGooglePlay() {
        if (mainActivity == null)
            return false;

        Intent i = new Intent("android.intent.action.VIEW");
        i.setData(Uri.parse("market://details?id=" + mainActivity.getPackageName()));
        mainActivity.startActivity(i);
        return true;
    }

    /**
     * Scans the installed package list for an exact name match; a null list counts as not
     * installed.
     */
    public static boolean isPkgInstalled(Activity ma, String packageName) {
        PackageManager packageManager = ma.getPackageManager();
        List<PackageInfo> allPackage = packageManager.getInstalledPackages(0);
        if (allPackage == null)
            return false;
        boolean installed = false;
        for (int i = 0; i < allPackage.size(); i++) {
            if (packageName.equals(allPackage.get(i).packageName)) {
                installed = true;
                break;
            }
        }

        return installed;
    }

    /**
     * Any result other than ConnectionResult.SUCCESS counts as unavailable.
     */
    public static boolean isGooglePlayServiceAvailable(Context context) {
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        int resultCode = api.isGooglePlayServicesAvailable(context);
        if (resultCode == ConnectionResult.SUCCESS) {
            Log.e("YXH", "GooglePlayServicesUtil service is available.");
            return true;
        } else {
            Log.e("YXH", "GooglePlayServicesUtil service is NOT available.");
            return false;
        }
    }

    /**
     * Posts one QueryGoodsPriceResult object that maps each SKU with details to its price string.
     * Example: for [a, b] where only a has details, the event holds callBackHandle and a. Nothing
     * is posted when the inventory is null.
     */
    public void queryGoodsPrice(final List<String> moreSkus) {

        if (bCanBuyInApp && bGoogleServicesAvailable) {
            try {
                // The override replaces the consume logic of
                // QueryInventoryFinishedWithSkuListener, so a price query never consumes anything.
                mHelper.queryInventoryAsync(true, moreSkus, null, new QueryInventoryFinishedWithSkuListener() {

                    @Override
                    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                        if (inventory != null) {
                            JSONObject obj = new JSONObject();
                            try {
                                obj.put("callBackHandle", "QueryGoodsPriceResult");
                                for (int i = 0; i < moreSkus.size(); i++) {
                                    SkuDetails skuDetails = inventory.getSkuDetails(moreSkus.get(i));
                                    Log.i("PriceTag", moreSkus.get(i));
                                    if (skuDetails != null) {
                                        String price_str = skuDetails.getPrice();
                                        Log.i("PriceTag", price_str);
                                        Log.i("PriceTag", "******************************");
                                        obj.put(moreSkus.get(i), price_str);
                                    }

                                }
                                EventBus.getDefault().post(new PurchaseEvent(obj.toString()));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
