// Stand-in for the Play Billing library (com.android.billingclient.api): not the real SDK.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's connection to the small store in Store: it connects at once and, like the real
 * service, answers queries and purchase flows later on the main thread.
 */
public final class BillingClient {
    public static final class BillingResponseCode {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    private final String mPackage;
    private final PurchasesUpdatedListener mListener;
    private final Handler mMain = new Handler(Looper.getMainLooper());

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        Store.load(context);
        mPackage = context.getPackageName();
        mListener = listener;
    }

    public static Builder newBuilder(Context context) { return new Builder(context); }

    public static final class Builder {
        private final Context mContext;
        private PurchasesUpdatedListener mListener;

        private Builder(Context context) { mContext = context; }

        /**
         * The params are ignored here.
         */
        public Builder enablePendingPurchases(PendingPurchasesParams params) { return this; }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public BillingClient build() {
            if (mListener == null) throw new IllegalArgumentException("A purchases-updated listener is required");
            return new BillingClient(mContext, mListener);
        }
    }

    public void startConnection(BillingClientStateListener listener) {
        // The setup callback runs inside startConnection on the calling thread, whereas Play
        // Billing reports it later, on the main thread.
        listener.onBillingSetupFinished(Store.result(BillingResponseCode.OK));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        final QueryProductDetailsResult result = Store.query(params.products);
        mMain.post(() -> listener.onProductDetailsResponse(Store.result(BillingResponseCode.OK), result));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        final List<Purchase> owned = Store.owned(params.productType);
        mMain.post(() -> listener.onQueryPurchasesResponse(Store.result(BillingResponseCode.OK), owned));
    }

    /** A flow that cannot open answers at once; otherwise its outcome reaches the purchases listener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final List<Purchase> bought = new ArrayList<>();
        final int code = Store.buy(params, mPackage, bought);
        if (code == BillingResponseCode.DEVELOPER_ERROR || code == BillingResponseCode.ITEM_UNAVAILABLE) {
            return Store.result(code);
        }
        mMain.post(() -> mListener.onPurchasesUpdated(Store.result(code), bought.isEmpty() ? null : bought));
        return Store.result(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
        final String token = params.purchaseToken;
        final int code = Store.consume(token);
        mMain.post(() -> listener.onConsumeResponse(Store.result(code), token));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        final int code = Store.acknowledge(params.purchaseToken);
        mMain.post(() -> listener.onAcknowledgePurchaseResponse(Store.result(code)));
    }

    /** The store has no account messages to show (no payment is ever declined here). */
    public BillingResult showInAppMessages(Activity activity, InAppMessageParams params, final InAppMessageResponseListener listener) {
        mMain.post(() -> listener.onInAppMessageResponse(
                new InAppMessageResult(InAppMessageResult.InAppMessageResponseCode.NO_ACTION_NEEDED, null)));
        return Store.result(BillingResponseCode.OK);
    }
}
