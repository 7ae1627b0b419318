// Stand-in for the Play Billing library (com.android.billingclient.api): not the real SDK.
package com.android.billingclient.api;

import java.util.List;

/** Products found, and the asked-for ids the store does not sell as the asked type. */
public final class QueryProductDetailsResult {
    private final List<ProductDetails> mDetails;
    private final List<UnfetchedProduct> mUnfetched;

    QueryProductDetailsResult(List<ProductDetails> details, List<UnfetchedProduct> unfetched) {
        mDetails = details;
        mUnfetched = unfetched;
    }

    public List<ProductDetails> getProductDetailsList() { return mDetails; }

    public List<UnfetchedProduct> getUnfetchedProductList() { return mUnfetched; }
}
