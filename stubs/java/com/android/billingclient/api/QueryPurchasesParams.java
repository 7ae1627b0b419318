// Stand-in for the Play Billing library (com.android.billingclient.api): not the real SDK.
package com.android.billingclient.api;

public final class QueryPurchasesParams {
    final String productType;

    private QueryPurchasesParams(String type) { productType = type; }

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private String mType;

        public Builder setProductType(String type) {
            mType = type;
            return this;
        }

        public QueryPurchasesParams build() {
            if (mType == null) throw new IllegalArgumentException("Product type must be set");
            return new QueryPurchasesParams(mType);
        }
    }
}
