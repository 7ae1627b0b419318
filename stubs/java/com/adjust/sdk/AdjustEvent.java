// Stand-in for the Adjust SDK (com.adjust.sdk.AdjustEvent): not the real SDK.
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects the token, revenue, order id and parameters for toString, whose line Adjust.trackEvent
 * records; LinkedHashMap prints the parameters in the order they were added.
 */
public class AdjustEvent {
    final String token;
    Double revenue;
    String currency;
    String orderId;
    final Map<String, String> callbackParameters = new LinkedHashMap<>();
    final Map<String, String> partnerParameters = new LinkedHashMap<>();

    public AdjustEvent(String eventToken) {
        token = eventToken;
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void addCallbackParameter(String key, String value) {
        callbackParameters.put(key, value);
    }

    public void addPartnerParameter(String key, String value) {
        partnerParameters.put(key, value);
    }

    /** e.g. "tok1 revenue=4.99 USD orderId=GPA.1 callback={level_number=5}"; empty parts left out. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(String.valueOf(token));
        if (revenue != null) sb.append(" revenue=").append(revenue).append(' ').append(currency);
        if (orderId != null) sb.append(" orderId=").append(orderId);
        if (!callbackParameters.isEmpty()) sb.append(" callback=").append(callbackParameters);
        if (!partnerParameters.isEmpty()) sb.append(" partner=").append(partnerParameters);
        return sb.toString();
    }
}
