// Stand-in for the Adjust SDK (com.adjust.sdk.OnAttributionChangedListener): not the real SDK.
package com.adjust.sdk;

public interface OnAttributionChangedListener {
    void onAttributionChanged(AdjustAttribution attribution);
}
