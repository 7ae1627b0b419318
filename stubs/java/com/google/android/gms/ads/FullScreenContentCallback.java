// Stand-in for Google Mobile Ads (com.google.android.gms.ads): not the real SDK. Only the members
// that com.dalbelio.admob.AdMobAppOpen calls; no network, ads are plain placeholder screens.
package com.google.android.gms.ads;

/** Events of a full-screen ad while it shows; each does nothing unless overridden. */
public abstract class FullScreenContentCallback {
	public void onAdDismissedFullScreenContent() {
	}

	public void onAdFailedToShowFullScreenContent(AdError adError) {
	}

	public void onAdShowedFullScreenContent() {
	}

	public void onAdClicked() {
	}

	public void onAdImpression() {
	}
}
