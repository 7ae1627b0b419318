package com.dalbelio.subscription;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Most calls return void, so outcomes reach callers only through the listener.
 */
public interface ISubscriptionService {
    /**
     * Accepts null, leaving no listener.
     */
    void setListener(@Nullable ISubscriptionListener listener);
    void initPayWall(@NonNull String locale);
    void initPayWall(@NonNull String profile, @NonNull String locale);
    void requestProfile(@Nullable String plans);
    void resendState();
    boolean hasStoreProfile();
    void makePurchase(@NonNull String sku);
    void makePurchase(@NonNull String sku, int offersTokenId);
    void restorePurchases();

    boolean isInitialized();
}
