// Stand-in for the devtodev SDK (com.devtodev.analytics.external.abtest.DTDRemoteConfigReceiveResult): not the real SDK.
package com.devtodev.analytics.external.abtest;

public enum DTDRemoteConfigReceiveResult {
    Success, Failure, Empty
}
