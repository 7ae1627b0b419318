/*
 * Checks what GameService passes on to each analytics provider when the ad manager reports ad
 * revenue or an ad event. Each provider's library records its calls as strings, and the tests
 * compare those lines. Each test first runs startAnalytics so that every provider is ready.
 */
package com.dalbelio.analytics;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.adjust.sdk.Adjust;
import com.dalbelio.engine.Engine;
import com.devtodev.analytics.external.analytics.DTDAnalytics;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tiktok.TikTokBusinessSdk;

import org.junit.Test;
import org.robolectric.Robolectric;

import plain.adnetwork.PlainAdActivity;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Ad events and ad revenue as the ad manager hands them to GameService. */
public class AnalyticsAdsTest extends AnalyticsBase {
	/**
	 * One revenue map with six keys fans out. Firebase gets ad_impression and ad_revenue with the
	 * same parameters and USD. Adjust gets trackAdRevenue as applovin_max_sdk plus a
	 * tok_ad_impression event. Facebook gets AdImpression, with REWARDED mapped to reward_video,
	 * and a purchase. devtodev gets adImpression.
	 */
	@Test
	public void adRevenueReachesEveryProvider() {
		startAnalytics();
		Map<String, Object> p = new HashMap<>();
		p.put("Revenue", 0.0125);
		p.put("Network", "AdMob");
		p.put("AdType", "REWARDED");
		p.put("AdUnit", "unit-1");
		p.put("Placement", "shop");
		p.put("Platform", "MAX");
		game.sendAdRevenueEventCallback(p);

		String firebase = " {ad_format=REWARDED, ad_platform=MAX, ad_source=AdMob, ad_unit_name=unit-1, currency=USD, value=0.0125}";
		assertTrue(FirebaseAnalytics.sent().contains("logEvent ad_impression" + firebase));
		assertTrue(FirebaseAnalytics.sent().contains("logEvent ad_revenue" + firebase));
		assertTrue(Adjust.sent().contains("trackAdRevenue applovin_max_sdk 0.0125 USD network=AdMob unit=unit-1 placement=shop"));
		assertTrue(Adjust.sent().contains("trackEvent tok_ad_impression partner={value=0.0125}"));
		assertEquals(List.of("logEvent AdImpression {ad_type=reward_video, fb_currency=USD}", "logPurchase 0.0125 USD"), AppEventsLogger.sent());
		assertTrue(DTDAnalytics.INSTANCE.sent().contains("adImpression AdMob 0.0125 shop REWARDED"));
		// This reads the third line TikTok recorded, so any change in how many lines come before
		// it moves the index.
		String tiktok = TikTokBusinessSdk.sent().get(2);
		assertTrue(tiktok, tiktok.startsWith("trackTTEvent ImpressionLevelAdRevenue {\"revenue\":0.0125,\"network_name\":\"AdMob\",\"ad_unit_id\":\"unit-1\""));
	}

	/**
	 * A real interstitial show must carry its unit to Firebase as ad_unit_name, to Adjust as unit=
	 * and to TikTok as ad_unit_id.
	 */
	@Test
	public void theProvidersGetTheUnitOfTheShownAd() {
		startAnalytics();
		game.initJavaAdsLibs();
		assertTrue(waitFor(game::hasInterstitial));
		game.showInterstitial("level_end");
		// peek leaves the intent in place, so getNextStartedActivity on the next line still finds
		// it.
		assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
		// The provider lines are checked only after the ad screen has been set up.
		Robolectric.buildActivity(PlainAdActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
		String unit = "placeholder-interstitial-unit";
		assertTrue(FirebaseAnalytics.sent().stream().anyMatch(l -> l.startsWith("logEvent ad_impression") && l.contains("ad_unit_name=" + unit)));
		assertTrue(Adjust.sent().stream().anyMatch(l -> l.contains(" unit=" + unit + " ")));
		assertTrue(TikTokBusinessSdk.sent().stream().anyMatch(l -> l.contains("\"ad_unit_id\":\"" + unit + "\"")));
		// the engine's line keeps its own key
		assertTrue(Engine.await("sendAdEventExtToCPP(ad_revenue, ", 2000).contains("\"AdUnit\":\"" + unit + "\""));
	}

	/**
	 * Eleven rewarded views send tok_rew eleven times. tok_reward_10 is sent once, directly before
	 * the 11th tok_rew, which is lastIndexOf minus 1. The interstitial view afterwards sends
	 * tok_int as the last line.
	 */
	@Test
	public void rewardedViewsCountTowardsAdjustMilestones() {
		startAnalytics();
		for (int i = 0; i < 11; i++)
			game.sendAdEventCallback("reward_video_ads_watched");
		game.sendAdEventCallback("interstitial_ads_watched");
		List<String> adjust = Adjust.sent();
		assertEquals(11, Collections.frequency(adjust, "trackEvent tok_rew"));
		// the milestone follows the 10th view, once
		assertEquals(adjust.lastIndexOf("trackEvent tok_rew") - 1, adjust.indexOf("trackEvent tok_reward_10"));
		assertEquals(1, Collections.frequency(adjust, "trackEvent tok_reward_10"));
		assertEquals("trackEvent tok_int", adjust.get(adjust.size() - 1));
		assertEquals(11, Collections.frequency(FirebaseAnalytics.sent(), "logEvent reward_video_ads_watched {}"));
	}
}
