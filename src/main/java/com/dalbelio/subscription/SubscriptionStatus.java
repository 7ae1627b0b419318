/*
 * Integer status codes run from UNKNOWN at 0 to EMPTY_PRODUCTS at 8. They are plain int constants
 * so they fit int status parameters, and the class cannot be instantiated.
 */
package com.dalbelio.subscription;

public final class SubscriptionStatus {

    private SubscriptionStatus() {
    }

    public static final int UNKNOWN = 0;
    public static final int SUCCESS = 1;
    public static final int ERROR = 2;
    public static final int FAILED = 3;
    public static final int PENDING = 4;
    public static final int CANCELLED = 5;
    public static final int RESTORED = 6;
    public static final int PAYWALL_NOT_FOUND = 7;
    public static final int EMPTY_PRODUCTS = 8;
}
