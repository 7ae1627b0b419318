// Stand-in for Google Mobile Ads (com.google.android.gms.ads): not the real SDK. Only the members
// that com.dalbelio.admob.AdMobAppOpen calls; no network, ads are plain placeholder screens.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The plain placeholder screen of an app open ad. The ad ends when the screen closes: by its
 * Close button, by Back, or destroyed.
 */
public class AppOpenAdActivity extends Activity {
	private AppOpenAd mAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAd = AppOpenAd.sShowing;
		if (mAd == null) {
			finish();
			return;
		}
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		root.setBackgroundColor(Color.rgb(0x1a, 0x47, 0x8a));
		TextView text = new TextView(this);
		text.setTextColor(Color.WHITE);
		text.setText("App open ad\n" + mAd.mUnitId);
		root.addView(text);
		Button close = new Button(this);
		close.setText("Close");
		close.setOnClickListener(v -> {
			end();
			finish();
		});
		root.addView(close);
		setContentView(root);
		mAd.onScreenShown();
	}

	@Override
	public void onBackPressed() {
		end();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		end();
	}

	private void end() {
		AppOpenAd ad = mAd;
		mAd = null;
		if (ad != null)
			ad.onScreenClosed();
	}
}
