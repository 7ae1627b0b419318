// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig.FirebaseRemoteConfigValue): not the real SDK.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigValue {
    private final String m_value;

    FirebaseRemoteConfigValue(String value) {
        m_value = value;
    }

    public String asString() {
        return m_value;
    }
}
