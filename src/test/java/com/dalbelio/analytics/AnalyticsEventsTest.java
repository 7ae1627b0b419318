/*
 * Sends events the way the engine does, through analyticsEvent and sendAdEventCallback, and calls
 * providers' Event directly. It checks how each provider renames, filters and parameterises those
 * events. Lines recorded before the test's own calls, such as devtodev's initialize and tutorial
 * -1, are skipped or expected explicitly.
 */
package com.dalbelio.analytics;

import static org.junit.Assert.*;

import com.adjust.sdk.Adjust;
import com.dalbelio.iAnalytics.IAnalyticsProvider;
import com.devtodev.analytics.external.analytics.DTDAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** analyticsEvent as the engine sends it, and how each provider maps events. */
public class AnalyticsEventsTest extends AnalyticsBase {
	/**
	 * Level 12 becomes Lvl_12 and level_number with level_number=12 in Firebase, and tok_Lvl_12
	 * plus tok_level_completed in Adjust. For devtodev, element_opened with value 12 becomes
	 * levelUp 12, and the gamemode progression becomes startProgressionEvent blitz.
	 */
	@Test
	public void levelCompletedReachesEachProviderAsItMapsIt() {
		startAnalytics();
		game.analyticsEvent("Firebase", "simple_level_completed", "{\"level\":12}");
		game.analyticsEvent("Adjust", "simple_level_completed", "{\"level\":12}");
		game.analyticsEvent("Dev2Dev", "element_opened", "{\"value\":12}");
		game.analyticsEvent("Dev2Dev", "jb_gamemodes_progression", "{\"gamemode\":\"blitz\",\"source\":\"menu\"}");
		// the engine's events run on several threads, so each line is awaited on its own
		assertTrue(waitForLine(FirebaseAnalytics::sent, "logEvent Lvl_12 {level_number=12}"));
		assertTrue(FirebaseAnalytics.sent().contains("logEvent level_number {level_number=12}"));
		assertTrue(waitForLine(Adjust::sent, "trackEvent tok_Lvl_12"));
		assertTrue(Adjust.sent().contains("trackEvent tok_level_completed callback={level_number=12}"));
		assertTrue(waitForLine(() -> DTDAnalytics.INSTANCE.sent(), "startProgressionEvent blitz"));
		assertTrue(waitForLine(() -> DTDAnalytics.INSTANCE.sent(), "levelUp 12"));
	}

	/**
	 * Firebase is removed so that only the other providers take the events. The values 12, 10, 15,
	 * 15 are each sent as both events, and each provider must ignore every count at or below the
	 * highest it has already seen.
	 */
	@Test
	public void elementCountsSendOnlyAboveTheHighestSent() {
		startAnalytics();
		JAnalyticsManager.mAnalyticsProviders.remove(JAnalyticsManager.FIREBASE);
		// For example, 12 sets the mark, 10 is below it, the first 15 is above it, and the second
		// 15 only equals it.
		for (int value : new int[]{12, 10, 15, 15}) {
			Map<String, Object> p = new HashMap<>();
			p.put("value", value);
			p.put("level", 4);
			game.sendAdEventCallback("total_element_open", p);
			game.sendAdEventCallback("element_opened", p);
		}
		// Adjust: 12 has no token but still raises the mark, so 10 is dropped and 15 goes once
		assertEquals(Arrays.asList("trackEvent tok_Elem_15 callback={level_number=4}",
				"trackEvent tok_level_completed callback={level_number=4}"), Adjust.sent().subList(1, Adjust.sent().size()));
		// devtodev: a level-up only for a count above the highest one
		assertEquals(Arrays.asList("levelUp 12", "levelUp 15"), DTDAnalytics.INSTANCE.sent().subList(2, DTDAnalytics.INSTANCE.sent().size()));

		// Adjust's extended count counts only for the main game; one with no game sends nothing
		Map<String, Object> ext = new HashMap<>();
		// Progress mode "story" is not the main game, so the Adjust log keeps its 3 lines.
		ext.put("value", 20);
		ext.put("level", 4);
		ext.put("initgame_params_progress_mode", "story");
		JAnalyticsManager.mAnalyticsProviders.get(JAnalyticsManager.ADJUST).Event("element_opened_ext", ext);
		assertEquals(3, Adjust.sent().size());
	}

	/**
	 * Of the events sent, only level_play_time and jb_reactions_total reach devtodev;
	 * user_have_save, some_other_event and dau send nothing. Of the parameters, ratio, s2, time
	 * and won reach it, while the empty s1 and note are left out.
	 */
	@Test
	public void devtodevSendsOnlyAllowedCustomEventsWithTypedParameters() {
		startAnalytics();
		IAnalyticsProvider d2d = JAnalyticsManager.mAnalyticsProviders.get(JAnalyticsManager.DEV2DEV);
		Map<String, Object> p = new HashMap<>();
		p.put("s1", "");
		p.put("s2", "blitz");
		p.put("time", "42");
		p.put("won", "true");
		p.put("ratio", "1.5");
		p.put("note", "x");
		d2d.Event("level_play_time", p);
		d2d.Event("user_have_save", p);
		d2d.Event("some_other_event", p);
		d2d.Event("jb_reactions_total", new HashMap<>());
		d2d.Event("dau");
		assertEquals(Arrays.asList("initialize dev2dev_app_id_placeholder", "tutorial -1",
				"customEvent level_play_time {ratio=1.5, s2=blitz, time=42, won=true}",
				"customEvent jb_reactions_total"), DTDAnalytics.INSTANCE.sent());
	}

	/**
	 * Values come out lower case and at most 36 characters, Firebase's limit for user property
	 * values. The bracketed number is dropped, Tier1 becomes t1 and 2023 becomes 23; in the second
	 * value TikTok becomes tt and Unity becomes uty.
	 */
	@Test
	public void firebaseUserPropertiesAreShortenedToItsLimit() {
		startAnalytics();
		Map<String, String> attrs = new HashMap<>();
		attrs.put("short", "Organic");
		attrs.put("campaign", "SOS_RoasUp_GP_Tier1_Summer_2023_Worldwide(1234567)");
		attrs.put("spaced", "Campaign_TikTok_Unity_Mixed_Audience_Large (998877)");
		JAnalyticsManager.mAnalyticsProviders.get(JAnalyticsManager.FIREBASE).setProfileAttribute(attrs);
		Map<String, String> props = FirebaseAnalytics.userProperties();
		assertEquals("organic", props.get("short"));
		assertEquals("r_t1_summer_23_worldwide", props.get("campaign"));
		assertEquals("campaign_tt_uty_mixed_audience_large", props.get("spaced"));
	}
}
