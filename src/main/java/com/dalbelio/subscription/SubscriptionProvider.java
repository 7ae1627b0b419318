/*
 * Holds one process-wide ISubscriptionService. get returns null until set is called, and set
 * replaces any earlier service.
 */
package com.dalbelio.subscription;

import androidx.annotation.Nullable;

public final class SubscriptionProvider {
    private SubscriptionProvider() { }

    public static void set(@Nullable ISubscriptionService service) {
        sService = service;
    }

    @Nullable
    public static ISubscriptionService get() {
        return sService;
    }

    @Nullable
    private static volatile ISubscriptionService sService;
}
