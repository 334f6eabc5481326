package com.cylatra.sail3d;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.PlayStoreBillingService;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/**
 * Test-only: the store stand-in set to paid. A buy is owned at once and answered with a
 * BUY_INTENT; the test then delivers the store screen's result through the activity.
 */
class PaidStore extends PlayStoreBillingService {
    String lastPurchase;

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        own(sku, developerPayload);
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                new Intent("com.android.vending.billing.PURCHASE"), PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    void own(String sku, String payload) {
        String token = "token-" + sku + "-" + owned.size();
        lastPurchase = new JSONObject(Map.of("orderId", "GPA." + token, "productId", sku,
                "developerPayload", payload, "purchaseToken", token)).toString();
        owned.put(token, lastPurchase);
    }

    int ownedCount() {
        return owned.size();
    }
}
