/*
 * Robolectric tests that drive the ad manager, and the ads that GameService starts, through
 * AdHarness. They build an AdManager or start the game's ads, idle the main looper so posted work
 * runs, open each ad screen that the activity asked for and press its Close button. They then
 * check the ids heard by the callbacks, the manager's state, the settings and the text of the
 * newest alert dialog. The activity and game they use come from GameTest.
 */
package com.dalbelio.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.dalbelio.ads.base.AdManager;
import com.dalbelio.ads.base.IAdsManagerCallback;
import com.dalbelio.doodleeverything.DoodleActivity;
import com.dalbelio.doodleeverything.Game;
import com.dalbelio.doodleeverything.GameService;
import com.dalbelio.doodleeverything.R;
import com.dalbelio.doodleeverything.TestAdsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The manager's rules (callback ids, empty units), consent, diagnostics and the test-ads screen. */
public class AdManagerTest extends AdHarness
{
	/**
	 * Returns the message of the newest alert dialog, or "" when none was shown, so the callers'
	 * contains and startsWith checks fail as assertions instead of throwing on null.
	 */
	private static String dialogText()
	{
		// Idling first lets a dialog that the last call posted be shown before it is looked up.
		idle( 0 );
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? "" : String.valueOf( shadowOf( dialog ).getMessage() );
	}

	/**
	 * Only maxAppOpenAdUnit is given, so every other unit is empty. Nothing else loads: the last
	 * error is "No ad unit id" with code -1, and the load errors go to ids 7 and 12. A show of a
	 * missing ad must still end: the interstitial placement "a" reaches id 4 and id 3 hears "",
	 * while ids 1, 6 and 10 hear nothing.
	 */
	@Test
	public void emptyUnitsLoadNothingYetEveryShowEndsUnderItsCallbackId()
	{
		List<String> heard = new ArrayList<>();
		Map<Integer, IAdsManagerCallback> callbacks = new HashMap<>();
		// Each of the twelve ids records "id:value", so both which id was called and the order of
		// the calls can be compared as one list. The map form records only its AdType entry.
		for( int id = 1; id <= 12; id++ )
		{
			// This is a final copy of the loop counter, because the anonymous class can only
			// capture an effectively final value.
			final int n = id;
			callbacks.put( id, new IAdsManagerCallback() {
				public void callback( String par ) { heard.add( n + ":" + par ); }
				public void callback( String eventId, Map param ) { heard.add( n + ":" + eventId ); }
				public void callback( Map param ) { heard.add( n + ":" + param.get( "AdType" ) ); }
			} );
		}
		Map<String, String> params = new HashMap<>();
		params.put( "maxAppOpenAdUnit", "app-open-unit" );
		AdManager manager = new AdManager();
		manager.init( activity, params, callbacks );
		// The 100 ms idle lets the loads that init posted fail before their results are checked.
		idle( 100 );
		assertFalse( manager.hasInterstitial() || manager.hasReward() || manager.hasOffer() || manager.hasBanner() || manager.hasMrec() );
		assertEquals( "No ad unit id", manager.getLastError( "" ) );
		assertEquals( -1, manager.getLastErrorCode( "" ) );
		assertTrue( heard.contains( "7:interstitial_load_error" ) && heard.contains( "12:banner_load_error" ) );

		heard.clear();
		manager.showInterstitial( "a" );
		manager.showReward( "k", "b" );
		manager.showOffer();
		manager.setVisibleBanner( true, "c" );
		idle( 0 );
		assertTrue( heard.toString(), heard.contains( "4:a" ) && heard.contains( "3:" ) );
		assertFalse( heard.toString(), heard.stream().anyMatch( h -> h.startsWith( "1:" ) || h.startsWith( "6:" ) || h.startsWith( "10:" ) ) );
		// A banner asked to show while none has loaded stays hidden.
		assertFalse( manager.isBannerVisible() );

		// without an AdMob unit, app open ads come from maxAppOpenAdUnit and end under id 5
		assertTrue( manager.hasAppOpen() );
		heard.clear();
		// The whole sequence is compared as one string, so any change in order or in an id breaks
		// it. The show goes to ids 6, 7 and 12, the APP_OPEN revenue map to 8, then hidden to 7
		// and 12, then ids 2 and 5 (with placement "start"), and finally the next load to 7 and
		// 12.
		manager.showAppOpen( "start" );
		close( started( activity ) );
		assertEquals( "[6:, 7:app_open_show, 12:app_open_show, 8:APP_OPEN, 12:ad_revenue, 7:app_open_hidden, 12:app_open_hidden, 2:, 5:start, 7:app_open_load, 12:app_open_load]",
				heard.toString() );
	}

