// Stand-in for the devtodev SDK (com.devtodev.analytics.external.analytics.DTDAnalytics): not the real SDK.
package com.devtodev.analytics.external.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.devtodev.analytics.external.abtest.DTDRemoteConfigChangeResult;
import com.devtodev.analytics.external.abtest.DTDRemoteConfigListener;
import com.devtodev.analytics.external.abtest.DTDRemoteConfigReceiveResult;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Keeps every call in order (sent(), e.g. "levelUp 5"). Initialising makes the user id once per
 * install and then runs the completion callback. With the A/B test the server is asked for an
 * experiment; it holds none, so the listener hears an empty answer and then a successful change
 * to the defaults. Callbacks run on the main thread.
 */
public class DTDAnalytics {
    public static final DTDAnalytics INSTANCE = new DTDAnalytics();
    private static final String PREFS = "devtodev_standin";

    private final List<String> m_sent = new ArrayList<>();
    private Function0<Unit> m_initCallback;
    private String m_userId = "";
    private boolean m_initialized;

    private DTDAnalytics() {
    }

    public synchronized void setInitializationCompleteCallback(Function0<Unit> callback) {
        m_initCallback = callback;
    }

    public void initialize(String appId, DTDAnalyticsConfiguration configuration, Context context) {
        record("initialize " + appId);
        start(context);
    }

    public void initializeWithAbTest(String appId, DTDAnalyticsConfiguration configuration, Context context, final DTDRemoteConfigListener listener) {
        record("initializeWithAbTest " + appId);
        start(context);
        post(() -> {
            listener.onReceived(DTDRemoteConfigReceiveResult.Empty);
            listener.onPrepareToChange();
            listener.onChanged(DTDRemoteConfigChangeResult.Success, null);
        });
    }

    private void start(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString("user_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("user_id", id).commit();
        }
        final Function0<Unit> callback;
        synchronized (this) {
            m_userId = id;
            m_initialized = true;
            callback = m_initCallback;
        }
        if (callback != null) post(() -> callback.invoke());
    }

    /** "" until the SDK is initialised. */
    public void getUserId(final Function1<String, Unit> completionHandler) {
        final String id;
        synchronized (this) {
            id = m_userId;
        }
        post(() -> completionHandler.invoke(id));
    }

    /** A one-way hash of the user id; "" until the SDK is initialised. */
    public void getObfuscatedAccountId(final Function1<String, Unit> completionHandler) {
        final String id;
        synchronized (this) {
            id = m_userId;
        }
        post(() -> completionHandler.invoke(id.isEmpty() ? "" : sha256(id)));
    }

    public void tutorial(int step) {
        record("tutorial " + step);
    }

    public void levelUp(int level) {
        record("levelUp " + level);
    }

    public void startProgressionEvent(String eventName) {
        record("startProgressionEvent " + eventName);
    }

    public void customEvent(String eventName) {
        record("customEvent " + eventName);
    }

    public void customEvent(String eventName, DTDCustomEventParameters parameters) {
        record("customEvent " + eventName + " " + parameters.getAllParameters());
    }

    public void adImpression(String network, double revenue, String placement, String unit) {
        record("adImpression " + network + " " + revenue + " " + placement + " " + unit);
    }

    public void realCurrencyPayment(String orderId, double price, String productId, String currencyCode) {
        record("realCurrencyPayment " + orderId + " " + price + " " + productId + " " + currencyCode);
    }

    public void subscriptionPayment(String orderId, double price, String productId, String currencyCode) {
        record("subscriptionPayment " + orderId + " " + price + " " + productId + " " + currencyCode);
    }

    /** Nothing is buffered here: every event is kept as soon as it is sent. */
    public void sendBufferedEvents() {
    }

    public synchronized boolean isInitialized() {
        return m_initialized;
    }

    private synchronized void record(String line) {
        m_sent.add(line);
    }

    public synchronized List<String> sent() {
        return new ArrayList<>(m_sent);
    }

    /** Forgets the record and the started SDK, as a new process would. */
    public synchronized void clear() {
        m_sent.clear();
        m_initCallback = null;
        m_userId = "";
        m_initialized = false;
    }

    private static String sha256(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%064x", new BigInteger(1, d));
        } catch (Exception e) {
            return "";
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
