// Stand-in for the Play Billing library (com.android.billingclient.api): not the real SDK.
package com.android.billingclient.api;

/** A store answer: response code and a debug message. */
public final class BillingResult {
    private final int mCode;
    private final String mMessage;

    BillingResult(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public int getResponseCode() { return mCode; }

    public String getDebugMessage() { return mMessage; }
}
