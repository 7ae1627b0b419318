// Stand-in for the Play Billing library (com.android.billingclient.api): not the real SDK.
package com.android.billingclient.api;

public final class UnfetchedProduct {
    /** Status code of an id the catalogue does not hold (for the asked type). */
    static final int PRODUCT_NOT_FOUND = 2;

    private final String mId;
    private final int mStatus;

    UnfetchedProduct(String id, int status) {
        mId = id;
        mStatus = status;
    }

    public String getProductId() { return mId; }

    public int getStatusCode() { return mStatus; }
}
