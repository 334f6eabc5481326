/*
 * Drives the Play Store billing service for one host. startSetup binds the service and sets
 * mSetupDone from isBillingSupported; every later call reaches the binder through service(), which
 * fails with response 3 while nothing is bound. The async operations share mAsyncInProgress and
 * mAsyncOperation. flagStartAsync sets them on the calling thread. Queries and consumes clear them
 * on the main looper. A purchase clears them in handleActivityResult, or at once when the store
 * refuses. A caller must therefore wait for each listener before starting the next operation, and
 * may dispose only between operations.
 */
package com.cylatra.inapppurchase;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the Play Store's in-app billing service, API version 3, for in-app products.
 * Setup binds the service. Queries and consumes run on a worker thread and report on the UI
 * thread; a purchase starts the store's buy screen and ends in handleActivityResult. One async
 * operation runs at a time. Signatures are not checked here: the game verifies them.
 */
public class IabHelper {
    static final String TAG = "IabHelper";
    static final int API_VERSION = 3;
    static final String ITEM_TYPE_INAPP = "inapp";

    /**
     * 0 and 3 are answers from the store itself. The negative codes are made here when a call
     * fails before the store can answer, so a listener can tell the two kinds apart by sign.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    Context mContext;
    /**
     * Set in onServiceConnected and cleared on disconnect or dispose. Outside the connection
     * callback it is read only through service().
     */
    IInAppBillingService mService;
    ServiceConnection mServiceConn;
    /**
     * Becomes true only when isBillingSupported answers 0. Dispose resets it.
     */
    boolean mSetupDone = false;
    boolean mDebugLog = false;
    /**
     * Guards the single operation slot. mAsyncOperation names the holder so that a refused second
     * call can say what is blocking it.
     */
    boolean mAsyncInProgress = false;
    String mAsyncOperation = "";
    /**
     * mRequestCode and mPurchaseListener describe the purchase waiting for its activity result. A
     * non-null listener is the sign that one is under way.
     */
    int mRequestCode;
    OnIabPurchaseFinishedListener mPurchaseListener;
    /**
     * Bound to the main looper, so posts from worker threads always run on the UI thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * The public key is not used: purchases go to the game with their signature unchecked.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context outlives the calling activity. The bind made in startSetup and
        // the unbind in dispose both go through it, so they do not depend on that activity still
        // being alive.
        mContext = ctx.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Binds the store's billing service and asks whether it supports in-app products. A refused
     * bind or a null binder ends setup with response 3 (billing unavailable).
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // The connection answers later, on the main thread, once the store's service is up. Until
        // then mService stays null and every operation fails through service().
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // asInterface can return null for a null binder. That case ends setup as billing
                // unavailable instead of failing on the next line.
                mService = IInAppBillingService.Stub.asInterface(service);
                if (mService == null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device."));
                    return;
                }
                try {
                    int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    // Any answer other than 0 leaves setup undone, but the listener still receives
                    // the store's own code, for example 3.
                    mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
                    logDebug("Billing supported: " + response);
                    listener.onIabSetupFinished(new IabResult(response,
                            mSetupDone ? "Setup successful." : "Error checking for billing v3 support."));
                } catch (RemoteException e) {
                    // The listener hears 1001 negated (-1001), and mSetupDone keeps whatever value
                    // it had.
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                            "RemoteException while setting up in-app billing."));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the binder is dropped. mSetupDone stays as it was, so later calls fail in
                // service() with response 3.
                mService = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // A refused bind reports synchronously, before startSetup returns.
        if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            // Cleared so that dispose does not try to unbind a connection that was never bound.
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    public boolean isSetupDone() {
        return mSetupDone;
    }

    public boolean isAsyncInProgress() {
        return mAsyncInProgress;
    }

    /**
     * Unbinds the service. Refused while an async operation runs.
     */
    public void dispose() throws IabAsyncInProgressException {
        // Unbinding while a worker thread or the store screen still uses the service would strand
        // that operation's listener, so dispose refuses instead.
        if (mAsyncInProgress) {
            throw new IabAsyncInProgressException("Can't dispose because an async operation (" + mAsyncOperation + ") is in progress.");
        }
        mSetupDone = false;
        // Null when the bind was refused or dispose already ran, so dispose can be called more
        // than once.
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }

