// Stand-in for the Play Billing library (com.android.billingclient.api): not the real SDK.
package com.android.billingclient.api;

public final class ConsumeParams {
    final String purchaseToken;

    private ConsumeParams(String token) { purchaseToken = token; }

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private String mToken;

        public Builder setPurchaseToken(String token) {
            mToken = token;
            return this;
        }

        public ConsumeParams build() {
            if (mToken == null) throw new IllegalArgumentException("Purchase token must be set");
            return new ConsumeParams(mToken);
        }
    }
}