	/**
	 * Declining the consent dialog stores false. It is read with the default true, so an unsaved
	 * answer fails the check. A new activity then starts ads with that answer, and
	 * adsConsent(true) stores true, read with the default false.
	 */
	@Test
	public void consentFromThePlayerReachesTheAdsAndTheNextStart()
	{
		// answered before the ads start
		activity.showConsent();
		idle( 0 );
		ShadowAlertDialog.getLatestAlertDialog().getButton( DialogInterface.BUTTON_NEGATIVE ).performClick();
		idle( 0 );
		assertFalse( Game.getGameResource().getSettingBoolean( "consent", true ) );

		// Building a second activity yields the GameService that getInstance returns next, so the
		// stored answer is what its ads start with.
		Robolectric.buildActivity( DoodleActivity.class ).setup();
		GameService next = GameService.getInstance();
		next.initJavaAdsLibs();
		assertTrue( waitFor( next::haveAd ) );
		next.showAdsDebugWindow();
		assertTrue( dialogText().contains( "consent: false" ) );

		next.adsConsent( true );
		assertTrue( Game.getGameResource().getSettingBoolean( "consent", false ) );
	}

	@Test
	public void diagnosticsNameThePlatformAndEachUnitsLoad()
	{
		startAds();
		assertEquals( "plain", game.getAdPlatform() );
		// The load time is checked only to lie between 0 and 5. Right after loading succeeds, the
		// error is "" and the code is 0.
		float load = game.getLoadTime( INTERSTITIAL_UNIT );
		assertTrue( load >= 0 && load < 5 );
		assertEquals( "", game.getLastError( INTERSTITIAL_UNIT ) );
		assertEquals( 0, game.getLastErrorCode( INTERSTITIAL_UNIT ) );
		game.showAdsDebugWindow();
		String text = dialogText();
		assertTrue( text, text.contains( "interstitial [" + INTERSTITIAL_UNIT + "]: ready" ) );
		// The debug window lists each unit in brackets with its state; this test checks the
		// interstitial unit and the app-open unit.
		assertTrue( text, text.contains( "app open [placeholder-app-open-unit]: ready" ) );
	}

	/**
	 * showDebugAd asks for TestAdsActivity, which is built from that intent. Each button then runs
	 * one ad job: the rewarded video adds a reward line, the offer's points go up by 1 and back
	 * down to 0, the banner buttons toggle visibility, the interstitial button opens
	 * PlainAdActivity, and the debug button opens the diagnostics dialog.
	 */
	@Test
	public void testAdsScreenRunsTheAdJobsAndListsTheRewards()
	{
		startAds();
		game.showDebugAd();
		idle( 0 );
		ActivityController<TestAdsActivity> screen = Robolectric.buildActivity( TestAdsActivity.class,
				shadowOf( activity ).getNextStartedActivity() ).setup();
		Activity test = screen.get();
		TextView list = test.findViewById( R.id.rewardList_test );

		test.findViewById( R.id.showVideo ).performClick();
		close( started( activity ) );
		// The screen is paused and resumed before the list is read, as it would be on coming back
		// from the ad screen.
		screen.pause().resume();
		assertEquals( "test test: 1 rewarded", list.getText().toString() );

		// The offer is shown only after it has loaded, so the click on the next line finds
		// something to open.
		assertTrue( waitFor( () -> game.hasOffer( "" ) ) );
		test.findViewById( R.id.showOffer ).performClick();
		close( started( activity ) );
		test.findViewById( R.id.getPoint ).performClick();
		assertTrue( list.getText().toString().startsWith( "Points: 1\n" ) );
		test.findViewById( R.id.spendPoint ).performClick();
		assertTrue( list.getText().toString().startsWith( "Points: 0\n" ) );

		test.findViewById( R.id.visibleBanner ).performClick();
		assertTrue( game.isBannerVisible() );
		test.findViewById( R.id.hideBanner ).performClick();
		assertFalse( game.isBannerVisible() );
		test.findViewById( R.id.showInterstitial ).performClick();
		assertEquals( "plain.adnetwork.PlainAdActivity", started( activity ).getClass().getName() );
		test.findViewById( R.id.showDebug ).performClick();
		assertTrue( dialogText().startsWith( "platform: plain" ) );
	}
}