    /**
     * Asks the store for a buy intent and starts it under requestCode; the store screen's answer
     * comes back through handleActivityResult. A refusal ends the purchase at once with the
     * store's response.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        // Claimed before any store request, so a second purchase or query throws here and never
        // reaches the service.
        flagStartAsync("launchPurchaseFlow");
        IabResult failure;
        try {
            // service() throws IabException with response 3 before setup or after a disconnect.
            // That result goes to the listener at 202.
            Bundle buyIntentBundle = service().getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            if (response == BILLING_RESPONSE_RESULT_OK) {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                logDebug("Launching buy intent for " + sku + ". Request code: " + requestCode);
                // The code and listener are stored before the store screen starts, so
                // handleActivityResult can match its answer. The async flag stays set until that
                // answer arrives.
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
            failure = new IabResult(response, "Unable to buy item");
        } catch (IabException e) {
            failure = e.getResult();
        } catch (RemoteException e) {
            failure = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
        } catch (IntentSender.SendIntentException e) {
            failure = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        }
        // The failure paths release the slot before calling the listener, so the listener can
        // start another operation right away.
        mPurchaseListener = null;
        flagEndAsync();
        listener.onIabPurchaseFinished(failure, null);
    }

    /**
     * Takes only the result of the purchase under way, by its request code, and returns whether
     * it took it.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Example: with no purchase under way, any result returns false. With a purchase under
        // code 10001, a result for 10002 also returns false and is left to the caller's other
        // handlers.
        if (mPurchaseListener == null || requestCode != mRequestCode) {
            return false;
        }
        // The listener is copied and cleared first, and the slot is released, so a callback that
        // launches a new purchase finds the helper idle.
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        flagEndAsync();

        IabResult result;
        Purchase purchase = null;
        // Null data becomes -1002. When RESPONSE_CODE is missing it counts as 0, so only the
        // result code and the purchase data decide the outcome.
        int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        // Cancellation wins over any response. A RESULT_CANCELED answer with null data reports
        // -1005, not -1002.
        if (resultCode != Activity.RESULT_OK) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else if (response != BILLING_RESPONSE_RESULT_OK) {
            result = new IabResult(response, "Problem purchasing item.");
        } else {
            try {
                // The signature is kept as given and not checked. A JSON parse failure reports
                // -1002 with a null purchase.
                purchase = new Purchase(ITEM_TYPE_INAPP, data.getStringExtra("INAPP_PURCHASE_DATA"),
                        data.getStringExtra("INAPP_DATA_SIGNATURE"));
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
            } catch (JSONException e) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
            }
        }
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        queryInventoryAsync(false, null, null, listener);
    }

    /**
     * Owned purchases, and with querySkuDetails the details of moreItemSkus. This app sells
     * in-app products only, so moreSubsSkus is not queried.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
                                    List<String> moreSubsSkus, final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        // The slot is claimed on the caller's thread. It is released on the main thread by
        // reportOnUiThread.
        flagStartAsync("refresh inventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Success is the default. It is replaced only when queryInventory throws, and then
                // the inventory stays null.
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                Inventory inv = null;
                try {
                    inv = queryInventory(querySkuDetails, moreItemSkus);
                } catch (IabException e) {
                    result = e.getResult();
                }
                // Final copies are needed because the report runnable captures them.
                final IabResult finalResult = result;
                final Inventory finalInv = inv;
                reportOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, finalInv);
                    }
                });
            }
        }, TAG).start();
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        // The consume holds the slot until its report runs, so a query or purchase started
        // meanwhile throws.
        flagStartAsync("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                try {
                    // The purchase is consumed by its token. The store's answer code passes
                    // straight to the listener, whether 0 or not.
                    int response = service().consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
                } catch (IabException e) {
                    result = e.getResult();
                } catch (RemoteException e) {
                    // The message includes the purchase's JSON through Purchase.toString.
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase);
                }
                final IabResult finalResult = result;
                reportOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        }, TAG).start();
    }

    /**
     * Runs on the worker thread. Owned purchases come page by page, following the continuation
     * token; SKU details only for the SKUs given.
     */
    Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        // Purchases are keyed by SKU, so a SKU seen again on a later page replaces the earlier
        // entry. It keeps its first position in the insertion order.
        Inventory inv = new Inventory();
        String packageName = mContext.getPackageName();
        try {
            String continueToken = null;
            // The first request sends a null token. Each page's INAPP_CONTINUATION_TOKEN asks for
            // the next page. A null or empty token ends the loop.
            do {
                Bundle owned = service().getPurchases(API_VERSION, packageName, ITEM_TYPE_INAPP, continueToken);
                int response = owned.getInt("RESPONSE_CODE");
                // Any non-zero page answer aborts the whole query, including pages already read.
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    throw new IabException(response, "Error refreshing inventory (querying owned items).");
                }
                ArrayList<String> purchaseData = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                // Purchase data and signatures are parallel lists: the signature at index i
                // belongs to the purchase at index i.
                for (int i = 0; i < purchaseData.size(); i++) {
                    inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, purchaseData.get(i), signatures.get(i)));
                }
                continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
            } while (!TextUtils.isEmpty(continueToken));

            // Details are fetched only when asked for and only for a non-empty list. A null or
            // empty list skips the request.
            if (querySkuDetails && moreSkus != null && !moreSkus.isEmpty()) {
                Bundle query = new Bundle();
                // Bundle needs an ArrayList, so the caller's List is copied into one.
                query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(moreSkus));
                Bundle details = service().getSkuDetails(API_VERSION, packageName, ITEM_TYPE_INAPP, query);
                int response = details.getInt("RESPONSE_CODE");
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    throw new IabException(response, "Error refreshing inventory (querying prices of items).");
                }
                // SKUs that the store does not return are simply absent, so getSkuDetails gives
                // null for them.
                for (String json : details.getStringArrayList("DETAILS_LIST")) {
                    inv.addSkuDetails(new SkuDetails(json));
                }
            }
        } catch (RemoteException e) {
            // Remote and JSON failures are wrapped as -1001 and -1002. The queryInventoryAsync
            // caller receives them as results, not exceptions.
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
        } catch (JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.", e);
        }
        return inv;
    }

    /** The bound service; an operation before setup or after dispose fails with billing unavailable. */
    private IInAppBillingService service() throws IabException {
        // The field is read once, so the null check and the caller use the same binder even if
        // onServiceDisconnected clears mService in between.
        IInAppBillingService service = mService;
        if (service == null) {
            throw new IabException(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service is not connected.");
        }
        return service;
    }

    void flagStartAsync(String operation) throws IabAsyncInProgressException {
        // The message names both the refused operation and the running one.
        if (mAsyncInProgress) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
        mAsyncInProgress = true;
        logDebug("Starting async operation: " + operation);
    }

    void flagEndAsync() {
        logDebug("Ending async operation: " + mAsyncOperation);
        mAsyncOperation = "";
        mAsyncInProgress = false;
    }

    /** The async flag clears on the UI thread just before the listener hears the result. */
    private void reportOnUiThread(final Runnable report) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                flagEndAsync();
                report.run();
            }
        });
    }

    void logDebug(String msg) {
        // Debug logging is off by default and is enabled with enableDebugLogging.
        if (mDebugLog) Log.d(TAG, msg);
    }
}
