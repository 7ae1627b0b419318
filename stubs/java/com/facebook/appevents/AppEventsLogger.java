// Stand-in for the Facebook SDK (com.facebook.appevents.AppEventsLogger): not the real SDK.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps the app events and purchases it is sent, in order (sent()), e.g.
 * "logEvent AdImpression {ad_type=reward_video, fb_currency=USD}" or "logPurchase 0.99 USD".
 */
public class AppEventsLogger {
    /**
     * Each logged event and purchase is only added to this list, which all loggers share; the
     * Facebook SDK instead queues app events and sends them to Facebook's servers.
     */
    private static final List<String> s_sent = new ArrayList<>();

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        FacebookSdk.markInitialized();
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        Map<String, Object> sorted = new TreeMap<>();
        if (parameters != null) {
            for (String key : parameters.keySet()) sorted.put(key, parameters.get(key));
        }
        record("logEvent " + eventName + " " + sorted);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        record("logPurchase " + purchaseAmount.toPlainString() + " " + currency.getCurrencyCode());
    }

    private static void record(String line) {
        synchronized (s_sent) {
            s_sent.add(line);
        }
    }

    public static List<String> sent() {
        synchronized (s_sent) {
            return new ArrayList<>(s_sent);
        }
    }

    public static void clear() {
        synchronized (s_sent) {
            s_sent.clear();
        }
    }
}
