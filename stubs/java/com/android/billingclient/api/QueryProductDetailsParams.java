// Stand-in for the Play Billing library (com.android.billingclient.api): not the real SDK.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/** The products to look up; the store refuses an empty query. */
public final class QueryProductDetailsParams {
    final List<Product> products;

    private QueryProductDetailsParams(List<Product> products) { this.products = products; }

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private List<Product> mProducts = new ArrayList<>();

        public Builder setProductList(List<Product> products) {
            mProducts = new ArrayList<>(products);
            return this;
        }

        public QueryProductDetailsParams build() {
            if (mProducts.isEmpty()) throw new IllegalArgumentException("Product list must not be empty");
            return new QueryProductDetailsParams(mProducts);
        }
    }

    public static final class Product {
        final String productId;
        final String productType;

        private Product(String id, String type) {
            productId = id;
            productType = type;
        }

        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder {
            private String mId;
            private String mType;

            public Builder setProductId(String id) {
                mId = id;
                return this;
            }

            public Builder setProductType(String type) {
                mType = type;
                return this;
            }

            public Product build() {
                if (mId == null || mType == null) throw new IllegalArgumentException("Product id and type must be set");
                return new Product(mId, mType);
            }
        }
    }
}
