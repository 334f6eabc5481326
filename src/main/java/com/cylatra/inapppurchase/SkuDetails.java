package com.cylatra.inapppurchase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's store listing, read from the JSON that getSkuDetails answers.
 */
public class SkuDetails {
    String mSku;
    String mPrice;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        JSONObject o = new JSONObject(jsonSkuDetails);
        mSku = o.optString("productId");
        mPrice = o.optString("price");
    }

    public String getSku() { return mSku; }

    /** The formatted price, such as "$0.99". */
    public String getPrice() { return mPrice; }
}
