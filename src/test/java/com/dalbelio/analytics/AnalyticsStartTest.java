/*
 * Checks the analytics start against the engine log and the provider libraries: which providers
 * come up and report ready, what the remote config fetched at start does, and how attribution and
 * ids pass between providers. beforeStart runs ahead of the start, so every test sees the same
 * seeded parameters and the same existing file. Keys with the __file__ prefix are expected to
 * become files in the app's files folder, not engine settings.
 */
package com.dalbelio.analytics;

import static org.junit.Assert.*;

import com.dalbelio.engine.Engine;
import com.dalbelio.iAnalytics.IAnalyticsProvider;
import com.devtodev.analytics.external.people.DTDUserCard;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;

/** Start of analytics, the remote config at start, and attribution. */
public class AnalyticsStartTest extends AnalyticsBase {
	/**
	 * The app's files folder under its data dir, where the file keys of the remote config land.
	 */
	private File docs() {
		return new File(RuntimeEnvironment.getApplication().getDataDir(), "files");
	}

	@Override
	protected void beforeStart() {
		FirebaseRemoteConfig.serverParameters().put("ads_interval", "30");
		// Expected to appear as levels.json holding this value.
		FirebaseRemoteConfig.serverParameters().put("__file__levels__json", "{\"a\":1}");
		// An empty value is expected to delete old.txt, which is written below so that the
		// deletion can be seen.
		FirebaseRemoteConfig.serverParameters().put("__file__old__txt", "");
		// This name climbs out of the folder, so nothing may be written beside it.
		FirebaseRemoteConfig.serverParameters().put("__file__../escape__txt", "x");
		try {
			docs().mkdirs();
			new FileWriter(new File(docs(), "old.txt")).append("old").close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void initAnalyticsStartsProvidersAndTellsEngine() {
		game.initAnalytics();
		assertNotNull(Engine.await("onInitAnalyticsProvidersCallback()", 5000));
		// The order is fixed and the names are joined by semicolons.
		assertEquals("Firebase;Adjust;FacebookAnalytics;Dev2Dev;TikTok", game.getAnalyticsProvidersNames());
		// devtodev reports ready from its own callback, so it turns ready a little later
		assertTrue(waitFor(() -> game.isAnalyticsProvidersReady("Dev2Dev")));
		for (String name : game.getAnalyticsProvidersNames().split(";"))
			assertTrue(name, game.isAnalyticsProvidersReady(name));
		assertFalse(game.isAnalyticsProvidersReady("Tenjin"));
		assertFalse(game.isAnalyticsProvidersReady("AppsFlyer"));
		assertTrue(FirebaseAnalytics.sent().contains("logEvent tutorial_begin null"));
		assertEquals(game.getVersion(), FirebaseAnalytics.userProperties().get("initial_app_version"));
	}

	@Test
	public void remoteConfigReachesEngineAndDocumentsFolder() throws IOException {
		String line = Engine.await("onRemoteConfigUpdateCallback(", 5000);
		// Only the plain key reaches the engine, one "key value" line per pair; the file keys do
		// not.
		assertEquals("onRemoteConfigUpdateCallback(ads_interval 30\n)", line);
		assertEquals("{\"a\":1}", new String(Files.readAllBytes(new File(docs(), "levels.json").toPath())));
		// an empty value removes the file; a name leaving the folder is not written
		assertFalse(new File(docs(), "old.txt").exists());
		assertFalse(new File(docs().getParentFile(), "escape.txt").exists());
	}

	@Test
	public void attributionAndIdsReachFirebaseAndDevtodev() {
		startAnalytics();
		// Firebase gets the network in lower case, devtodev with a capital letter.
		assertTrue(waitFor(() -> "organic".equals(FirebaseAnalytics.userProperties().get("adjust_network"))));
		assertTrue(waitFor(() -> "Organic".equals(DTDUserCard.INSTANCE.values().get("adjust_network"))));
		String adid = JAnalyticsManager.mAnalyticsProviders.get(JAnalyticsManager.ADJUST).getUserId();
		// The Adjust user id is what devtodev gets as its tracker id, 32 characters long.
		assertEquals(32, adid.length());
		assertTrue(waitFor(() -> adid.equals(DTDUserCard.INSTANCE.values().get("ad_tracker_id"))));
		// Firebase gets devtodev's user id
		IAnalyticsProvider d2d = JAnalyticsManager.mAnalyticsProviders.get(JAnalyticsManager.DEV2DEV);
		// The empty check keeps two unset ids from passing as equal.
		assertTrue(waitFor(() -> !d2d.getUserId().isEmpty() && d2d.getUserId().equals(FirebaseAnalytics.userProperties().get("user_id"))));
		// An organic install has no campaign, so the result is empty.
		assertEquals("", game.getAdCampaign());
	}
}
