package com.dalbelio.analytics;

import com.dalbelio.doodleeverything.GameTest;
import com.dalbelio.engine.Engine;
import com.devtodev.analytics.external.abtest.DTDRemoteConfig;
import com.devtodev.analytics.external.analytics.DTDAnalytics;
import com.devtodev.analytics.external.people.DTDUserCard;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.adjust.sdk.Adjust;
import com.tiktok.TikTokBusinessSdk;

import org.junit.Rule;
import org.junit.rules.ExternalResource;

import java.util.List;
import java.util.function.Supplier;

/**
 * The game started as in GameTest, with every analytics stand-in emptied first (they live for the
 * whole test run), and helpers that wait for what the providers send from other threads.
 */
public abstract class AnalyticsBase extends GameTest {
	@Rule
	public final ExternalResource freshStandIns = new ExternalResource() {
		@Override
		protected void before() {
			JAnalyticsManager.mAnalyticsProviders.clear();
			FirebaseAnalytics.clear();
			FirebaseCrashlytics.getInstance().clear();
			FirebaseRemoteConfig.serverParameters().clear();
			Adjust.clear();
			AppEventsLogger.clear();
			DTDAnalytics.INSTANCE.clear();
			DTDUserCard.INSTANCE.clear();
			DTDRemoteConfig.INSTANCE.clear();
			TikTokBusinessSdk.clear();
			beforeStart();
		}

		@Override
		protected void after() {
			// the providers and the config server outlive the test; later tests start without them
			JAnalyticsManager.mAnalyticsProviders.clear();
			FirebaseRemoteConfig.serverParameters().clear();
		}
	};

	/** Runs before the game starts. */
	protected void beforeStart() {
	}

	/** initAnalytics as the engine calls it, then waits until every provider is ready. */
	protected void startAnalytics() {
		game.initAnalytics();
		Engine.await("onInitAnalyticsProvidersCallback(", 5000);
		waitFor(() -> game.isAnalyticsProvidersReady(JAnalyticsManager.DEV2DEV));
	}

	/** Idles the main looper until the condition holds or 5 s pass; returns the condition. */
	protected static boolean waitFor(Supplier<Boolean> condition) {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.get()) {
			if (System.currentTimeMillis() > end) return false;
			Engine.await("\u0000", 20);
		}
		return true;
	}

	protected static boolean waitForLine(Supplier<List<String>> record, String line) {
		return waitFor(() -> record.get().contains(line));
	}
}
