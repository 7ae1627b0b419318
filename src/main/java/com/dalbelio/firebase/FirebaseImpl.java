/*
 * Forwards game analytics events, ad revenue and user properties to Firebase Analytics, acting as
 * one provider behind the shared analytics base class. init must run first: it gets the
 * FirebaseAnalytics instance from the Activity that the base class stores, and the event methods
 * log through that instance. Most events are copied into a Bundle and sent under their own name.
 * Two event names are rewritten into milestone events, and one of those is gated by a high-water
 * mark kept in the base class settings store. The app instance id arrives asynchronously; once it
 * is non-empty, getUserId returns it and the listener is told.
 */
package com.dalbelio.firebase;

import android.os.Bundle;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalbelio.iAnalytics.AnalyticsEverything;
import com.dalbelio.iAnalytics.IAnalyticsListener;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseImpl extends AnalyticsEverything implements OnFailureListener {
	private static final String TAG = "!!!*** FirebaseImpl";
	private FirebaseAnalytics mFirebaseAnalytics;
	/**
	 * Starts empty and is written by the success callback of requestAppInstanceId, so getUserId
	 * returns "" until the id resolves; volatile makes that write visible to other threads.
	 */
	private volatile String mAppInstanceId = "";
	private String mCustomAD;

	/**
	 * Only levels named here get an extra "Lvl_N" event; for example level 12 also sends "Lvl_12",
	 * while level 13 sends only level_number.
	 */
	Set<String> LEVEL_EVENTS = new HashSet<>(Arrays.asList("Lvl_5", "Lvl_12", "Lvl_20", "Lvl_40", "Lvl_65", "Lvl_90", "Lvl_110", "Lvl_160", "Lvl_200", "Lvl_340", "Lvl_460"));

	@Override
	public void init(IAnalyticsListener manager, Map<String, Object> params) {
		// Must run before getInstance below, since it sets m_context and m_analyticsManager from
		// params.
		super.init(manager, params);

		Log("init: >>");
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(m_context);
		String initialAppVersion = (String) params.get(INITIAL_APP_VERSION);
		if (!initialAppVersion.isEmpty()) {
			mFirebaseAnalytics.setUserProperty(INITIAL_APP_VERSION, initialAppVersion);
		}

		mCustomAD = (String) params.get("CUSTOM_AD");

		m_initialized = true;

		// Sends tutorial_begin once per user: the key reads 0 until it is set to -1 here, so later
		// inits skip the event.
		if (m_analyticsManager.getUserSharedPreferences("firebase_tutorial", 0) == 0) {
			m_analyticsManager.setUserSharedPreferences("firebase_tutorial", -1);
			mFirebaseAnalytics.logEvent("tutorial_begin", null);
		}

		requestAppInstanceId();

		Log("init ok: <<");
	}

	private void requestAppInstanceId () {
		// onFirebaseReady fires only for a non-empty id; an empty or failed result leaves
		// mAppInstanceId as "" and the listener is never told.
		mFirebaseAnalytics.getAppInstanceId().addOnSuccessListener(id -> {
			if (id != null && !id.isEmpty()) {
				mAppInstanceId = id;
				Log("app instance id: " + id);
				if ( m_analyticsManager != null ) {
					m_analyticsManager.onFirebaseReady();
				}
			} else {
				Log("app instance id is empty");
			}
		}).addOnFailureListener(e -> {
			Log("getAppInstanceId failed: " + e);
		});
	}

	@Override
	public String getUserId() {
		return mAppInstanceId;
	}

	@Override
	public void setDefaultConfig(String data) {
	}

	@Override
	public void Event(String eventName, Map<String, Object> params) {
		try {
			Bundle b = new Bundle();
			// Only String, Boolean, Integer and Double values are copied; a value of any other
			// type, such as Long, is left out of the Bundle.
			for (Entry<String, Object> p : params.entrySet()) {
				String key = p.getKey();
				if (p.getValue() instanceof String) {
					String value = (String) p.getValue();
					b.putString(key, value);
				} else if (p.getValue() instanceof Boolean) {
					Boolean value = (Boolean) p.getValue();
					b.putBoolean(key, value);
				} else if (p.getValue() instanceof Integer) {
					Integer value = (Integer) p.getValue();
					b.putInt(key, value);
				} else if (p.getValue() instanceof Double) {
					Double value = (Double) p.getValue();
					b.putDouble(key, value);
				}
			}
			// The other parameters are discarded: the Bundle is cleared and rebuilt with
			// level_number only, then sent as level_number and, for listed levels, under the Lvl_
			// name too.
			if (eventName.compareTo("simple_level_completed") == 0 && !b.isEmpty()) {
				Integer level = (Integer) params.get("level");
				if (level != null) {
					b.clear();
					b.putInt("level_number", level);
					mFirebaseAnalytics.logEvent("level_number", b);
					String event_name = "Lvl_" + level;
					if (LEVEL_EVENTS.contains(event_name)) {
						mFirebaseAnalytics.logEvent(event_name, b);
					}
				}
			} else if (eventName.compareTo("total_element_open") == 0 && !params.isEmpty()) {
				Integer value = (Integer) params.get("value");
				// fb_elem_sent holds the highest element count already reported. With 5 stored,
				// value 7 stores 7 and sends Elem_7; a later value 6 sends nothing.
				int elem_sent = getSetting("fb_elem_sent", 0);
				if (value != null && value > elem_sent) {
					// The mark is stored before level is checked, so a call carrying a value but
					// no level still raises it, and that count is never reported.
					setSetting("fb_elem_sent", value);
					String event_name = "Elem_" + value;
					Integer level = (Integer) params.get("level");
					if (level != null) {
						b.clear();
						b.putInt("level_number", level);
						mFirebaseAnalytics.logEvent(event_name, b);
						mFirebaseAnalytics.logEvent("level_number", b);
						Log("send event: " + event_name + " params: " + b.toString());
						Log("send event: level_number params: " + b.toString());
					}
				}
			} else {
				mFirebaseAnalytics.logEvent(eventName, b);
				Log("send event: " + eventName + " params: " + b.toString());
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void Event(String eventName) {
		Bundle b = new Bundle();
		mFirebaseAnalytics.logEvent(eventName, b);
		Log("send event:" + eventName);
	}

	@Override
	public void EventAdRevenue(Map<String, Object> params) {
		try {
			double revenue = (Double) params.get(RevenuePar);
			Bundle b = new Bundle();
			b.putString("ad_platform", (String) params.get(PlatformPar));
			b.putString("ad_source", (String) params.get(NetworkPar));
			b.putString("ad_format", (String) params.get(AdTypePar));
			b.putString("ad_unit_name", (String) params.get("AdUnit"));
			b.putDouble("value", revenue);
			b.putString("currency", "USD");
			// The same Bundle is logged under ad_impression, under ad_revenue and, when CUSTOM_AD
			// was given at init, under that name as well.
			mFirebaseAnalytics.logEvent(EVENT_AD_IMPRESSION, b);
			mFirebaseAnalytics.logEvent(EVENT_AD_REVENUE, b);
			if (mCustomAD != null && !mCustomAD.isEmpty()) {
				mFirebaseAnalytics.logEvent(mCustomAD, b);
			}
			Log("send event ad revenue:" + revenue + "  params: " + b.toString());
		} catch (Exception e) {
		}
	}

	@Override
	public void onResume() {
		Log("onResume");
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void setProfileAttribute(Map<String, String> attrs) {
		Log("updateProfileAttribute>>");
		for (Entry<String, String> e : attrs.entrySet()) {
			String key = e.getKey();
			String value = e.getValue();
			// Map values are lowercased and shortened here, unlike the single key/value overload
			// below, which passes its value unchanged.
			String newvalue = TrimForFirebaseLimit(value);
			if (mFirebaseAnalytics != null) {
				mFirebaseAnalytics.setUserProperty(key, newvalue);
			}
			Log("attr name: " + key + "  attr value: " + value + "   trimValue: " + newvalue);
		}
		Log("updateProfileAttribute<<");
	}

	@Override
	public void setProfileAttribute(String key, String value) {
		if (mFirebaseAnalytics != null) {
			mFirebaseAnalytics.setUserProperty(key, value);
		}
		Log("attr name: " + key + "  attr value: " + value);
	}

	@Override
	public void onFailure(Exception e) {
		Log("getDynamicLink:onFailure " + e);
	}

	// Shortens a value to at most 36 characters for use as a Firebase user property
	String TrimForFirebaseLimit(String str) {
		if (str != null && !str.isEmpty()) {
			String new_str = str.toLowerCase();
			Log(str);
			// Values of 36 characters or fewer come back only lowercased; for example "Abc (x)"
			// returns "abc (x)" with its bracket kept.
			if (new_str.length() <= 36) {
				Log(new_str);
				return new_str;
			}

			new_str = new_str.replace("sos", "").replace("roasup", "r").replace("_gp_", "_").replace("_tier", "_t").replace("2022", "22").replace("2023", "23").replace("_tiktok_", "_tt_").replace("_unity_", "_uty_");

			// The two checks drop at most two leading underscores: "__x" becomes "x", and "___x"
			// becomes "_x".
			if (new_str.startsWith("_")) {
				new_str = new_str.substring(1);
			}

			if (new_str.startsWith("_")) {
				new_str = new_str.substring(1);
			}

			// Each replace pass works on non-overlapping pairs, so two passes turn a run of up to
			// four underscores into one: "a____b" becomes "a__b", then "a_b".
			new_str = new_str.replace("__", "_");
			new_str = new_str.replace("__", "_");

			// With index > 0, a leading "(" is kept. Otherwise the cut drops "(" and what follows,
			// so "abc (x)" becomes "abc" once trimmed.
			int index = new_str.indexOf("(");
			if (index > 0) {
				new_str = new_str.substring(0, index);
			}

			new_str = new_str.trim();
			// The cap runs after trim, so every non-empty input comes back at most 36 characters
			// long; null or empty input returns null.
			if (new_str.length() > 36) {
				new_str = new_str.substring(0, 36);
			}

			Log(new_str);

			return new_str;
		} else {
			return null;
		}
	}

	@Override
	public void EventInApp(Map<String, Object> params) {
	}

	@Override
	public void tutorialProgress(String json) {
		try {
			JSONObject data = new JSONObject(json);
			// The progress value is only logged; tutorial_complete is sent whatever it is.
			int progress = (int) data.get("progress");

			Log("tutorial progress: " + progress);

			mFirebaseAnalytics.logEvent("tutorial_complete", null);

		} catch (JSONException e) {
		}
	}

	@Override
	public void FlushBuffer() {}

	private void Log(String str) {
	}
}
