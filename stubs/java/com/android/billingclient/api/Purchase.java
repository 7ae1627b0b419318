// Stand-in for the Play Billing library (com.android.billingclient.api): not the real SDK.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A purchase as the store reports it: its JSON (order id, product, time, state, token) and a
 * signature, empty here since the stand-in holds no signing key.
 */
public final class Purchase {
    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String mJson;
    private final String mSignature;
    private final JSONObject mData;

    Purchase(String json, String signature) throws JSONException {
        mJson = json;
        mSignature = signature;
        mData = new JSONObject(json);
    }

    public String getOriginalJson() { return mJson; }

    public String getSignature() { return mSignature; }

    public String getPurchaseToken() { return mData.optString("purchaseToken"); }

    public long getPurchaseTime() { return mData.optLong("purchaseTime"); }

    /** JSON state 0 is a completed purchase, 4 a pending one. */
    public int getPurchaseState() {
        int state = mData.optInt("purchaseState", -1);
        return state == 0 ? PurchaseState.PURCHASED : state == 4 ? PurchaseState.PENDING : PurchaseState.UNSPECIFIED_STATE;
    }

    public List<String> getProducts() { return getSkus(); }

    public ArrayList<String> getSkus() {
        ArrayList<String> ids = new ArrayList<>();
        if (mData.has("productId")) ids.add(mData.optString("productId"));
        return ids;
    }

    @Override
    public String toString() { return "Purchase. Json: " + mJson; }
}
