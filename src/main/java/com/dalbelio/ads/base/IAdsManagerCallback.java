package com.dalbelio.ads.base;

import java.util.Map;

/**
 * One callback of the game, kept by AdManager under the integer id it was registered with.
 * Each callback uses only the form that suits its id; the other forms do nothing.
 */
public interface IAdsManagerCallback {
	void callback(String par);
	void callback(String eventId, Map param);
	void callback(Map param);
}
