package com.dalbelio.allieverything;

import java.util.Map;

/**
 * Receives the remote config parameters once they are fetched and activated, as key to value.
 */
public interface IRemoteConfigListener {
    void onRemoteConfigUpdate(Map<String, String> map);
}
