// Stand-in for the devtodev SDK (com.devtodev.analytics.external.people.DTDUserCard): not the real SDK.
package com.devtodev.analytics.external.people;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The user's profile: keeps every value set, in order (sent(), e.g. "set level=5"), and the
 * current values (values()). Requests are served in the order they come, so getValue reads the
 * value held when it is asked, and answers later, on the main thread.
 */
public class DTDUserCard {
    public static final DTDUserCard INSTANCE = new DTDUserCard();

    private final Map<String, Object> m_values = new HashMap<>();
    private final List<String> m_sent = new ArrayList<>();

    private DTDUserCard() {
    }

    public void set(String key, String value) {
        put(key, value);
    }

    public void set(String key, int value) {
        put(key, value);
    }

    private synchronized void put(String key, Object value) {
        m_sent.add("set " + key + "=" + value);
        m_values.put(key, value);
    }

    public void getValue(String key, final Function1<Object, Unit> completionHandler) {
        final Object value;
        synchronized (this) {
            value = m_values.get(key);
        }
        new Handler(Looper.getMainLooper()).post(() -> completionHandler.invoke(value));
    }

    public synchronized List<String> sent() {
        return new ArrayList<>(m_sent);
    }

    public synchronized Map<String, Object> values() {
        return new HashMap<>(m_values);
    }

    public synchronized void clear() {
        m_sent.clear();
        m_values.clear();
    }
}
