/*
 * Holds a JSON string posted on EventBus for purchase, failure and price results.
 */
package com.cylatra.inapppurchase;

public class PurchaseEvent {
    private String purchaseInfo;
    public PurchaseEvent(String _info)
    {
        purchaseInfo = _info;
    }

    public String getPurchaseInfo()
    {
        return purchaseInfo;
    }
}
