// Stand-in for the Play Billing library (com.android.billingclient.api): not the real SDK.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/** What to buy: the product (with the chosen offer for a subscription) and the buyer's account id. */
public final class BillingFlowParams {
    final List<ProductDetailsParams> products;
    final String accountId;

    private BillingFlowParams(List<ProductDetailsParams> products, String accountId) {
        this.products = products;
        this.accountId = accountId;
    }

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private List<ProductDetailsParams> mProducts = new ArrayList<>();
        private String mAccountId;

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> products) {
            mProducts = new ArrayList<>(products);
            return this;
        }

        public Builder setObfuscatedAccountId(String accountId) {
            mAccountId = accountId;
            return this;
        }

        public BillingFlowParams build() { return new BillingFlowParams(mProducts, mAccountId); }
    }

    public static final class ProductDetailsParams {
        final ProductDetails details;
        final String offerToken;

        private ProductDetailsParams(ProductDetails details, String offerToken) {
            this.details = details;
            this.offerToken = offerToken;
        }

        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder {
            private ProductDetails mDetails;
            private String mOfferToken;

            public Builder setProductDetails(ProductDetails details) {
                mDetails = details;
                return this;
            }

            public Builder setOfferToken(String offerToken) {
                mOfferToken = offerToken;
                return this;
            }

            public ProductDetailsParams build() {
                if (mDetails == null) throw new IllegalArgumentException("Product details must be set");
                return new ProductDetailsParams(mDetails, mOfferToken);
            }
        }
    }
}
