// Stand-in for the devtodev SDK (com.devtodev.analytics.external.abtest.DTDRemoteConfigChangeResult): not the real SDK.
package com.devtodev.analytics.external.abtest;

public enum DTDRemoteConfigChangeResult {
    Success, Failure
}
