// Stand-in for the Play Billing library (com.android.billingclient.api): not the real SDK.
package com.android.billingclient.api;

/** Whether the app accepts pending (not yet paid) one-time purchases. */
public final class PendingPurchasesParams {
    final boolean oneTimeProducts;

    private PendingPurchasesParams(boolean oneTimeProducts) { this.oneTimeProducts = oneTimeProducts; }

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private boolean mOneTime;

        public Builder enableOneTimeProducts() {
            mOneTime = true;
            return this;
        }

        public PendingPurchasesParams build() { return new PendingPurchasesParams(mOneTime); }
    }
}
