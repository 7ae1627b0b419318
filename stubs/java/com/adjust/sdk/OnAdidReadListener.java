// Stand-in for the Adjust SDK (com.adjust.sdk.OnAdidReadListener): not the real SDK.
package com.adjust.sdk;

public interface OnAdidReadListener {
    void onAdidRead(String adid);
}
