// Stand-in for the mediation ad network SDK that serves the game's max* ad units (interstitial,
// rewarded, app open, offer wall, banner, MREC): not the real SDK. A small plain network with the
// members AdManager calls; no network access, every ad is a plain placeholder.
package plain.adnetwork;

import android.graphics.Color;

/** Ad formats, with the size in dp of the banner formats and each placeholder's colour. */
public enum AdFormat {
	BANNER(320, 50, Color.rgb(0x2e, 0x7d, 0x32)),
	LEADER(728, 90, Color.rgb(0x00, 0x69, 0x5c)),
	MREC(300, 250, Color.rgb(0x6a, 0x1b, 0x9a)),
	INTERSTITIAL(0, 0, Color.rgb(0x15, 0x65, 0xc0)),
	REWARDED(0, 0, Color.rgb(0xc6, 0x28, 0x28)),
	APP_OPEN(0, 0, Color.rgb(0x45, 0x5a, 0x64)),
	OFFERWALL(0, 0, Color.rgb(0xef, 0x6c, 0x00));

	public final int widthDp;
	public final int heightDp;
	final int color;

	AdFormat(int widthDp, int heightDp, int color) {
		this.widthDp = widthDp;
		this.heightDp = heightDp;
		this.color = color;
	}
}
