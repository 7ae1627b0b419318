// Stand-in for the devtodev SDK (com.devtodev.analytics.external.abtest.DTDRemoteConfigListener): not the real SDK.
package com.devtodev.analytics.external.abtest;

public interface DTDRemoteConfigListener {
    void onReceived(DTDRemoteConfigReceiveResult result);

    void onPrepareToChange();

    void onChanged(DTDRemoteConfigChangeResult result, Exception error);
}
