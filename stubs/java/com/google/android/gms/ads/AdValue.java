// Stand-in for Google Mobile Ads (com.google.android.gms.ads): not the real SDK. Only the members
// that com.dalbelio.admob.AdMobAppOpen calls; no network, ads are plain placeholder screens.
package com.google.android.gms.ads;

/** What an ad earned: micros of a currency, with how precise the figure is. */
public class AdValue {
	public static final int PRECISION_UNKNOWN = 0;

	private final int mPrecision;
	private final String mCurrency;
	private final long mMicros;

	public AdValue(int precision, String currency, long micros) {
		mPrecision = precision;
		mCurrency = currency;
		mMicros = micros;
	}

	public int getPrecisionType() {
		return mPrecision;
	}

	public String getCurrencyCode() {
		return mCurrency;
	}

	public long getValueMicros() {
		return mMicros;
	}
}
