// Stand-in for the Adjust SDK (com.adjust.sdk.AdjustConfig): not the real SDK.
package com.adjust.sdk;

import android.content.Context;

/**
 * Only stores its settings; Adjust.initSdk reads the context, app token, environment and
 * attribution listener from them.
 */
public class AdjustConfig {
    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_PRODUCTION = "production";

    final Context context;
    final String appToken;
    final String environment;
    LogLevel logLevel = LogLevel.INFO;
    OnAttributionChangedListener attributionListener;
    boolean sendInBackground;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.context = context;
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setLogLevel(LogLevel level) {
        logLevel = level;
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
        attributionListener = listener;
    }

    public void enableSendingInBackground() {
        sendInBackground = true;
    }
}
