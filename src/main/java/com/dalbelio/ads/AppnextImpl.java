/*
 * Wraps the Appnext SDK behind AdBase. The constructor validates the placement id from the
 * resources map, initialises the SDK, builds a full-screen video, a rewarded video and an
 * interstitial on that one placement, and starts loading all three. Video requests prefer the
 * rewarded ad and fall back to the full-screen one. Both videos report their end through the
 * shared onVideoEnded callback into __callback_end_video, while interstitial checks and display go
 * straight to the SDK object.
 */
package com.dalbelio.ads;

import android.app.Activity;
import android.os.Build;

import com.appnext.ads.fullscreen.FullScreenVideo;
import com.appnext.ads.fullscreen.RewardedVideo;
import com.appnext.ads.interstitial.Interstitial;
import com.appnext.base.Appnext;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnVideoEnded;
import com.dalbelio.iad.IAdsManager;

import java.util.Map;

public class AppnextImpl extends AdBase {

	String m_placementId = "YOUR_APPNEXT_PLACEMENT_ID";

	RewardedVideo rewarded_ad;
	FullScreenVideo fullscreen_ad;
	Interstitial interstitial_ad;

	static private final String TAG = "AppnextImpl";

	public AppnextImpl(final Activity context, IAdsManager listener, Map<String, String> resources) {
		super(context, listener, AppnextImpl.TAG);

		// Below API level 14 the constructor throws an Error before any SDK call is made.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			throw new Error("Appnext not supposted current Android SDK");
		}

		// The value under "appnext_placement_id" must pass valid(), or construction aborts with an
		// Error and no ad objects are created.
		String appnext_id = resources.get("appnext_placement_id");
		if (!valid(appnext_id)) {
			throw new Error("Appnext fail Keys");
		}

		m_placementId = appnext_id;

		Appnext.init(m_context);

		// Full screen video
		fullscreen_ad = new FullScreenVideo(m_context.getApplicationContext(), m_placementId);
		// Both video objects share the same end and error callbacks, so either one ending is
		// reported the same way.
		fullscreen_ad.setOnVideoEndedCallback(onVideoEnded);
		fullscreen_ad.setOnAdErrorCallback(onAdError);
		fullscreen_ad.setShowClose(false);

		// Rewarded video
		rewarded_ad = new RewardedVideo(m_context, m_placementId);
		rewarded_ad.setOnVideoEndedCallback(onVideoEnded);
		rewarded_ad.setOnAdErrorCallback(onAdError);
		rewarded_ad.setShowClose(false);
		rewarded_ad.setOnAdClosedCallback(onAdClosed);

		// Interstitial
		interstitial_ad = new Interstitial(context.getApplicationContext(), m_placementId);
		interstitial_ad.setOrientation("automatic");

		// Loading starts only after every callback is attached.
		load();
	}

	private void load() {
		fullscreen_ad.loadAd();
		rewarded_ad.loadAd();
		interstitial_ad.loadAd();
	}

	@Override
	public boolean hasInterstitial() {
		return interstitial_ad.isAdLoaded();
	}

	@Override
	public void showInterstitial() {
		interstitial_ad.showAd();
	}

	@Override
	public boolean hasOffer() {
		return false;
	}

	@Override
	public boolean hasVideo() {
		// This is true if either video is ready, matching the two branches that showVideo can
		// take.
		return rewarded_ad.isAdLoaded() || fullscreen_ad.isAdLoaded();
	}

	/**
	 * This records which video showVideo last displayed, and only showVideo sets it.
	 */
	boolean isRewarded = false;

	@Override
	public void showVideo() {
		// The notification is sent before any availability check, so the listener receives code 4
		// even when neither video is loaded and nothing is shown.
		m_listener.notify(4, "appnext");

		if (rewarded_ad.isAdLoaded()) {
			isRewarded = true;
			rewarded_ad.showAd();
		} else if (fullscreen_ad.isAdLoaded()) {
			isRewarded = false;
			fullscreen_ad.showAd();
		}
	}

	OnAdClosed onAdClosed = new OnAdClosed() {
		@Override
		public void onAdClosed() {
			log("onAdClosed");
		}
	};

	OnAdError onAdError = new OnAdError() {
		@Override
		public void adError(String error) {
			log("onAdError adError " + error);
		}
	};

	OnVideoEnded onVideoEnded = new OnVideoEnded() {

		@Override
		public void videoEnded() {
			// This reports true whether the ad that ended was rewarded or full-screen.
			__callback_end_video(true);
		}
	};

}
