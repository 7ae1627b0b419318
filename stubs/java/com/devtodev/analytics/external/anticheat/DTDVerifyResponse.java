// Stand-in for the devtodev SDK (com.devtodev.analytics.external.anticheat.DTDVerifyResponse): not the real SDK.
package com.devtodev.analytics.external.anticheat;

public class DTDVerifyResponse {
    private final DTDReceiptStatus m_status;

    DTDVerifyResponse(DTDReceiptStatus status) {
        m_status = status;
    }

    public DTDReceiptStatus getReceiptStatus() {
        return m_status;
    }
}
