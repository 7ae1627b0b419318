/*
 * Runs the A/B-test path of analytics with a GameService shadow whose native A/B flag is on. The
 * engine's default config is sent before initAnalytics. The test then checks the engine callback
 * and its order after devtodev reports the config, the devtodev calls, the parsed remote value and
 * the group on the user card.
 */
package com.dalbelio.analytics;

import static org.junit.Assert.*;

import com.dalbelio.doodleeverything.GameService;
import com.dalbelio.engine.Engine;
import com.dalbelio.engine.ShadowGameService;
import com.devtodev.analytics.external.abtest.DTDRemoteConfig;
import com.devtodev.analytics.external.analytics.DTDAnalytics;
import com.devtodev.analytics.external.people.DTDUserCard;

import org.junit.Test;
import java.util.List;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The A/B test, with an engine that has it switched on. */
@Config(shadows = AnalyticsAbTestTest.AbTestOn.class)
public class AnalyticsAbTestTest extends AnalyticsBase {
	/**
	 * Only the native flag is replaced; everything else comes from ShadowGameService.
	 */
	@Implements(GameService.class)
	public static class AbTestOn extends ShadowGameService {
		@Implementation
		protected static boolean isAbTestEnableN() {
			return true;
		}
	}

	@Test
	public void defaultsAreAppliedAndTheGroupReachesEngine() {
		assertTrue(game.isAbTestEnable());
		// the engine may send the defaults before analytics starts; they wait for devtodev
		game.setDefaultConfig("Group_Name control\nads_interval 30\nnot a pair\n\n");
		game.initAnalytics();
		assertEquals("onAbTestConfigUpdateCallback(true, control)", Engine.await("onAbTestConfigUpdateCallback(", 5000));
		// devtodev reported the config received before it changed it
		List<String> calls = Engine.calls();
		assertTrue(calls.indexOf("onAbTestConfigReceivedN()") >= 0);
		// The config-received call must come before the update callback that carries the group.
		assertTrue(calls.indexOf("onAbTestConfigReceivedN()") < calls.indexOf("onAbTestConfigUpdateCallback(true, control)"));
		assertEquals(List.of("initializeWithAbTest dev2dev_app_id_placeholder", "tutorial -1"), DTDAnalytics.INSTANCE.sent());
		assertEquals("30", DTDRemoteConfig.INSTANCE.getConfig().get("ads_interval").getStringValue());
		assertEquals("control", DTDUserCard.INSTANCE.values().get("group_name"));
		assertTrue(game.isAnalyticsProvidersReady("Dev2Dev"));
	}
}
