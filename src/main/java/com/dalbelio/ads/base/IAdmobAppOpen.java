package com.dalbelio.ads.base;

import android.app.Activity;

/**
 * An app open ad source that reports its events to the ads manager through IAdsManager.notify.
 */
public interface IAdmobAppOpen {
	void init(Activity activity, IAdsManager adsManager, String adId);
	void loadAd();
	boolean hasAppOpen();
	void showAdIfAvailable(String placement);
	/**
	 * Duration of the last successful load in seconds.
	 */
	float getLoadTime();
}
