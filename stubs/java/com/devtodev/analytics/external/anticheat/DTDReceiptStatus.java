// Stand-in for the devtodev SDK (com.devtodev.analytics.external.anticheat.DTDReceiptStatus): not the real SDK.
package com.devtodev.analytics.external.anticheat;

public enum DTDReceiptStatus {
    ReceiptValid, ReceiptNotValid, ReceiptServerError, ReceiptSandbox, ReceiptInternalError
}
