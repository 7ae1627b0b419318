// Stand-in for the devtodev SDK (com.devtodev.analytics.external.analytics.DTDAnalyticsConfiguration): not the real SDK.
package com.devtodev.analytics.external.analytics;

import com.devtodev.analytics.external.DTDLogLevel;

public class DTDAnalyticsConfiguration {
    DTDLogLevel logLevel = DTDLogLevel.No;

    public void setLogLevel(DTDLogLevel level) {
        logLevel = level;
    }
}
