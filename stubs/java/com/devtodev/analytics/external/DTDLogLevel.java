// Stand-in for the devtodev SDK (com.devtodev.analytics.external.DTDLogLevel): not the real SDK.
package com.devtodev.analytics.external;

public enum DTDLogLevel {
    No, Error, Warning, Info, Debug
}
