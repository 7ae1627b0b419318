package com.dalbelio.iAnalytics;

import java.util.Map;

/**
 * One analytics backend as JAnalyticsManager drives it. AnalyticsEverything gives the optional
 * members empty bodies; each provider overrides what its SDK supports.
 */
public interface IAnalyticsProvider {
	/**
	 * True once the provider's SDK has been started. A provider may sit in the manager's map
	 * before this turns true.
	 */
	public boolean IsInitialized();

	public void onStart();
	public void onResume();
	public void onPause();
	public void onStop();
	public void onDestroy();
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

	public void Event(String eventId);
	public void Event(String eventId, Map<String, Object> params);
	/**
	 * Ad revenue; the keys are the ad event params of AnalyticsEverything ("Revenue" a Double).
	 */
	public void EventAdRevenue(Map<String, Object> params);
	/**
	 * A bought item as the purchase code reports it (prices in micros, as strings).
	 */
	public void EventInApp(Map<String, Object> params);
	/**
	 * A purchase that passed verification.
	 */
	public void OnVerifiedInApp(Map<String, Object> params);
	/**
	 * The step as JSON, e.g. {"progress":3}.
	 */
	public void tutorialProgress(String json);
	/**
	 * A/B test defaults, one "key value" pair a line.
	 */
	public void setDefaultConfig(String config);
	public void FlushBuffer();

	/**
	 * The provider's own id of this user or device; "" when it has none.
	 */
	public String getUserId();
	public void setProfileAttribute(Map<String, String> attributes);
	public void setProfileAttribute(String key, String value);
	public void setProfileAttribute(String key, int value);
	public void setProfileAttribute(String key, boolean value);
	public void concatProfileAttribute(String key, String value);
}
