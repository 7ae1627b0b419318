package com.dalbelio.ads.base;

import android.app.Activity;
import android.content.Intent;

import java.util.List;
import java.util.Map;

/**
 * The game's ad jobs. Placement ids are the game's names for where an ad shows; "BANNER" and
 * "MREC" pick the view for the animation and background calls.
 */
public interface IAdsManager {
	/**
	 * params holds the ad unit ids, the view ids and the start settings as strings; callbacks maps
	 * the callback ids to the game's callbacks.
	 */
	void init(Activity activity, Map params, Map callbacks);
	/**
	 * Passes a string (id 7: an ad event name) to the callback with that id.
	 */
	void notify(int id, String par);
	/**
	 * Passes a map (id 8: ad revenue) to the callback with that id.
	 */
	void notify(int id, Map param);
	void onActivityResult(int requestCode, int resultCode, Intent data);
	void beginLoadAds();

	boolean hasInterstitial();
	void showInterstitial(String placementID);
	boolean hasReward();
	void showReward(String key, String placementID);
	/**
	 * Rewards received in this run, one line each, oldest first.
	 */
	List<String> getRewards();
	boolean hasAppOpen();
	void showAppOpen(String placementID);

	boolean hasOffer();
	void showOffer();
	int getPoints(String point);
	void spendPoints(String point);

	boolean hasBanner();
	boolean isBannerVisible();
	void setVisibleBanner(boolean visible, String placementID);
	int[] getBannerSize();
	int[] getBannerRect();
	String getBannerFormat();
	boolean hasMrec();
	boolean isMrecVisible();
	void showMrec(boolean visible, String placementID);
	int[] getMrecSize();
	int[] getMrecRect();
	void deleteMrec();
	void animateIn(String placementId);
	void animateOut(String placementId);
	void enableAdsBkg(String placementId);
	void disableAdsBkg(String placementId);

	void beginLoadCollapsible();
	void loadCollapsible();
	boolean hasCollapsible();
	void showCollapsible(String placementID);
	void hideCollapsible();

	void setConsentStatus(boolean consent);
	String getPlatformName();
	float getLoadTime(String unitId);
	String getLastError(String unitId);
	int getLastErrorCode(String unitId);
	void showAdsDebugWindow();
}
