// Stand-in for Google Mobile Ads (com.google.android.gms.ads): not the real SDK. Only the members
// that com.dalbelio.admob.AdMobAppOpen calls; no network, ads are plain placeholder screens.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
	private MobileAds() {
	}

	/** Nothing to set up here: the listener hears at once, on the main thread. */
	public static void initialize(Context context, OnInitializationCompleteListener listener) {
		new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(new InitializationStatus()));
	}
}
