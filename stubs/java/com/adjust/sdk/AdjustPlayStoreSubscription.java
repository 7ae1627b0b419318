// Stand-in for the Adjust SDK (com.adjust.sdk.AdjustPlayStoreSubscription): not the real SDK.
package com.adjust.sdk;

/**
 * Kept only for toString, the line Adjust.trackPlayStoreSubscription records; the signature is
 * stored but not printed.
 */
public class AdjustPlayStoreSubscription {
    final long price;
    final String currency;
    final String sku;
    final String orderId;
    final String signature;
    final String purchaseToken;
    long purchaseTime;

    public AdjustPlayStoreSubscription(long price, String currency, String sku, String orderId, String signature, String purchaseToken) {
        this.price = price;
        this.currency = currency;
        this.sku = sku;
        this.orderId = orderId;
        this.signature = signature;
        this.purchaseToken = purchaseToken;
    }

    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    @Override
    public String toString() {
        return sku + " " + price + " " + currency + " orderId=" + orderId + " token=" + purchaseToken + " time=" + purchaseTime;
    }
}
