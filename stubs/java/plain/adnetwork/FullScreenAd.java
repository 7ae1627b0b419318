// Stand-in for the mediation ad network SDK that serves the game's max* ad units (interstitial,
// rewarded, app open, offer wall, banner, MREC): not the real SDK. A small plain network with the
// members AdManager calls; no network access, every ad is a plain placeholder.
package plain.adnetwork;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * A full-screen ad of one unit. load() succeeds at once for a non-empty unit id; show() opens
 * PlainAdActivity, and the ad ends when that screen closes. A rewarded ad or an offer grants its
 * reward (one, named after the format) when the player closes it with its Close button; Back
 * skips it. Every listener call comes on the main thread.
 */
public class FullScreenAd {
	public interface Listener {
		void onAdLoaded(FullScreenAd ad);
		void onAdLoadFailed(FullScreenAd ad, int code, String message);
		void onAdDisplayed(FullScreenAd ad);
		void onAdDisplayFailed(FullScreenAd ad, String placement, int code, String message);
		void onAdRevenuePaid(FullScreenAd ad, double revenue);
		void onUserRewarded(FullScreenAd ad, String label, int amount);
		void onAdHidden(FullScreenAd ad);
	}

	/** The ad on screen, read by PlainAdActivity. */
	static FullScreenAd sShowing;

	private final String mUnitId;
	private final AdFormat mFormat;
	private final Activity mActivity;
	private final Handler mMain = new Handler(Looper.getMainLooper());
	private Listener mListener;
	private volatile boolean mReady;
	private String mPlacement = "";

	public FullScreenAd(String unitId, AdFormat format, Activity activity) {
		mUnitId = unitId;
		mFormat = format;
		mActivity = activity;
	}

	public void setListener(Listener listener) {
		mListener = listener;
	}

	public String getUnitId() {
		return mUnitId;
	}

	public AdFormat getFormat() {
		return mFormat;
	}

	public String getPlacement() {
		return mPlacement;
	}

	public boolean isReady() {
		return mReady;
	}

	public void load() {
		mMain.post(() -> {
			if (mUnitId == null || mUnitId.isEmpty()) {
				mListener.onAdLoadFailed(this, PlainAds.ERROR_NO_UNIT, "No ad unit id");
				return;
			}
			mReady = true;
			mListener.onAdLoaded(this);
		});
	}

	/** customData travels with the ad, as a server-side reward check would need it. */
	public void show(String placement, String customData) {
		mMain.post(() -> {
			if (!mReady) {
				mListener.onAdDisplayFailed(this, placement, PlainAds.ERROR_NOT_READY, "Ad is not ready");
				return;
			}
			mReady = false;
			mPlacement = placement;
			sShowing = this;
			Intent intent = new Intent(mActivity, PlainAdActivity.class);
			intent.putExtra("text", mFormat + "\n" + mUnitId + "\n" + placement + " " + customData + "\n" + PlainAds.consentText());
			intent.putExtra("color", mFormat.color);
			mActivity.startActivity(intent);
		});
	}

	/** The placeholder screen is up: the impression is made and paid, a placeholder earns nothing. */
	void onShown() {
		mListener.onAdDisplayed(this);
		mListener.onAdRevenuePaid(this, 0);
	}

	void onClosed(boolean completed) {
		sShowing = null;
		if (completed && (mFormat == AdFormat.REWARDED || mFormat == AdFormat.OFFERWALL))
			mListener.onUserRewarded(this, mFormat.name().toLowerCase(), 1);
		mListener.onAdHidden(this);
	}
}
