// Stand-in for the Adjust SDK (com.adjust.sdk.LogLevel): not the real SDK.
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE, DEBUG, INFO, WARN, ERROR, ASSERT, SUPPRESS
}
