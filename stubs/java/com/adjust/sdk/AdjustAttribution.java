// Stand-in for the Adjust SDK (com.adjust.sdk.AdjustAttribution): not the real SDK.
package com.adjust.sdk;

/**
 * Where the install came from. Fields the network did not give stay null.
 */
public class AdjustAttribution {
    public String trackerName;
    public String network;
    public String campaign;
    public String adgroup;
    public String creative;

    @Override
    public String toString() {
        return "tracker: " + trackerName + " network: " + network + " campaign: " + campaign
                + " adgroup: " + adgroup + " creative: " + creative;
    }
}
