/*
 * Forwards analytics from the AnalyticsEverything interface to the TikTok Business SDK. init reads
 * the package name and TikTok app id from params, configures the SDK, starts tracking and sets
 * m_initialized. EventAdRevenue turns a revenue map into a TTAdRevenueEvent and tracks it.
 * FlushBuffer asks the SDK to send its queue. The other event and lifecycle methods only log or do
 * nothing, and getUserId always returns an empty string.
 */
package com.dalbelio.tiktok;

import com.dalbelio.iAnalytics.AnalyticsEverything;
import com.dalbelio.iAnalytics.IAnalyticsListener;
import com.tiktok.TikTokBusinessSdk;
import com.tiktok.appevents.base.TTAdRevenueEvent;

import java.util.Map;

import org.json.JSONObject;

public class TikTokImpl extends AnalyticsEverything {
	private static final String TAG = "!*** TikTok";
	
	// TikTok specific constants
	private static final String TIKTOK_AD_REVENUE_EVENT = "ImpressionLevelAdRevenue";
	
	/**
	 * Empty until init runs; m_appId comes from "namePackage" and m_appTTId from "tiktok_app_id",
	 * which may be null and is passed on unchecked.
	 */
	private String m_appId = "";
	private String m_appTTId = "";
	
	@Override
	public void init(IAnalyticsListener listener, Map<String, Object> params) {
		super.init(listener, params);
		
		Log("init: >>");
		m_appId = (String)params.get("namePackage");
		m_appTTId = (String)params.get("tiktok_app_id");
		
		// Validate required parameters
		if (m_appId == null || m_appId.isEmpty()) {
			Log("init error, invalid app id: <<");
			return;
		}
		
		try {
			// Initialize TikTok Business SDK
			TikTokBusinessSdk.TTConfig ttConfig = new TikTokBusinessSdk.TTConfig(m_context.getApplicationContext(), "")
					.setAppId(m_appId)
					.setTTAppId(m_appTTId)
					.setLogLevel(TikTokBusinessSdk.LogLevel.NONE);
			
			// These callbacks only log. m_initialized is set as soon as initializeSdk and
			// startTrack return without throwing, whatever the callback later reports.
			TikTokBusinessSdk.initializeSdk(ttConfig, new TikTokBusinessSdk.TTInitCallback() {
				@Override
				public void success() {
					Log("Initialization successful");
				}

				@Override
				public void fail(int code, String msg) {
					Log("initialization failed");
				}
			});
			// Tracking starts right after initializeSdk is called, without waiting for the success
			// callback.
			TikTokBusinessSdk.startTrack();
			
			m_initialized = true;
			Log("init ok: <<");
		} catch (Exception e) {
			Log("init error: " + e.getMessage());
		}
	}
	
	@Override
	public void setDefaultConfig(String config) {
	}
	
	@Override
	public void onStart() {
	}
	
	@Override
	public void onStop() {
	}
	
	@Override
	public void onDestroy() {
	}
	
	@Override
	public void onPause() {
	}
	
	@Override
	public void onResume() {
	}
	
	@Override
	public void Event(String eventName) {
		Log("Event: " + eventName);
	}
	
	@Override
	public void Event(String eventName, Map<String, Object> eventParams) {
		Log("Event with params: " + eventName);
		try {
			// Convert Map to JSONObject; the result is not sent
			JSONObject paramsJson = new JSONObject();
			// A null map throws here, and the exception is caught and logged below.
			for (Map.Entry<String, Object> entry : eventParams.entrySet()) {
				paramsJson.put(entry.getKey(), entry.getValue());
			}
		} catch (Exception e) {
			Log("Event error: " + e.getMessage());
		}
	}
	
	@Override
	public void EventInApp(Map<String, Object> eventParams) {
		Log("EventInApp");
	}
	
	@Override
	public void OnVerifiedInApp(Map<String, Object> eventParams) {
	}
	
	@Override
	public void tutorialProgress(String json) {
	}
	
	@Override
	public void FlushBuffer() {
		try {
			// Force send all queued events to TikTok
			TikTokBusinessSdk.flush();
		} catch (Exception e) {
			Log("FlushBuffer error: " + e.getMessage());
		}
	}
	
	@Override
	public String getUserId() {
		return "";
	}
	
	@Override
	public void EventAdRevenue(Map<String, Object> eventParams) {
		try {
			Log("EventAdRevenue");
			
			// Extract ad revenue parameters
			Double revenue = (Double) eventParams.get("Revenue");
			String network = (String) eventParams.get("Network");
			String adType = (String) eventParams.get("AdType");
			String adUnitId = (String) eventParams.get("AdUnit");
			String placement = (String) eventParams.get("Placement");
			String platform = (String) eventParams.get("Platform");
			
			// Create properties map for ad revenue event
			JSONObject properties = new JSONObject();
			// When revenue is absent, put with a null value removes the key instead of storing
			// null.
			properties.put("revenue", revenue);
			// Missing text fields become empty strings, except the mediation platform, which
			// defaults to "MAX".
			properties.put("network_name", network != null ? network : "");
			properties.put("ad_unit_id", adUnitId != null ? adUnitId : "");
			properties.put("ad_format", adType != null ? adType : "");
			properties.put("placement", placement != null ? placement : "");
			properties.put("device_ad_mediation_platform", platform != null ? platform : "MAX");
			
			// Add additional properties if available
			if (eventParams.containsKey("Country")) {
				properties.put("country_code", eventParams.get("Country"));
			}
			if (eventParams.containsKey("RevenuePrecision")) {
				properties.put("precision", eventParams.get("RevenuePrecision"));
			}
			if (eventParams.containsKey("NetworkPlacement")) {
				properties.put("network_placement", eventParams.get("NetworkPlacement"));
			}
			if (eventParams.containsKey("DspName")) {
				properties.put("dsp_name", eventParams.get("DspName"));
			}
			
			// The whole properties object becomes the payload of a single tracked revenue event.
			TikTokBusinessSdk.trackTTEvent(
				TTAdRevenueEvent.newBuilder(properties).build()
			);
			
			Log("EventAdRevenue sent: " + revenue + " USD, network: " + network + ", type: " + adType);
			
		} catch (Exception e) {
			Log("EventAdRevenue error: " + e.getMessage());
		}
	}
	
	private void Log(String message) {
	}
}
