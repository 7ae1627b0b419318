// Stand-in for the Facebook SDK (com.facebook.LoggingBehavior): not the real SDK.
package com.facebook;

public enum LoggingBehavior {
    REQUESTS, APP_EVENTS, DEVELOPER_ERRORS
}
