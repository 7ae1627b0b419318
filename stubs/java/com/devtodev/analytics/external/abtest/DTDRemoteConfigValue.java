// Stand-in for the devtodev SDK (com.devtodev.analytics.external.abtest.DTDRemoteConfigValue): not the real SDK.
package com.devtodev.analytics.external.abtest;

public class DTDRemoteConfigValue {
    private final Object m_value;

    DTDRemoteConfigValue(Object value) {
        m_value = value;
    }

    /** null when the key has no value. */
    public String getStringValue() {
        return m_value == null ? null : m_value.toString();
    }
}
