package com.dalbelio.subscription;

import androidx.annotation.Nullable;

/**
 * Status values correspond to SubscriptionStatus constants. The profile, orderId and plans
 * arguments may be null.
 */
public interface ISubscriptionListener {
    void onSubscriptionInitialize(int status);
    void onSubscriptionProfile(@Nullable String profile, int status, String message);
    void onSubscriptionPurchase(@Nullable String orderId, int status);
    void onSubscriptionPlans(@Nullable String plans, int status, String message);
    void onSubscriptionRestore(int status);
}
