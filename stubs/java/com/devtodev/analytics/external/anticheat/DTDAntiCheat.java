// Stand-in for the devtodev SDK (com.devtodev.analytics.external.anticheat.DTDAntiCheat): not the real SDK.
package com.devtodev.analytics.external.anticheat;

import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Checks a store receipt's signature (SHA1withRSA) against the base64 public key it is given. A
 * missing or unusable key, receipt or signature makes the receipt invalid. The answer comes on the
 * main thread.
 */
public class DTDAntiCheat {
    public static final DTDAntiCheat INSTANCE = new DTDAntiCheat();

    private DTDAntiCheat() {
    }

    public void verifyPayment(String receipt, String signature, String publicKey, final Function1<DTDVerifyResponse, Unit> completionHandler) {
        final DTDVerifyResponse response = new DTDVerifyResponse(verify(receipt, signature, publicKey) ? DTDReceiptStatus.ReceiptValid : DTDReceiptStatus.ReceiptNotValid);
        new Handler(Looper.getMainLooper()).post(() -> completionHandler.invoke(response));
    }

    static boolean verify(String receipt, String signature, String publicKey) {
        if (receipt == null || signature == null || publicKey == null || publicKey.isEmpty()) return false;
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(receipt.getBytes(StandardCharsets.UTF_8));
            return sig.verify(Base64.getDecoder().decode(signature));
        } catch (Exception e) {
            return false;
        }
    }
}
