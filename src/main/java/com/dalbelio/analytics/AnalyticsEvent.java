package com.dalbelio.analytics;

import java.util.Map;

/**
 * One event held for a provider. The type tells which provider member receives it: a simple
 * event by id, an event with params, ad revenue or an in-app purchase.
 */
public class AnalyticsEvent {
    public enum EVENT_TYPE {
        SIMPLE_EVENT,
        PARAMS_EVENT,
        AD_EVENT,
        IN_APP_EVENT
    }

    public EVENT_TYPE m_eventType;
    public String m_eventId;
    public Map<String, Object> m_eventParams;

    public AnalyticsEvent(EVENT_TYPE eventType, String eventId, Map<String, Object> eventParams) {
        m_eventType = eventType;
        m_eventId = eventId;
        m_eventParams = eventParams;
    }

    @Override
    public String toString() {
        return m_eventType + " " + m_eventId + " " + m_eventParams;
    }
}
