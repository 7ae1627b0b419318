// Stand-in for the devtodev SDK (com.devtodev.analytics.external.abtest.DTDRemoteConfig): not the real SDK.
package com.devtodev.analytics.external.abtest;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the defaults the game sets and the applied config. The server here holds no experiment,
 * so applying the config gives the defaults.
 */
public class DTDRemoteConfig {
    public static final DTDRemoteConfig INSTANCE = new DTDRemoteConfig();

    private double m_remoteConfigWaiting;
    private double m_groupDefinitionWaiting;
    private final Map<String, Object> m_defaults = new HashMap<>();
    private final Map<String, Object> m_applied = new HashMap<>();

    private DTDRemoteConfig() {
    }

    public synchronized void setRemoteConfigWaiting(double seconds) {
        m_remoteConfigWaiting = seconds;
    }

    public synchronized void setGroupDefinitionWaiting(double seconds) {
        m_groupDefinitionWaiting = seconds;
    }

    public synchronized void setDefaults(Map<String, Object> defaults) {
        m_defaults.clear();
        m_defaults.putAll(defaults);
    }

    /** With no experiment on the server, the applied config is the defaults. */
    public synchronized void applyConfig() {
        m_applied.clear();
        m_applied.putAll(m_defaults);
    }

    public synchronized Map<String, DTDRemoteConfigValue> getConfig() {
        Map<String, DTDRemoteConfigValue> config = new HashMap<>();
        for (Map.Entry<String, Object> e : m_applied.entrySet()) {
            config.put(e.getKey(), new DTDRemoteConfigValue(e.getValue()));
        }
        return config;
    }

    /** Forgets defaults and applied config, as a new process would. */
    public synchronized void clear() {
        m_defaults.clear();
        m_applied.clear();
    }
}
