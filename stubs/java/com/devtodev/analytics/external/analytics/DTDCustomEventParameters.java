// Stand-in for the devtodev SDK (com.devtodev.analytics.external.analytics.DTDCustomEventParameters): not the real SDK.
package com.devtodev.analytics.external.analytics;

import java.util.Map;
import java.util.TreeMap;

/** Typed event parameters; a key added again keeps its last value. */
public class DTDCustomEventParameters {
    private final Map<String, Object> m_parameters = new TreeMap<>();

    public void add(String key, String value) {
        m_parameters.put(key, value);
    }

    public void add(String key, int value) {
        m_parameters.put(key, value);
    }

    public void add(String key, boolean value) {
        m_parameters.put(key, value);
    }

    public void add(String key, double value) {
        m_parameters.put(key, value);
    }

    public Map<String, Object> getAllParameters() {
        return new TreeMap<>(m_parameters);
    }
}
