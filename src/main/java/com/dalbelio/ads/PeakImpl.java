/*
 * Shows banner, interstitial and rewarded video ads through the Peak SDK for the ads manager. The
 * constructor reads app and zone ids from the keys map and starts SDK initialization; only the
 * success callback sets isInit and initializes both Zone objects, and until then hasBanner,
 * hasInterstitial and hasVideo return false. Each Zone drives one request at a time, and the
 * shared asyncAdRequestListener passes every ready callback to both zones, which keep only their
 * own id. The banner lives in a FrameLayout placeholder and, while shown, is swapped for a new one
 * every 15 seconds on the main looper.
 */
package com.dalbelio.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;

import com.dalbelio.iad.IAdsManager;
import com.peak.PeakAsyncAdRequest;
import com.peak.PeakAsyncInterstitialAdRequest;
import com.peak.PeakSdk;
import com.peak.PeakSdkListener;
import com.peak.PeakSdkUiHelper;
import com.peak.exception.PeakSdkException;

import java.util.Map;

public class PeakImpl extends AdBase {
	private static final String TAG = "PeakImpl";
	private String peak_app_id = null;

	PeakSdkUiHelper uiHelper = null;

	boolean m_callFakeOffer = false;
	
	private FrameLayout mBannerPlaceholder;
	private String mAdZoneId_B;
	
	private Zone mZoneRW;
	private Zone mZoneI;

	/**
	 * Both zones receive each callback; Zone.onAdReady ignores ids that are not its own.
	 */
	PeakAsyncAdRequest.AsyncAdRequestListener asyncAdRequestListener = new PeakAsyncAdRequest.AsyncAdRequestListener() {
		@Override public void onAdReady(String adZoneId) {
			log("onAdReady get zone = " + adZoneId);
			mZoneI.onAdReady(adZoneId);
			mZoneRW.onAdReady(adZoneId);
		}
	};
	
	@Override
	public void onResume() {
		uiHelper.resume();
	}

	@Override
	public void onPause() {
		uiHelper.pause();
		mZoneRW.onPause();
		mZoneI.onPause();
	}

	@Override
	public void onDestroy() {
		// Drops a pending banner reload so it cannot run after the helper is destroyed.
		if (m_reloadedHandler != null)
			m_reloadedHandler.removeCallbacksAndMessages(null);
		uiHelper.destroy();
	}
	
	public PeakImpl(final Activity context, IAdsManager listener, Map<String, String> keys) {
		super(context, listener, TAG);
		
		final String scopeTag = "peak";
		
		peak_app_id =  keys.get(scopeTag + "_id");	
		
		String mAdZoneId_RW =  keys.get(scopeTag + "_ZoneId_RewardedVideo");
		String mAdZoneId_I =  keys.get(scopeTag + "_ZoneId_ImageInterstitial");
		mAdZoneId_B = keys.get(scopeTag + "_ZoneId_Banner");
		
		// Parsed before the app id check, so a missing or non-numeric placeholder key throws
		// NumberFormatException first.
		int bannerPlace = Integer.parseInt(keys.get(scopeTag + "_bannerPlaceholder"));
		
		// A missing app id is fatal and is thrown as an Error rather than an exception.
		if (!valid(peak_app_id)) {
			throw new Error("Peak fail , empty Keys");
		}
		
		log("peak_app_id = " + peak_app_id);
		
		log("mAdZoneId_RW = " + mAdZoneId_RW);
		
		log("mAdZoneId_I = " + mAdZoneId_I);
		
		log("mAdZoneId_B = " + mAdZoneId_B);

		mBannerPlaceholder = (FrameLayout)m_context.findViewById(bannerPlace);
		uiHelper = new PeakSdkUiHelper(context);

		PeakSdk.initialize(peak_app_id, uiHelper, peakSdkListener);

		// The zones request nothing here; loading starts only when onInitializationSuccess calls
		// init.
		mZoneRW = new Zone(mAdZoneId_RW);
		mZoneI = new Zone(mAdZoneId_I);
	}
	
	private PeakSdkListener peakSdkListener = new PeakSdkListener() {
		@Override
		public void onInitializationSuccess() {
			log("onInitializationSuccess");
			isInit = true;
			mZoneI.init();
			mZoneRW.init();
		}

		@Override
		public void onInitializationFailed(PeakSdkException e) {
			log("onInitializationFailed " + e.getMessage());
		}

		@Override
		public void onBannerShowSuccess(String adZoneId) {
			log("onBannerShowSuccess " + adZoneId);
		}

		@Override
		public void onBannerShowFailed(String adZoneId, PeakSdkException e) {
			log("onBannerShowFailed " + adZoneId + " " + e.getMessage());
		}

		@Override
		public void onInterstitialShowSuccess(String adZoneId) {
			log("onInterstitialShowSuccess " + adZoneId);

		}

		@Override
		public void onInterstitialShowFailed(String adZoneId, PeakSdkException e) {
			log("onInterstitialShowFailed " + adZoneId + " " + e.getMessage());
		}

		@Override
		public void onInterstitialClosed(String adZoneId) {
			log("onInterstitialClosed " + adZoneId);
		}

		@Override
		public void onCompletedRewardExperience(String adZoneId) {
			log("onCompletedRewardExperience " + adZoneId);
			// Reports the completed reward to the ads manager with a JSON payload built by
			// makeJSON.
			m_listener.notify(3, makeJSON("peak", "video", 0));
		}

		@Override
		public void onNativeAdShowSuccess(String adZoneId) {
			log("onNativeAdShowSuccess " + adZoneId);
		}

		@Override
		public void onNativeAdShowFailed(String adZoneId, PeakSdkException e) {
			log("onNativeAdShowFailed " + adZoneId + " " + e.getMessage());
		}
	};

