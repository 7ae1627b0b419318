/*
 * Robolectric tests of the full-screen ad formats driven through GameService. Each test starts the
 * ads, asks for a show and takes the ad screen that opened from the activity. It then ends that
 * screen either normally (close) or with Back, and checks the engine callbacks, music calls,
 * rewards and points that follow. Engine.await returns null when no matching call arrives within
 * the timeout, which several asserts rely on.
 */
package com.dalbelio.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dalbelio.engine.Engine;

import org.junit.Test;

/** Interstitial, rewarded, app open and offer wall ads, shown as the engine asks for them. */
public class AdFullScreenTest extends AdHarness
{
	@Test
	public void startLoadsTheAdsOfEveryUnit()
	{
		// Before startAds, no ad is loaded.
		assertFalse( game.haveAd() );
		startAds();
		assertTrue( game.hasReward() );
		assertTrue( game.hasOffer( "shop" ) );
		assertTrue( game.hasMrec() );
		assertNotNull( Engine.await( "sendAdEventExtToCPP(interstitial_load, ", 2000 ) );
	}

	@Test
	public void interstitialShowsUntilClosedThenTheEngineHearsItsEnd()
	{
		startAds();
		Engine.clear();
		game.showInterstitial( "level_end" );
		Activity screen = started( activity );
		assertTrue( heard( "turnMusicOffCallback(" ) );
		// an ad on screen is not loaded again until it ends
		game.beginLoadAds();
		idle( 100 );
		assertFalse( game.hasInterstitial() );
		// While the screen is up, the end callback is not sent.
		assertNull( Engine.await( "endShowInterstitialAdCallback(", 500 ) );

		close( screen );
		assertEquals( "endShowInterstitialAdCallback(level_end)", Engine.await( "endShowInterstitialAdCallback(", 3000 ) );
		assertTrue( heard( "updateMusicSettingCallback(" ) );
		// Once the show ends, the interstitial loads again.
		assertTrue( waitFor( game::hasInterstitial ) );
	}

	@Test
	public void aShowWithNoAdReadyEndsAtOnceAndLeavesItsError()
	{
		startAds();
		game.showInterstitial( "first" );
		started( activity );
		Engine.clear();
		// The first ad is still on screen and nothing else is loaded. The second show therefore
		// ends at once with its placement, leaves the music alone, and records error -2, "Ad is
		// not ready".
		game.showInterstitial( "second" );
		assertEquals( "endShowInterstitialAdCallback(second)", Engine.await( "endShowInterstitialAdCallback(", 3000 ) );
		assertFalse( heard( "turnMusicOffCallback(" ) );
		assertEquals( -2, game.getLastErrorCode( INTERSTITIAL_UNIT ) );
		assertEquals( "Ad is not ready", game.getLastError( INTERSTITIAL_UNIT ) );
	}

	@Test
	public void rewardedAdEndsWithItsPlacementOnlyWhenWatchedToTheEnd()
	{
		startAds();
		Engine.clear();
		game.showReward( "coins", "shop" );
		close( started( activity ) );
		assertEquals( "endShowRewardAdCallback(shop)", Engine.await( "endShowRewardAdCallback(", 3000 ) );
		assertEquals( "[shop coins: 1 rewarded]", game.mAdManager.getRewards().toString() );

		assertTrue( waitFor( game::hasReward ) );
		Engine.clear();
		game.showReward( "coins", "daily" );
		// Leaving with Back ends the show with an empty placement and adds no reward, so the list
		// stays at one.
		started( activity ).onBackPressed();
		assertEquals( "endShowRewardAdCallback()", Engine.await( "endShowRewardAdCallback(", 3000 ) );
		assertEquals( 1, game.mAdManager.getRewards().size() );
	}

	@Test
	public void appOpenAdShowsThroughAdMobWithItsEventsAndRevenue()
	{
		startAds();
		assertTrue( game.isAppOpenEnable() );
		Engine.clear();
		game.showAppOpen( "resume" );
		Activity screen = started( activity );
		assertNotNull( Engine.await( "sendAdEventExtToCPP(admob_appopen_paid, ", 2000 ) );
		String revenue = Engine.await( "sendAdEventExtToCPP(ad_revenue, ", 2000 );
		// The revenue event is JSON carrying the network, the placement and a revenue of 0.0.
		assertTrue( revenue, revenue.contains( "\"Network\":\"ADMOB\"" ) && revenue.contains( "\"Placement\":\"resume\"" ) && revenue.contains( "\"Revenue\":0.0" ) );
		assertTrue( heard( "turnMusicOffCallback(" ) );

		// the end of the show restores the music and no longer turns it off
		Engine.clear();
		close( screen );
		assertNotNull( Engine.await( "sendAdEventExtToCPP(admob_appopen_load, ", 2000 ) );
		assertTrue( heard( "updateMusicSettingCallback(" ) );
		assertFalse( heard( "turnMusicOffCallback(" ) );
		assertTrue( game.hasAppOpen() );
	}

	@Test
	public void aCompletedOfferEarnsPointsAndTheEngineChecksItsBonus()
	{
		startAds();
		assertEquals( 0, game.getAdPoints( "points" ) );
		game.showOffer( "shop" );
		// An offer left with Back earns nothing and triggers no bonus check.
		started( activity ).onBackPressed();
		assertNull( Engine.await( "forceCheckBonusCallback(", 500 ) );
		assertEquals( 0, game.getAdPoints( "points" ) );

		assertTrue( waitFor( () -> game.hasOffer( "shop" ) ) );
		game.showOffer( "shop" );
		close( started( activity ) );
		// A completed offer asks the engine to check the "offerwall" bonus and earns one point.
		// Spending brings the count back to 0.
		assertEquals( "forceCheckBonusCallback(offerwall)", Engine.await( "forceCheckBonusCallback(", 3000 ) );
		assertEquals( 1, game.getAdPoints( "points" ) );
		game.spendAdPoints( "points" );
		assertEquals( 0, game.getAdPoints( "points" ) );
	}
}
