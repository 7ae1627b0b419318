// Stand-in for the Facebook SDK (com.facebook.FacebookSdk): not the real SDK.
package com.facebook;

import java.util.EnumSet;
import java.util.Set;

/**
 * Holds the settings it is given. The SDK counts as initialised once a logger has been made.
 */
public final class FacebookSdk {
    private static volatile boolean s_initialized;
    private static volatile boolean s_autoLogAppEvents = true;
    private static volatile boolean s_debug;
    private static final Set<LoggingBehavior> s_behaviors = EnumSet.noneOf(LoggingBehavior.class);

    private FacebookSdk() {
    }

    public static boolean isInitialized() {
        return s_initialized;
    }

    /** The stand-in SDK counts as initialised once a logger exists. */
    public static void markInitialized() {
        s_initialized = true;
    }

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
        s_autoLogAppEvents = enabled;
    }

    public static boolean getAutoLogAppEventsEnabled() {
        return s_autoLogAppEvents;
    }

    public static void setIsDebugEnabled(boolean enabled) {
        s_debug = enabled;
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        synchronized (s_behaviors) {
            s_behaviors.add(behavior);
        }
    }
}
