/*
 * Runs the billing flow end to end through the game's event interface. Each test starts the host
 * with or without the Play Store and with some store service. It sends event JSON through
 * host.send and checks the JSON payloads sent back to the game, read with last() and
 * host.payloads. PaidStore completes purchases and tracks what is owned, while a bare
 * PlayStoreBillingService refuses to sell. buy and confirm walk one purchase through the store
 * screen's answer and the game's acceptance.
 */
package com.cylatra.sail3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.PlayStoreBillingService;
import com.cylatra.inapppurchase.IAPManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class BillingTest extends HostedTest {
    /**
     * The Pay event used throughout. The payload travels back in the reported purchase.
     */
    static final String PAY = "{\"eventName\":\"Pay\",\"productID\":\"gold_100\",\"payload\":\"order-1\"}";
    final PaidStore paid = new PaidStore();

    @Test
    public void theUnpaidStoreRefusesAPurchase() throws Exception {
        // With a store that refuses, launchPurchaseFlow fails at once, and its message reaches the
        // game with result 0.
        host.start(true, new PlayStoreBillingService());
        host.send(PAY);
        JSONObject result = last();
        assertEquals("PayResult", result.getString("callBackHandle"));
        assertEquals(0, result.getInt("result"));
        assertEquals("Unable to buy item", result.getString("errMsg"));
    }

    @Test
    public void payIsRefusedWithoutThePlayStore() throws Exception {
        // The first argument says whether the Play Store is present. Without it, Pay is refused
        // before billing is involved.
        host.start(false, null);
        host.send(PAY);
        assertEquals("Google Play Store is not installed!", last().getString("errMsg"));
    }

    @Test
    public void payIsRefusedWhenBillingSetupFailed() throws Exception {
        // A null service makes setup end with response 3, which is logged. Pay is then refused
        // because setup is not done.
        host.start(true, null);
        assertLogged("Google IAP", "Problem setting up In-app Billing: IabResult: Billing service unavailable on device. (response: 3)");
        host.send(PAY);
        assertEquals("IAB helper is not set up!", last().getString("errMsg"));
    }

    @Test
    public void aPaidPurchaseIsReportedThenConsumedWhenTheGameConfirmsIt() throws Exception {
        host.start(true, paid);
        JSONObject purchase = buy(Activity.RESULT_OK, 0);
        assertEquals(1, purchase.getInt("result"));
        assertEquals("gold_100", purchase.getString("productID"));
        assertEquals("order-1", purchase.getString("payload"));
        assertEquals(paid.lastPurchase, purchase.getString("jsonstr"));

        // While a reported purchase waits for the game's confirmation, a new Pay is refused.
        host.send(PAY);
        assertEquals("Please wait a moment!", last().getString("errMsg"));

        confirm(purchase);
        // Confirming consumes the purchase, so the store owns nothing afterwards.
        assertEquals(0, paid.ownedCount());
    }

    @Test
    public void cancelAndAlreadyOwnedAnswersFailThePurchase() throws Exception {
        host.start(true, paid);
        assertEquals("User canceled.", buy(Activity.RESULT_CANCELED, 0).getString("errMsg"));
        // The cancel sends an event payload with code -1005 just before the PayResult.
        assertEquals("{\"EventCode\":\"-1005\"}", host.payloads.get(host.payloads.size() - 2));

        // With RESULT_OK but RESPONSE_CODE 7, handleActivityResult's message arrives with a suffix
        // added.
        assertEquals("Problem purchasing item.Please restart game!", buy(Activity.RESULT_OK, 7).getString("errMsg"));
    }

    @Test
    public void billingTakesOnlyTheResultOfItsPurchase() throws Exception {
        host.start(true, paid);
        // No purchase is under way, so even the matching code is declined.
        assertFalse(IAPManager.getInstance().onActivityResult(10001, Activity.RESULT_OK, null));
        host.send(PAY);
        assertFalse(IAPManager.getInstance().onActivityResult(10002, Activity.RESULT_OK, null));
        // The Pay above started its screen under 10001. The null data is fine here because
        // cancellation is checked first.
        assertTrue(IAPManager.getInstance().onActivityResult(10001, Activity.RESULT_CANCELED, null));
    }

    @Test
    public void ownedPurchasesAreReportedOneAtATimeOnLogin() throws Exception {
        host.start(true, paid);
        paid.own("gold_100", "a");
        paid.own("gold_550", "b");
        host.send("{\"eventName\":\"Login\"}");
        // Only the first owned purchase is reported. Each later one waits for the game to confirm
        // the one before.
        assertEquals(1, host.payloads.size());
        assertEquals("gold_100", last().getString("sku"));

        confirm(last());
        assertEquals(2, host.payloads.size());
        assertEquals("gold_550", last().getString("sku"));

        confirm(last());
        assertEquals(2, host.payloads.size());
        assertEquals(0, paid.ownedCount());
        // With nothing left, Pay starts a store screen and sends nothing until that screen
        // answers.
        host.send(PAY);
        assertEquals(2, host.payloads.size());
    }

    @Test
    public void theStoresBroadcastReportsOwnedPurchases() throws Exception {
        host.start(true, paid);
        paid.own("gold_550", "b");
        host.activity.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        // The query runs on a worker thread and reports through the main looper, so the test
        // settles before reading.
        GameHost.settle();
        assertEquals("gold_550", last().getString("sku"));
    }

    @Test
    public void theInventoryListenerGetsDetailsAndPurchaseAfterTheConsume() throws Exception {
        paid.catalogue.put("gold_100", "$0.99");
        host.start(true, paid);
        final List<String> received = new ArrayList<>();
        IAPManager.getInstance().setReceivedInventoryListener((sku, purchase) -> {
            received.add(sku.getPrice());
            received.add(purchase.getSku());
        });
        confirm(buy(Activity.RESULT_OK, 0));
        // The listener receives the SKU's price and the purchase once the consume is done.
        assertEquals(List.of("$0.99", "gold_100"), received);
        assertEquals(0, paid.ownedCount());
    }

    @Test
    public void aRejectedPurchaseShowsTheAlertAndBuyingResumes() throws Exception {
        host.start(true, paid);
        buy(Activity.RESULT_OK, 0);
        host.send("{\"eventName\":\"PayGoogleFailed\"}");
        assertEquals("Error purchasing. Authenticity verification failed.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowActivity.IntentSenderRequest first = shadowOf(host.activity).getLastIntentSenderRequest();
        host.send(PAY);
        // A new intent sender request shows that the failure freed billing for another purchase.
        assertNotSame(first, shadowOf(host.activity).getLastIntentSenderRequest());
    }

    @Test
    public void pricesAreGivenForCataloguedSkusOnly() throws Exception {
        PlayStoreBillingService store = new PlayStoreBillingService();
        store.catalogue.put("gold_100", "$0.99");
        host.start(true, store);
        host.send("{\"eventName\":\"QueryChargeGoodPrice\",\"productIDs\":[\"gold_100\",\"gem_9\"]}");
        // gem_9 is not in the catalogue, so the store returns no details for it and it has no key
        // in the answer.
        assertEquals("{\"callBackHandle\":\"QueryGoodsPriceResult\",\"gold_100\":\"$0.99\"}", last().toString());
    }

    @Test
    public void gotoGooglePlayOpensTheStoreListing() {
        host.start(true, new PlayStoreBillingService());
        assertTrue(IAPManager.getInstance().gotoGooglePlay());
        Intent view = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("market://details?id=com.cylatra.sail3d", view.getDataString());
    }

    /** Pay, then the store screen's answer delivered through the activity. */
    private JSONObject buy(int resultCode, int response) throws Exception {
        host.send(PAY);
        // The request code is taken from the screen that was started, so the answer matches the
        // purchase under way.
        int requestCode = shadowOf(host.activity).getLastIntentSenderRequest().requestCode;
        // The answer carries the store's last purchase JSON and a fixed signature. The helper
        // passes it on without checking it.
        host.activity.onActivityResult(requestCode, resultCode, new Intent().putExtra("RESPONSE_CODE", response)
                .putExtra("INAPP_PURCHASE_DATA", paid.lastPurchase).putExtra("INAPP_DATA_SIGNATURE", "signed"));
        // The consume or next query started by the answer runs on a worker thread, so the test
        // settles before reading.
        GameHost.settle();
        return last();
    }

    /** The game accepts the purchase it was sent. */
    private void confirm(JSONObject purchase) throws Exception {
        // The three fields are sent back exactly as the game received them in the purchase
        // payload.
        host.send(new JSONObject().put("eventName", "PayGoogleSuccess").put("itemType", purchase.getString("itemType"))
                .put("jsonstr", purchase.getString("jsonstr")).put("signature", purchase.getString("signature")).toString());
    }
}
