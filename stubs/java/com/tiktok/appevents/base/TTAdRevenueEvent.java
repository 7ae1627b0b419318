// Stand-in for the TikTok Business SDK (com.tiktok.appevents.base.TTAdRevenueEvent): not the real SDK.
package com.tiktok.appevents.base;

import org.json.JSONObject;

/** An ad revenue event with its properties. */
public class TTAdRevenueEvent {
    public static final String EVENT_NAME = "ImpressionLevelAdRevenue";
    private final JSONObject m_properties;

    private TTAdRevenueEvent(JSONObject properties) {
        m_properties = properties;
    }

    public static Builder newBuilder(JSONObject properties) {
        return new Builder(properties);
    }

    public JSONObject getProperties() {
        return m_properties;
    }

    @Override
    public String toString() {
        return EVENT_NAME + " " + m_properties;
    }

    public static class Builder {
        private final JSONObject m_properties;

        Builder(JSONObject properties) {
            m_properties = properties;
        }

        public TTAdRevenueEvent build() {
            return new TTAdRevenueEvent(m_properties);
        }
    }
}
