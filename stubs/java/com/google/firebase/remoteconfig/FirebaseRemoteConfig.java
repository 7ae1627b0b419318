// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig.FirebaseRemoteConfig): not the real SDK.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The "server" is the store in serverParameters(), which a test may fill. A fetch copies that
 * store, activation makes the copy the active config, and getAll serves the active config.
 */
public class FirebaseRemoteConfig {
    private static final Map<String, String> s_server = Collections.synchronizedMap(new LinkedHashMap<>());
    private static final FirebaseRemoteConfig s_instance = new FirebaseRemoteConfig();
    private Map<String, String> m_active = new LinkedHashMap<>();
    private int m_fetchCount;

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return s_instance;
    }

    /** Succeeds with true when the activated config differs from the one active before. */
    public Task<Boolean> fetchAndActivate() {
        TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
        Map<String, String> fetched;
        synchronized (s_server) {
            fetched = new LinkedHashMap<>(s_server);
        }
        boolean changed;
        synchronized (this) {
            m_fetchCount++;
            changed = !fetched.equals(m_active);
            m_active = fetched;
        }
        source.setResult(changed);
        return source.getTask();
    }

    public synchronized Map<String, FirebaseRemoteConfigValue> getAll() {
        Map<String, FirebaseRemoteConfigValue> all = new HashMap<>();
        for (Map.Entry<String, String> e : m_active.entrySet()) {
            all.put(e.getKey(), new FirebaseRemoteConfigValue(e.getValue()));
        }
        return all;
    }

    /** The server's parameters; a test may change them. */
    public static Map<String, String> serverParameters() {
        return s_server;
    }

    public synchronized int fetchCount() {
        return m_fetchCount;
    }
}
