// Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics.FirebaseCrashlytics): not the real SDK.
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the custom keys (latest value each) and the log lines in order, as the context that the
 * next crash report would carry. No report is ever sent.
 */
public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics s_instance = new FirebaseCrashlytics();
    private final Map<String, String> m_keys = new HashMap<>();
    private final List<String> m_log = new ArrayList<>();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return s_instance;
    }

    public synchronized void setCustomKey(String key, String value) {
        m_keys.put(key, value);
    }

    public synchronized void setCustomKey(String key, long value) {
        m_keys.put(key, Long.toString(value));
    }

    public synchronized void log(String message) {
        m_log.add(message);
    }

    public synchronized Map<String, String> keys() {
        return new HashMap<>(m_keys);
    }

    public synchronized List<String> logLines() {
        return new ArrayList<>(m_log);
    }

    public synchronized void clear() {
        m_keys.clear();
        m_log.clear();
    }
}
