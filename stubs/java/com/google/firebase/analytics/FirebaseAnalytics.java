// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics): not the real SDK.
package com.google.firebase.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Keeps every call in order (sent()) and the user properties it accepted (userProperties()).
 * Nothing leaves the device. Names and values past Firebase's limits are not stored.
 */
public final class FirebaseAnalytics {
    private static final String PREFS = "firebase_analytics_standin";
    private static final Pattern NAME = Pattern.compile("[A-Za-z][A-Za-z0-9_]*");
    private static final List<String> s_sent = new ArrayList<>();
    private static final Map<String, String> s_userProperties = new HashMap<>();
    private static FirebaseAnalytics s_instance;
    private final Context m_app;

    private FirebaseAnalytics(Context app) {
        m_app = app;
    }

    /** One instance per application; a new application (a new install under test) gets a new one. */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (s_instance == null || s_instance.m_app != app) s_instance = new FirebaseAnalytics(app);
        return s_instance;
    }

    public void logEvent(String name, Bundle params) {
        record("logEvent " + name + " " + format(params));
    }

    /** A null value clears the property. */
    public void setUserProperty(String name, String value) {
        record("setUserProperty " + name + "=" + value);
        if (name == null || name.length() > 24 || !NAME.matcher(name).matches()) return;
        synchronized (s_userProperties) {
            if (value == null) s_userProperties.remove(name);
            else if (value.length() <= 36) s_userProperties.put(name, value);
        }
    }

    /** The id is made on first use and kept for the install. */
    public Task<String> getAppInstanceId() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        SharedPreferences prefs = m_app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id;
        synchronized (FirebaseAnalytics.class) {
            id = prefs.getString("app_instance_id", null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("app_instance_id", id).commit();
            }
        }
        source.setResult(id);
        return source.getTask();
    }

    static String format(Bundle b) {
        if (b == null) return "null";
        Map<String, Object> sorted = new TreeMap<>();
        for (String key : b.keySet()) sorted.put(key, b.get(key));
        return sorted.toString();
    }

    private static void record(String line) {
        synchronized (s_sent) {
            s_sent.add(line);
        }
    }

    /** What the app sent, in order, e.g. "logEvent level_number {level_number=5}". */
    public static List<String> sent() {
        synchronized (s_sent) {
            return new ArrayList<>(s_sent);
        }
    }

    public static Map<String, String> userProperties() {
        synchronized (s_userProperties) {
            return new HashMap<>(s_userProperties);
        }
    }

    public static void clear() {
        synchronized (s_sent) {
            s_sent.clear();
        }
        synchronized (s_userProperties) {
            s_userProperties.clear();
        }
    }
}
