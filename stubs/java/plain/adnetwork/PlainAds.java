// Stand-in for the mediation ad network SDK that serves the game's max* ad units (interstitial,
// rewarded, app open, offer wall, banner, MREC): not the real SDK. A small plain network with the
// members AdManager calls; no network access, every ad is a plain placeholder.
package plain.adnetwork;

/** The network's settings and error codes. */
public final class PlainAds {
	public static final String NAME = "plain";
	/** Load failure: the unit id is empty. */
	public static final int ERROR_NO_UNIT = -1;
	/** Show failure: the ad is not loaded. */
	public static final int ERROR_NOT_READY = -2;

	private static volatile boolean sConsent = true;

	private PlainAds() {
	}

	/** Placeholders say whether they would be personalized. */
	public static void setHasUserConsent(boolean consent) {
		sConsent = consent;
	}

	static String consentText() {
		return sConsent ? "personalized" : "not personalized";
	}
}
