// Stand-in for the Play Billing library (com.android.billingclient.api): not the real SDK.
package com.android.billingclient.api;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The store behind the stand-in, one per process. Its catalogue is the app asset
 * billing_catalogue.json (a JSON array of ProductDetails entries). It answers unpaid: a purchase
 * flow ends cancelled by the user and nothing is owned. The private flag paid is for tests alone,
 * which may set it by reflection; then a purchase completes and is owned until consumed.
 */
final class Store {
    private static final String CATALOGUE = "billing_catalogue.json";
    private static final SecureRandom RANDOM = new SecureRandom();

    private static boolean paid = false;
    private static boolean loaded = false;
    private static final Map<String, ProductDetails> products = new LinkedHashMap<>();
    /** Owned purchases by purchase token. */
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();

    private Store() {}

    static synchronized void load(Context context) {
        if (loaded) return;
        try (InputStream in = context.getAssets().open(CATALOGUE)) {
            add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            loaded = true;
        } catch (Exception e) {
            throw new IllegalStateException("store catalogue unreadable", e);
        }
    }

    /** Adds one catalogue entry, or an array of them (tests reach it by reflection). */
    private static synchronized void add(String json) throws JSONException {
        Object value = new JSONTokener(json).nextValue();
        JSONArray entries = value instanceof JSONArray ? (JSONArray) value : new JSONArray().put(value);
        for (int i = 0; i < entries.length(); i++) {
            ProductDetails details = new ProductDetails(entries.getJSONObject(i));
            products.put(details.getProductId(), details);
        }
    }

    static BillingResult result(int code) {
        String message;
        switch (code) {
            case BillingClient.BillingResponseCode.OK: message = ""; break;
            case BillingClient.BillingResponseCode.USER_CANCELED: message = "User canceled the purchase."; break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE: message = "Item is not available for purchase."; break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED: message = "Item is already owned."; break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED: message = "Item is not owned."; break;
            default: message = "Invalid purchase request."; break;
        }
        return new BillingResult(code, message);
    }

    static synchronized QueryProductDetailsResult query(List<QueryProductDetailsParams.Product> asked) {
        List<ProductDetails> found = new ArrayList<>();
        List<UnfetchedProduct> unfetched = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : asked) {
            ProductDetails details = products.get(product.productId);
            if (details != null && details.getProductType().equals(product.productType)) found.add(details);
            else unfetched.add(new UnfetchedProduct(product.productId, UnfetchedProduct.PRODUCT_NOT_FOUND));
        }
        return new QueryProductDetailsResult(found, unfetched);
    }

    static synchronized List<Purchase> owned(String type) {
        List<Purchase> result = new ArrayList<>();
        for (Purchase purchase : owned.values()) {
            if (products.get(purchase.getProducts().get(0)).getProductType().equals(type)) result.add(purchase);
        }
        return result;
    }

    /** The flow's outcome; a completed purchase is added to out. */
    static synchronized int buy(BillingFlowParams params, String packageName, List<Purchase> out) {
        if (params.products.size() != 1) return BillingClient.BillingResponseCode.DEVELOPER_ERROR;
        BillingFlowParams.ProductDetailsParams item = params.products.get(0);
        ProductDetails details = products.get(item.details.getProductId());
        if (details == null) return BillingClient.BillingResponseCode.ITEM_UNAVAILABLE;
        boolean subs = details.getSubscriptionOfferDetails() != null;
        if (subs && !hasOffer(details, item.offerToken)) return BillingClient.BillingResponseCode.DEVELOPER_ERROR;
        if (!paid) return BillingClient.BillingResponseCode.USER_CANCELED;
        for (Purchase purchase : owned.values()) {
            if (purchase.getProducts().contains(details.getProductId())) return BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", String.format("GPA.%04d-%04d-%04d-%05d", RANDOM.nextInt(10000),
                    RANDOM.nextInt(10000), RANDOM.nextInt(10000), RANDOM.nextInt(100000)));
            json.put("packageName", packageName);
            json.put("productId", details.getProductId());
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", token());
            if (params.accountId != null) json.put("obfuscatedAccountId", params.accountId);
            json.put("quantity", 1);
            json.put("autoRenewing", subs);
            json.put("acknowledged", false);
            Purchase purchase = new Purchase(json.toString(), "");
            owned.put(purchase.getPurchaseToken(), purchase);
            out.add(purchase);
            return BillingClient.BillingResponseCode.OK;
        } catch (JSONException e) {
            return BillingClient.BillingResponseCode.DEVELOPER_ERROR;
        }
    }

    static synchronized int consume(String token) {
        return owned.remove(token) != null ? BillingClient.BillingResponseCode.OK : BillingClient.BillingResponseCode.ITEM_NOT_OWNED;
    }

    static synchronized int acknowledge(String token) {
        Purchase purchase = owned.get(token);
        if (purchase == null) return BillingClient.BillingResponseCode.ITEM_NOT_OWNED;
        try {
            JSONObject json = new JSONObject(purchase.getOriginalJson()).put("acknowledged", true);
            owned.put(token, new Purchase(json.toString(), purchase.getSignature()));
            return BillingClient.BillingResponseCode.OK;
        } catch (JSONException e) {
            return BillingClient.BillingResponseCode.DEVELOPER_ERROR;
        }
    }

    private static boolean hasOffer(ProductDetails details, String offerToken) {
        for (ProductDetails.SubscriptionOfferDetails offer : details.getSubscriptionOfferDetails()) {
            if (offer.getOfferToken().equals(offerToken)) return true;
        }
        return false;
    }

    private static String token() {
        String letters = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < 48; i++) token.append(letters.charAt(RANDOM.nextInt(letters.length())));
        return token.toString();
    }
}
