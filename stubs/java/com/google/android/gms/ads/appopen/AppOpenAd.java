// Stand-in for Google Mobile Ads (com.google.android.gms.ads): not the real SDK. Only the members
// that com.dalbelio.admob.AdMobAppOpen calls; no network, ads are plain placeholder screens.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;

/**
 * An app open ad. It loads at once for any non-empty unit id and shows as AppOpenAdActivity, a
 * plain placeholder screen; a placeholder earns nothing, so its paid event carries zero micros.
 */
public class AppOpenAd {
	public static final int ERROR_CODE_INVALID_REQUEST = 1;

	/** The ad on screen, read by AppOpenAdActivity. */
	static AppOpenAd sShowing;

	final String mUnitId;
	private OnPaidEventListener mPaidListener;
	private FullScreenContentCallback mCallback;

	private AppOpenAd(String unitId) {
		mUnitId = unitId;
	}

	public static void load(Context context, String adUnitId, AdRequest request, AppOpenAdLoadCallback callback) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (adUnitId == null || adUnitId.isEmpty())
				callback.onAdFailedToLoad(new LoadAdError(ERROR_CODE_INVALID_REQUEST, "Invalid request: no ad unit id"));
			else
				callback.onAdLoaded(new AppOpenAd(adUnitId));
		});
	}

	public void setOnPaidEventListener(OnPaidEventListener listener) {
		mPaidListener = listener;
	}

	public void setFullScreenContentCallback(FullScreenContentCallback callback) {
		mCallback = callback;
	}

	public void show(Activity activity) {
		sShowing = this;
		activity.startActivity(new Intent(activity, AppOpenAdActivity.class));
	}

	/** The placeholder screen is up. */
	void onScreenShown() {
		if (mCallback != null) {
			mCallback.onAdShowedFullScreenContent();
			mCallback.onAdImpression();
		}
		if (mPaidListener != null)
			mPaidListener.onPaidEvent(new AdValue(AdValue.PRECISION_UNKNOWN, "USD", 0));
	}

	/** The placeholder screen has closed. */
	void onScreenClosed() {
		if (sShowing == this)
			sShowing = null;
		if (mCallback != null)
			mCallback.onAdDismissedFullScreenContent();
	}

	public abstract static class AppOpenAdLoadCallback {
		public void onAdLoaded(AppOpenAd ad) {
		}

		public void onAdFailedToLoad(LoadAdError loadAdError) {
		}
	}
}
