/*
 * Wraps the Heyzap SDK behind AdBase. The constructor starts the SDK with a test or live id,
 * fetches video, incentivized and interstitial ads, and builds a banner inside a FrameLayout whose
 * view id comes from the resources map. One status listener handles every hide: it reports a
 * finished video and fetches all three ad types again. The banner's loaded flag, requested
 * visibility and error count are shared between setVisibleBanner and the banner listener. Failed
 * loads retry every 5 seconds until five errors have occurred, after which the next request to
 * show the banner restarts the cycle.
 */
package com.dalbelio.ads;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import com.heyzap.sdk.ads.BannerAdView;
import com.heyzap.sdk.ads.HeyzapAds;
import com.heyzap.sdk.ads.IncentivizedAd;
import com.heyzap.sdk.ads.InterstitialAd;
import com.heyzap.sdk.ads.VideoAd;
import com.dalbelio.iad.IAdsManager;

import java.util.Map;

public class HeyzapImpl extends AdBase {

	private String PUBLISHER_ID = "YOUR_HEYZAP_PUBLISHER_ID";

	static private final String TAG = "HeyzapImpl";

	public HeyzapImpl(Activity context, IAdsManager listener, Map<String, String> resources) {
		super(context, listener, HeyzapImpl.TAG);

		String publisher_id = resources.get("heyzap_id");

		// "heyzap_id" is checked even in test mode, where its value is not used.
		if (!valid(publisher_id)) {
			throw new Error("Heyzap fail , empty Keys");
		}

		// When tested_ID is set, the SDK starts with the fixed test id and flag 1 and opens its
		// test activity; otherwise it starts with the id from resources.
		if (tested_ID) {
			HeyzapAds.start("YOUR_HEYZAP_TEST_PUBLISHER_ID", m_context, 1);
			HeyzapAds.startTestActivity(m_context);
			log(TAG + " tested_ID");
		} else {
			PUBLISHER_ID = publisher_id;
			HeyzapAds.start(PUBLISHER_ID, m_context);
			log(TAG + " " + PUBLISHER_ID);
		}

		// "heyzap_bannerPlaceholder" must be an integer view id in string form, or parseInt
		// throws. The view must exist in the activity, because initBanner adds the banner to it
		// straight away.
		int bannerPlace = Integer.parseInt(resources.get("heyzap_bannerPlaceholder"));
		mBannerPlaceholder = (FrameLayout) m_context.findViewById(bannerPlace);

		fetch();
		initBanner();

		IncentivizedAd.setOnStatusListener(statusListener);
		VideoAd.setOnStatusListener(statusListener);

		HeyzapAds.setNetworkCallbackListener(new HeyzapAds.NetworkCallbackListener() {
			@Override
			public void onNetworkCallback(String network, String event) {
				log(network + " " + event);
			}
		});

	}

	private void fetch() {
		VideoAd.fetch();
		IncentivizedAd.fetch();
		InterstitialAd.fetch();
	}

	@Override
	public boolean hasShowingDebug() {
		return true;
	}

	@Override
	public void showDebug() {
		log("start " + TAG + " debug");
		HeyzapAds.startTestActivity(m_context);
	}

	@Override
	public boolean onBackPressed() {
		// The SDK's own answer is passed back, so the caller learns whether Heyzap handled the
		// back press.
		return HeyzapAds.onBackPressed();
	}

	@Override
	public boolean hasInterstitial() {
		return InterstitialAd.isAvailable();
	}

	@Override
	public boolean hasVideo() {
		// Incentivized ads are checked first, in the same order that showVideo uses to pick one.
		boolean ret = IncentivizedAd.isAvailable();
		if (!ret) {
			ret = VideoAd.isAvailable();
		}
		return ret;
	}

	@Override
	public void showVideo() {
		log("showVideo");
		m_listener.notify(4, "heyzap");
		if (IncentivizedAd.isAvailable()) {
			IncentivizedAd.display(m_context);
		} else if (VideoAd.isAvailable()) {
			VideoAd.display(m_context);
		}
	}

