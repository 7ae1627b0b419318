// Stand-in for Google Mobile Ads (com.google.android.gms.ads): not the real SDK. Only the members
// that com.dalbelio.admob.AdMobAppOpen calls; no network, ads are plain placeholder screens.
package com.google.android.gms.ads;

/** An ad request; the stand-in needs nothing in it. */
public class AdRequest {
	private AdRequest() {
	}

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
