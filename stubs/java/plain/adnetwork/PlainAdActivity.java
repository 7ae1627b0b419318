// Stand-in for the mediation ad network SDK that serves the game's max* ad units (interstitial,
// rewarded, app open, offer wall, banner, MREC): not the real SDK. A small plain network with the
// members AdManager calls; no network access, every ad is a plain placeholder.
package plain.adnetwork;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The plain placeholder screen of a full-screen ad: its format, unit and placement on the
 * format's colour, and a Close button. Close completes the ad; Back leaves it uncompleted.
 */
public class PlainAdActivity extends Activity {
	private FullScreenAd mAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAd = FullScreenAd.sShowing;
		if (mAd == null) {
			finish();
			return;
		}
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		root.setBackgroundColor(getIntent().getIntExtra("color", Color.DKGRAY));
		TextView text = new TextView(this);
		text.setTextColor(Color.WHITE);
		text.setGravity(Gravity.CENTER);
		text.setText(getIntent().getStringExtra("text"));
		root.addView(text);
		Button close = new Button(this);
		close.setText("Close");
		close.setOnClickListener(v -> {
			end(true);
			finish();
		});
		root.addView(close);
		setContentView(root);
		mAd.onShown();
	}

	@Override
	public void onBackPressed() {
		end(false);
		super.onBackPressed();
	}

	/** A screen closed any other way ends its ad uncompleted. */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		end(false);
	}

	private void end(boolean completed) {
		FullScreenAd ad = mAd;
		mAd = null;
		if (ad != null)
			ad.onClosed(completed);
	}
}