	@Override
	public void showInterstitial() {
		log("showInterstitial");
		m_listener.notify(4, "heyzap");
		// No availability check is made here; hasInterstitial is the matching check.
		InterstitialAd.display(m_context);
	}

	private HeyzapAds.OnStatusListener statusListener = new HeyzapAds.OnStatusListener() {

		@Override
		public void onShow(String tag) {

		}

		@Override
		public void onHide(String tag) {
			// Every hide, interstitials included, reports a video ended with true, then refetches
			// all three types so the next display has an ad ready.
			__callback_end_video(true);
			fetch();
		}

		@Override
		public void onFailedToShow(String tag) {

		}

		@Override
		public void onFailedToFetch(String tag) {

		}

		@Override
		public void onClick(String tag) {

		}

		@Override
		public void onAvailable(String tag) {

		}

		@Override
		public void onAudioStarted() {

		}

		@Override
		public void onAudioFinished() {

		}
	};

	FrameLayout mBannerPlaceholder = null;
	BannerAdView m_bannerAdView = null;
	Boolean m_bannerHasLoaded = false;
	/**
	 * This holds the last requested visibility, so a banner that loads later can apply it.
	 */
	boolean m_banner_visible = false;

	final int max_err_count = 5;
	/**
	 * This counts banner errors since the last restart and is not reset when a load succeeds.
	 */
	int err_count = 0;

	@Override
	public boolean hasLoadedBanner() {
		return m_bannerHasLoaded;
	}

	@Override
	public void setVisibleBanner(boolean visible) {
		synchronized (m_bannerHasLoaded) {
			m_banner_visible = visible;

			if (!m_bannerHasLoaded) {
				// Errors 1 to 4 each schedule a retry, and the fifth does not. After that,
				// err_count stays at 5 until a request to show the banner resets it to 0 and calls
				// initBanner, which allows another five attempts.
				if (visible && err_count >= max_err_count) {
					err_count = 0;
					initBanner();
				}
			} else
				mBannerPlaceholder.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	private void initBanner() {
		// Any previous banner is removed and destroyed first, so retries do not stack views in the
		// placeholder.
		rmBanner();

		m_bannerAdView = new BannerAdView(m_context);
		mBannerPlaceholder.addView(m_bannerAdView);

		m_bannerAdView.setBannerListener(mBannerListener);

		// The placeholder stays hidden until onAdLoaded shows it, and only if visibility was
		// requested.
		mBannerPlaceholder.setVisibility(View.GONE);
		HeyzapAds.BannerOptions bannerOptions = m_bannerAdView.getBannerOptions();
		bannerOptions.setAdmobBannerSize(HeyzapAds.CreativeSize.BANNER_HEIGHT_50);
		// loaded once the size is set, so the request asks for it
		m_bannerAdView.load();
	}

	HeyzapAds.BannerListener mBannerListener = new HeyzapAds.BannerListener() {

		public void onAdError(BannerAdView banner, final HeyzapAds.BannerError error) {
			log("banner error " + error.getErrorMessage());
			synchronized (m_bannerHasLoaded) {
				err_count++;
				m_bannerHasLoaded = false;
				if (err_count < max_err_count) {
					// retry loading the banner after a delay
					Handler h = new Handler(m_context.getMainLooper());
					h.postDelayed(new Runnable() {
						public void run() {
							initBanner();
						}
					}, 5000);

				}
			}
		}

		public void onAdLoaded(BannerAdView banner) {
			log("banner loaded");
			synchronized (m_bannerHasLoaded) {
				m_bannerHasLoaded = true;
				// A visibility request made before loading finished takes effect here.
				if (m_banner_visible)
					mBannerPlaceholder.setVisibility(View.VISIBLE);
			}
		}

		public void onAdClicked(BannerAdView banner) {

		}
	};

	/**
	 * Does nothing if no banner exists; it leaves m_bannerHasLoaded unchanged.
	 */
	public void rmBanner() {
		if (m_bannerAdView != null) {
			mBannerPlaceholder.removeView(m_bannerAdView);
			m_bannerAdView.destroy();
			m_bannerAdView = null;
		}
	}
}
