/*
 * Defines the subscription store contract: paywalls are set up per placement, then profiles,
 * purchases and restores are requested. The listener callbacks mirror these calls.
 */
package com.dalbelio.subscription;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface ISubscriptionService {
    void setListener(@Nullable ISubscriptionListener listener);
    void initPayWall(@NonNull String placement);
    void initPayWall(@NonNull String placement, @NonNull String productId);
    void requestProfile(@Nullable String placement);
    void resendState();
    boolean hasStoreProfile();
    void makePurchase(@NonNull String placement);
    void makePurchase(@NonNull String placement, int planIndex);
    void restorePurchases();

    boolean isInitialized();
}