	boolean isInit = false;

	/**
	 * Banner availability depends only on SDK initialization, not on whether a banner view has
	 * loaded.
	 */
	@Override
	public boolean hasBanner() {
		return isInit;
	}

	 Boolean mBannerVisible = false;
	 View mBanner;
	 Handler m_reloadedHandler;
	 final private long m_delayReloadBanner = 15000;
	@Override
	public void showBanner(boolean show) {
		log("showBanner " + show);
		if (!isInit)
			return;
		synchronized (mBannerVisible) {
			mBannerVisible = show;
			
			// A view is requested only when none is held; if the SDK returns null nothing is
			// added, and the next call asks again.
			if (mBanner == null) {
				mBanner = PeakSdk.showBanner(mAdZoneId_B);
				log("Banner== null ==  " + (mBanner == null));
				if (mBanner != null) {
					mBannerPlaceholder.addView(mBanner);
					mBannerPlaceholder.bringToFront();
				}
			} 
			if (mBanner != null) {
				if (show) {
					mBanner.setVisibility(View.VISIBLE);

					// Periodically drop the visible banner and request a fresh one
					if (m_reloadedHandler == null) {
						// The null check keeps a single reload pending; the runnable clears the
						// handler before reshowing, so showBanner(true) then schedules the next
						// reload.
						m_reloadedHandler = new Handler(m_context.getMainLooper());
						m_reloadedHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								boolean reshow = false;
								synchronized (mBannerVisible) {
									// A banner hidden in the meantime was already removed and
									// nulled, so the reload ends without reshowing.
									if (mBanner != null && mBanner.getVisibility() == View.VISIBLE) {
										mBannerPlaceholder.removeView(mBanner);
										mBanner = null;
										reshow = true;
									}
								}
								m_reloadedHandler = null;
								if (reshow)
									showBanner(true);
							}
						}, m_delayReloadBanner);
					}
				} else {
					// Hiding discards the view, so the next show requests a fresh banner from the
					// SDK.
					mBannerPlaceholder.removeView(mBanner);
					mBanner = null;
				}
			}
		}
	}
		
	@Override
	public boolean hasInterstitial() {
		return mZoneI.hasAd();
	}

	@Override
	public void showInterstitial() {
		mZoneI.show();
	}

	/**
	 * Load state of one ad zone: isInit gates all work, asyncAdRequest is the pending request if
	 * any, and isReady stays set until show consumes it. Both the rewarded and the image zone load
	 * through createInterstitialAdRequest.
	 */
	class Zone {
		public String mAdZone;
		Boolean isReady = false;
		boolean isInit = false;
		boolean isNeedUpdate;
		PeakAsyncInterstitialAdRequest asyncAdRequest = null;

		Long lastMillis = 0L;
		Long delayUpdate = 30000L;
		
		/**
		 * Polling has a side effect, since each call may start a load. Example: a request starts
		 * at uptime 100000 ms and onPause cancels it at 110000; a call at 125000 sees 25000 ms
		 * elapsed, not over 30000, and waits; a call at 131000 starts a new request.
		 */
		public boolean hasAd() {
			boolean result = false;
			if (isInit) {
				// Start a new request at most once per delayUpdate
				isNeedUpdate = lastMillis == 0L || (SystemClock.uptimeMillis() - lastMillis) > delayUpdate;
				if (asyncAdRequest == null && isNeedUpdate) {
					lastMillis = SystemClock.uptimeMillis(); 
					asyncAdRequest = PeakSdk.createInterstitialAdRequest(mAdZone);
					asyncAdRequest.start(asyncAdRequestListener);	
				}
				if (isReady) {
					result = true;
					log("hasAd isReady elapsed = " + (SystemClock.uptimeMillis() - lastMillis));
				} else {
					log("hasAd is Not Ready elapsed = " + (SystemClock.uptimeMillis() - lastMillis));
				}
			}
			return result;
		}
		public Zone(String zoneId) {
			mAdZone = zoneId;
		}
		
		public void onAdReady(String adZoneId) {
			synchronized (isReady) {
				// Callbacks that arrive with no pending request, such as after onPause cancelled
				// it, are ignored.
				if (asyncAdRequest != null) {					
					// The request is cleared only on a matching id. A callback for another zone
					// leaves this zone as it was, waiting or ready.
					if (mAdZone.compareTo(adZoneId) != 0)
						return;
					isReady = true;
					if (isReady)
						asyncAdRequest = null;
					if (isReady) {
						log("isReady = " + adZoneId);
					}
				}
			}
		}
		
		/**
		 * Clearing isReady makes hasAd return false until a new request, spaced by delayUpdate,
		 * completes.
		 */
		public void show() {
			if (isInit && isReady) {
				PeakSdk.showInterstitial(mAdZone);
				isReady = false;
			}
		}
		
		public void onPause() {
			if (asyncAdRequest != null) {
				// Cancelling keeps lastMillis, so the next load still waits out delayUpdate from
				// the cancelled start.
				asyncAdRequest.cancel();
				asyncAdRequest = null;
			}
		}
		
		public void onResume() {
			hasAd();
		}
		
		/**
		 * Called from the SDK success callback; the immediate hasAd starts the first load because
		 * lastMillis is still 0.
		 */
		public void init() {
			isInit = true;
			hasAd();
		}
	}

	@Override
	public void showVideo() {
		// The manager is notified before the show attempt, even when the zone has no ad ready and
		// show does nothing.
		m_listener.notify(4, "peak");
		mZoneRW.show();
	}

	@Override
	public boolean hasVideo() {
		return mZoneRW.hasAd();
	}
}
