// Stand-in for the Play Billing library (com.android.billingclient.api): not the real SDK.
package com.android.billingclient.api;

/** Outcome of showing in-app messages; a purchase token only when a subscription was restored. */
public final class InAppMessageResult {
    public static final class InAppMessageResponseCode {
        public static final int NO_ACTION_NEEDED = 0;
        public static final int SUBSCRIPTION_STATUS_UPDATED = 1;
    }

    private final int mCode;
    private final String mToken;

    InAppMessageResult(int code, String token) {
        mCode = code;
        mToken = token;
    }

    public int getResponseCode() { return mCode; }

    public String getPurchaseToken() { return mToken; }
}
