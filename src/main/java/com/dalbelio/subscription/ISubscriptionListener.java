package com.dalbelio.subscription;

import androidx.annotation.Nullable;

/**
 * Status values correspond to SubscriptionStatus constants. Any of the string arguments may be
 * null.
 */
public interface ISubscriptionListener {
    void onSubscriptionInitialize(int status);
    void onSubscriptionProfile(@Nullable String placement, int status, String message);
    void onSubscriptionPurchase(@Nullable String placement, int status);
    void onSubscriptionPlans(@Nullable String placement, int status, String plans);
    void onSubscriptionRestore(int status);
}
