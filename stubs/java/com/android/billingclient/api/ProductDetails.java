// Stand-in for the Play Billing library (com.android.billingclient.api): not the real SDK.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A catalogue product, read from its catalogue entry: a one-time product has one price
 * ("price", "micros", "currency"), a subscription a list of "offers", each a base plan with an
 * optional offer id, tags and pricing "phases" (ISO "period", price, "recurrence" infinite,
 * finite with "cycles", or once).
 */
public final class ProductDetails {
    public static final class RecurrenceMode {
        public static final int INFINITE_RECURRING = 1;
        public static final int FINITE_RECURRING = 2;
        public static final int NON_RECURRING = 3;
    }

    private final String mId;
    private final String mType;
    private final String mName;
    private final OneTimePurchaseOfferDetails mOneTime;
    private final List<SubscriptionOfferDetails> mOffers;

    ProductDetails(JSONObject entry) throws JSONException {
        mId = entry.getString("productId");
        mType = entry.getString("type");
        mName = entry.optString("name", mId);
        if (BillingClient.ProductType.SUBS.equals(mType)) {
            mOneTime = null;
            mOffers = new ArrayList<>();
            JSONArray offers = entry.getJSONArray("offers");
            for (int i = 0; i < offers.length(); i++) {
                mOffers.add(new SubscriptionOfferDetails(mId, offers.getJSONObject(i)));
            }
        } else {
            mOneTime = new OneTimePurchaseOfferDetails(entry);
            mOffers = null;
        }
    }

    public String getProductId() { return mId; }

    public String getProductType() { return mType; }

    public String getName() { return mName; }

    /** Null for a subscription. */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() { return mOneTime; }

    /** Null for a one-time product. */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() { return mOffers; }

    public static final class OneTimePurchaseOfferDetails {
        private final String mPrice;
        private final long mMicros;
        private final String mCurrency;

        OneTimePurchaseOfferDetails(JSONObject entry) throws JSONException {
            mPrice = entry.getString("price");
            mMicros = entry.getLong("micros");
            mCurrency = entry.getString("currency");
        }

        public String getFormattedPrice() { return mPrice; }

        public long getPriceAmountMicros() { return mMicros; }

        public String getPriceCurrencyCode() { return mCurrency; }
    }

    public static final class SubscriptionOfferDetails {
        private final String mBasePlan;
        private final String mOfferId;
        private final String mToken;
        private final List<String> mTags = new ArrayList<>();
        private final PricingPhases mPhases;

        SubscriptionOfferDetails(String productId, JSONObject offer) throws JSONException {
            mBasePlan = offer.getString("basePlanId");
            mOfferId = offer.has("offerId") ? offer.getString("offerId") : null;
            mToken = "offer:" + productId + ":" + mBasePlan + (mOfferId != null ? ":" + mOfferId : "");
            JSONArray tags = offer.optJSONArray("tags");
            for (int i = 0; tags != null && i < tags.length(); i++) mTags.add(tags.getString(i));
            List<PricingPhase> phases = new ArrayList<>();
            JSONArray list = offer.getJSONArray("phases");
            for (int i = 0; i < list.length(); i++) phases.add(new PricingPhase(list.getJSONObject(i)));
            mPhases = new PricingPhases(phases);
        }

        public String getBasePlanId() { return mBasePlan; }

        /** Null for the base plan's own offer. */
        public String getOfferId() { return mOfferId; }

        public String getOfferToken() { return mToken; }

        public List<String> getOfferTags() { return mTags; }

        public PricingPhases getPricingPhases() { return mPhases; }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> mList;

        PricingPhases(List<PricingPhase> list) { mList = list; }

        public List<PricingPhase> getPricingPhaseList() { return mList; }
    }

    public static final class PricingPhase {
        private final String mPrice;
        private final long mMicros;
        private final String mCurrency;
        private final String mPeriod;
        private final int mMode;
        private final int mCycles;

        PricingPhase(JSONObject phase) throws JSONException {
            mPrice = phase.getString("price");
            mMicros = phase.getLong("micros");
            mCurrency = phase.getString("currency");
            mPeriod = phase.getString("period");
            String recurrence = phase.optString("recurrence", "infinite");
            mMode = recurrence.equals("finite") ? RecurrenceMode.FINITE_RECURRING
                    : recurrence.equals("once") ? RecurrenceMode.NON_RECURRING : RecurrenceMode.INFINITE_RECURRING;
            mCycles = mMode == RecurrenceMode.FINITE_RECURRING ? phase.getInt("cycles") : 0;
        }

        public String getFormattedPrice() { return mPrice; }

        public long getPriceAmountMicros() { return mMicros; }

        public String getPriceCurrencyCode() { return mCurrency; }

        public String getBillingPeriod() { return mPeriod; }

        public int getRecurrenceMode() { return mMode; }

        public int getBillingCycleCount() { return mCycles; }
    }
}
