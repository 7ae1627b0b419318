/*
 * Covers devtodev's tutorial steps, the order of user-card attributes, and the dau event that is
 * sent once per day. The tests read what the providers' libraries recorded. The dau test reaches
 * the analytics manager through GameService's static field by reflection, to move its day start.
 */
package com.dalbelio.analytics;

import static org.junit.Assert.*;

import com.dalbelio.doodleeverything.GameService;
import com.dalbelio.iAnalytics.IAnalyticsProvider;
import com.devtodev.analytics.external.analytics.DTDAnalytics;
import com.devtodev.analytics.external.people.DTDUserCard;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

/** Tutorial steps, profile attributes and the once-a-day dau. */
public class AnalyticsProfileTest extends AnalyticsBase {
	/**
	 * Only a step above the last one sent is passed on: 3 goes, 2 and the second 3 are dropped, 4
	 * goes, and text that is not JSON is ignored. Firebase logs tutorial_complete with no
	 * parameters.
	 */
	@Test
	public void tutorialStepsGoForwardOnly() {
		startAnalytics();
		game.tutorialProgress("Dev2Dev", "{\"progress\":3}");
		game.tutorialProgress("Dev2Dev", "{\"progress\":2}");
		game.tutorialProgress("Dev2Dev", "{\"progress\":3}");
		game.tutorialProgress("Dev2Dev", "{\"progress\":4}");
		game.tutorialProgress("Dev2Dev", "not json");
		game.tutorialProgress("Firebase", "{\"progress\":4}");
		assertEquals(List.of("initialize dev2dev_app_id_placeholder", "tutorial -1", "tutorial 3", "tutorial 4"), DTDAnalytics.INSTANCE.sent());
		assertTrue(FirebaseAnalytics.sent().contains("logEvent tutorial_complete null"));
	}

	@Test
	public void profileAttributesReachTheUserCardInOrder() {
		startAnalytics();
		game.updateProfileAttribute("level", 7);
		game.updateProfileAttributeS("mode", "blitz");
		game.updateProfileAttribute("level", 8);
		// Waiting for the last line is enough to read the card, because the order check that
		// follows needs every earlier line to be there.
		assertTrue(waitForLine(() -> DTDUserCard.INSTANCE.sent(), "set level=8"));
		List<String> card = DTDUserCard.INSTANCE.sent();
		assertTrue(card.indexOf("set level=7") < card.indexOf("set mode=blitz"));
		assertEquals(8, DTDUserCard.INSTANCE.values().get("level"));

		// a list attribute grows by each item and never holds the new item alone
		IAnalyticsProvider d2d = JAnalyticsManager.mAnalyticsProviders.get(JAnalyticsManager.DEV2DEV);
		// Each concat adds to the stored list, giving "coins_pack" and then "coins_pack, no_ads".
		d2d.concatProfileAttribute("inapps", "coins_pack");
		assertTrue(waitForLine(() -> DTDUserCard.INSTANCE.sent(), "set inapps=coins_pack"));
		d2d.concatProfileAttribute("inapps", "no_ads");
		assertTrue(waitForLine(() -> DTDUserCard.INSTANCE.sent(), "set inapps=coins_pack, no_ads"));
		assertFalse(DTDUserCard.INSTANCE.sent().contains("set inapps=no_ads"));
	}

	@Test
	public void dauIsSentOnceADayFromTheColdStartOn() throws Exception {
		// the cold start's first resume came before the providers started; the day counts when they do
		startAnalytics();
		// One pause and resume after the providers have started sends the day's first dau.
		controller.pause().resume();
		assertEquals(1, Collections.frequency(FirebaseAnalytics.sent(), "logEvent dau {}"));
		// m_analyticsManager is static, so it is read with get(null) after setAccessible.
		Field f = GameService.class.getDeclaredField("m_analyticsManager");
		f.setAccessible(true);
		JAnalyticsManager manager = (JAnalyticsManager) f.get(null);
		// the day began more than 24 hours ago
		manager.mDayStartTime = System.currentTimeMillis() - 25 * 3600 * 1000L;
		controller.pause().resume();
		controller.pause().resume();
		assertEquals(2, Collections.frequency(FirebaseAnalytics.sent(), "logEvent dau {}"));
		assertTrue(manager.mDayStartTime > System.currentTimeMillis() - 24 * 3600 * 1000L);
	}
}
