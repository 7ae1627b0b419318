// Stand-in for the mediation ad network SDK that serves the game's max* ad units (interstitial,
// rewarded, app open, offer wall, banner, MREC): not the real SDK. A small plain network with the
// members AdManager calls; no network access, every ad is a plain placeholder.
package plain.adnetwork;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A banner-type ad (BANNER, LEADER, MREC). loadAd() succeeds at once for a non-empty unit id and
 * fills the view with a plain placeholder on the format's colour. Listener calls come on the main
 * thread.
 */
public class AdView extends FrameLayout {
	public interface Listener {
		void onAdLoaded(AdView view);
		void onAdLoadFailed(AdView view, int code, String message);
	}

	private final String mUnitId;
	private final AdFormat mFormat;
	private Listener mListener;
	private volatile boolean mLoaded;
	private boolean mDestroyed;

	public AdView(Context context, String unitId, AdFormat format) {
		super(context);
		mUnitId = unitId;
		mFormat = format;
	}

	public void setListener(Listener listener) {
		mListener = listener;
	}

	public boolean isLoaded() {
		return mLoaded;
	}

	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (mDestroyed)
				return;
			if (mUnitId == null || mUnitId.isEmpty()) {
				mListener.onAdLoadFailed(this, PlainAds.ERROR_NO_UNIT, "No ad unit id");
				return;
			}
			removeAllViews();
			TextView text = new TextView(getContext());
			text.setBackgroundColor(mFormat.color);
			text.setTextColor(Color.WHITE);
			text.setGravity(Gravity.CENTER);
			text.setText(mFormat + " ad\n" + PlainAds.consentText());
			addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			mLoaded = true;
			mListener.onAdLoaded(this);
		});
	}

	public void destroy() {
		mDestroyed = true;
		mLoaded = false;
		removeAllViews();
	}
}
