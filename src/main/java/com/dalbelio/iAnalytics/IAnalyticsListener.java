/*
 * Defines the callbacks that analytics providers use to report readiness and results to their
 * manager, and to read or write per-user preferences. FirebaseImpl calls onFirebaseReady once its
 * app instance id is known, and uses the user preference pair for its one-time tutorial_begin
 * event.
 */
package com.dalbelio.iAnalytics;

import java.util.Map;

public interface IAnalyticsListener {
	public void onFirebaseReady();
	public void onAdjustReady();
	public void onAdjustAttribution(Map<String, String> attributes);
	public void onAppsflyerReady();
	public void onD2DReady();
	public void onAbTestConfigUpdate(boolean success, Map<String, String> attributes);
	public void onAbTestConfigReceived();
	public long getUserSharedPreferences(String key, int defValue);
	public void setUserSharedPreferences(String key, int value);
	void verifyInAppCallback(boolean success, Map<String, Object> params);
	void concatUserPrefs(String key, String value);
	void setUserPrefs(Map<String, String> userPrefs);
	void setUserPrefs(String key, String value);
	void setUserPrefs(String key, int value);
	boolean getResourceBoolean(String key, boolean defaultValue);
}
