/*
 * Provides the common base for analytics providers: shared string keys for the params maps and
 * event names, the stored listener and Activity, the initialized flag, and no-op defaults for the
 * IAnalyticsProvider callbacks. A provider calls init here first so that m_context and
 * m_analyticsManager are set, then marks itself ready by setting m_initialized, which
 * IsInitialized reports. getSetting and setSetting keep integers in one private SharedPreferences
 * file, opened from m_context on each call, so they work only after init.
 */
package com.dalbelio.iAnalytics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public abstract class AnalyticsEverything implements IAnalyticsProvider {
	// ad event params
	public static final String PlatformPar = "Platform";
	public static final String NetworkPar = "Network";
	public static final String AdTypePar = "AdType";
	/**
	 * RevenuePar and AdRevenue hold the same key "Revenue", so a value put in a params map under
	 * either constant is read through the other; FirebaseImpl expects it to be a Double.
	 */
	public static final String RevenuePar = "Revenue";
	public static final String Country = "Country";
	public static final String AdRevenue = "Revenue";
	public static final String AdDspName = "DspName";
	public static final String AdCurrency = "Currency";
	public static final String AdSource = "AdSource";
	public static final String AdRevenuePrecision = "RevenuePrecision";
	public static final String SEND_FORCE_REVENUE_TO_FACEBOOK = "send_force_revenue_to_facebook";
	public static final String ADJUST_APP_TOKEN = "adjust_app_token";
	public static final String RewardVideoValue = "reward_video";
	public static final String UnitId = "UnitId";
	public static final String UndisclosedValue = "UNDISCLOSED";
	public static final String AdFormat = "AdFormat";

	public static final String InAppPriceAmountMicros = "InAppPriceAmountMicros";
	public static final String InAppCurrency = "InAppCurrency";
	/**
	 * Equals the literal "Context" that init reads, so callers put the Activity into params under
	 * this key.
	 */
	public static final String CONTEXT = "Context";
	public static final String ShownInterstitialPar = "ShownInterstitial";
	public static final String OrderId = "OrderId";
	public static final String NetworkPlacement = "NetworkPlacement";
	public static final String PurchaseData = "PurchaseData";
	public static final String PriceAccuracyPar = "PriceAccuracy";
	public static final String ErrorPar = "Error";
	public static final String ErrorCodePar = "ErrorCode";
	public static final String ResultPar = "Result";
	public static final String SuperNoAds = "SuperNoAds";
	public static final String IsSubscription = "IsSubscription";
	public static final String Placement = "Placement";
	public static final String PurchaseObject = "PurchaseObject";
	public static final String AdUnitName = "AdUnitName";
	public static final String PurchaseToken = "PurchaseToken";
	public static final String DataSignature = "DataSignature";
	public static final String PublicKey = "PublicKey";
	public static final String UnitNamePar = "UnitName";
	public static final String FullProductId = "FullProductId";
	public static final String ReceiptString = "ReceiptString";
	public static final String EVENT_INIT_ADS_SYSTEM_START = "init_ads_system_start";
	public static final String EVENT_INIT_ADS_SYSTEM_END = "init_ads_system_end";
	public static final String EVENT_USER_HAVE_SAVE = "user_have_save";
	public static final String DTD_OBFUSCATED_ACCOUNT_ID = "obfuscated_account_id";
	/**
	 * FirebaseImpl sends the same ad revenue Bundle under this name and under EVENT_AD_IMPRESSION.
	 */
	public static final String EVENT_AD_REVENUE = "ad_revenue";
	public static final String EVENT_AD_IMPRESSION = "ad_impression";
	public static final String FACEBOOK_AUTO_EVENTS = "facebook_auto_events";
	public static final String IN_APP_PURCHASE = "in_app_purchase";
	public static final String EVENT_INTERSTITIAL_STARTED = "interstitial_ads_started";
	public static final String EVENT_INTERSTITIAL_STARTED_EXT = "ad_started";
	public static final String EVENT_INTERSTITIAL_WATCHED = "interstitial_ads_watched";
	public static final String EVENT_INTERSTITIAL_SHOW_ERROR = "interstitial_ads_show_error";
	public static final String EVENT_INTERSTITIAL_COMPLETED_EXT = "ad_completed";
	public static final String EVENT_REWARD_SHOW_ERROR = "reward_ads_show_error";
	public static final String EVENT_VIDEO_WATCHED = "video_watched";
	public static final String EVENT_REWARD_VIDEO_ADS_STARTED = "reward_video_ads_started";
	public static final String EVENT_REWARD_ADS_CLICKED = "reward_ads_clicked";
	public static final String EVENT_REWARD_VIDEO_ADS_WATCHED = "reward_video_ads_watched";
	public static final String EVENT_INTERSTITIAL_CLICKED = "interstitial_ads_clicked";
	public static final String EVENT_VIDEO_1 = "video_1";
	public static final String EVENT_VIDEO_5 = "video_5";
	public static final String EVENT_VIDEO_10 = "video_10";
	public static final String EVENT_VIDEO_25 = "video_25";
	public static final String EVENT_VIDEO_30 = "video_30";
	public static final String EVENT_VIDEO_50 = "video_50";
	public static final String EVENT_VIDEO_100 = "video_100";
	public static final String EVENT_GAME_MODES_PROGRESSION = "jb_gamemodes_progression";
	public static final String EVENT_GAME_MODES_JB_GAMEMODES_TOTAL = "jb_gamemodes_total";
	public static final String EVENT_OPEN_DISCORD = "open_discord";
	public static final String EVENT_ELEMENT_OPENED = "element_opened";
	public static final String EVENT_ADMOB_APPOPEN_LOAD = "admob_appopen_load";
	public static final String EVENT_ADMOB_APPOPEN_LOAD_ERROR = "admob_appopen_load_error";
	public static final String EVENT_ADMOB_APPOPEN_PAID = "admob_appopen_paid";
	public static final String EVENT_ADMOB_APPOPEN_WANT_TO_SHOW = "admob_appopen_want_to_show";
	public static final String EVENT_ADMOB_APPOPEN_WANT_TO_SHOW_ERROR = "admob_appopen_want_to_show_error";
	public static final String EVENT_ADMOB_APPOPEN_WATCHED = "admob_appopen_watched";
	public static final String EVENT_ADMOB_COLLAPSIBLE_PAID = "admob_collapsible_paid";
	public static final String APP_OPEN = "APPOPEN";
	public static final String INTERSTITIAL = "INTER";
	public static final String REWARDED = "REWARDED";
	public static final String REWARDED_INTERSTITIAL = "REWARDED_INTERSTITIAL";
	public static final String BANNER = "BANNER";
	public static final String MREC = "MREC";
	public static final String NATIVE = "NATIVE";
	public static final String CROSS_PROMO = "CROSS_PROMO";
	public static final String LEADER = "LEADER";
	public static final String DTD_BRIDGE_PREFS = "devtodev_bridge";
	public static final String INITIAL_APP_VERSION = "initial_app_version";
	/**
	 * Every subclass shares this one preferences file through getSetting and setSetting, so
	 * setting keys must differ between providers; FirebaseImpl uses fb_elem_sent.
	 */
	private static final String SETTINGS_PREFS_NAME = "GameService.VERSION_TYPE";

	private static final String TAG = "!*** GameAnalytics";
	/**
	 * Taken from params by init, so it is null until init runs; getSetting and setSetting
	 * dereference it and throw a NullPointerException before then.
	 */
	protected Activity m_context;
	/**
	 * Subclasses set this once their SDK is ready; volatile so that IsInitialized sees the write
	 * from any thread.
	 */
	protected volatile boolean m_initialized = false;
	protected IAnalyticsListener m_analyticsManager;

	/**
	 * Does not set m_initialized itself; a subclass calls super.init first and then sets the flag,
	 * as FirebaseImpl does.
	 */
	public void init(IAnalyticsListener manager, Map<String, Object> params) {
		m_analyticsManager = manager;
		// The cast throws ClassCastException if the "Context" entry holds an object that is not an
		// Activity.
		m_context = (Activity) params.get("Context");
	}

	@Override
	public boolean IsInitialized() {
		return m_initialized;
	}

	@Override
	public void OnVerifiedInApp(Map<String, Object> params) {
	}

	/**
	 * The default user id is the empty string; FirebaseImpl overrides it with the Firebase app
	 * instance id.
	 */
	@Override
	public String getUserId() {
		return "";
	}

	/**
	 * The attribute setters, concatProfileAttribute and the permission hook do nothing by default,
	 * so a provider overrides only the ones its SDK supports.
	 */
	@Override
	public void setProfileAttribute(Map<String, String> map) {
	}

	@Override
	public void setProfileAttribute(String key, String value) {
	}

	@Override
	public void setProfileAttribute(String key, int value) {
	}

	@Override
	public void setProfileAttribute(String key, boolean value) {
	}

	@Override
	public void concatProfileAttribute(String key, String value) {
	}

	private void Log(String str) {
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}

	/**
	 * Returns defaultValue when the key was never stored; for example getSetting("fb_elem_sent",
	 * 0) is 0 on first run.
	 */
	public int getSetting(String key, int defaultValue) {
		SharedPreferences prefs = m_context.getSharedPreferences(SETTINGS_PREFS_NAME, Context.MODE_PRIVATE);
		return prefs.getInt(key, defaultValue);
	}

	public void setSetting(String key, int value) {
		SharedPreferences prefs = m_context.getSharedPreferences(SETTINGS_PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putInt(key, value);
		// commit writes to storage synchronously before returning, unlike apply, so the value is
		// on disk once setSetting ends.
		ed.commit();
	}
}
