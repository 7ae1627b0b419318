/*
 * Checks the game-social-network path: GameService passes connect, report and show calls on, and
 * the screen opens as GSNScreenActivity for result, carrying one text line per achievement or
 * leaderboard. Tests read the shown screen from Robolectric's started-activity queue after running
 * the main looper, and read the engine's answers with Engine.await. Reports made while signed out,
 * or under ids missing from the resource lists, do not show up. A sign-out chosen on the screen is
 * stored in the "supportGSN" setting, and that setting is true again after a later sign-in.
 */
package com.dalbelio.gamesocialnetworkimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dalbelio.doodleeverything.Game;
import com.dalbelio.doodleeverything.GameTest;
import com.dalbelio.engine.Engine;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Achievements and leaderboards as the engine reaches them through GameService.
 */
public class SocialGameServiceTest extends GameTest
{
	private ShadowActivity.IntentForResult shown()
	{
		// Runs pending main-looper work so that any screen start posted there has happened. It
		// then takes the next started activity off the queue, or returns null when none was
		// started.
		shadowOf( Looper.getMainLooper() ).idle();
		return shadowOf( activity ).getNextStartedActivityForResult();
	}

	private static ArrayList<String> lines( ShadowActivity.IntentForResult screen )
	{
		// Lines look like "achievement_605732: unlocked", "achievement_605742: 50%" or
		// "leaderboard_500202: no score".
		return screen.intent.getStringArrayListExtra( GSNScreenActivity.EXTRA_LINES );
	}

	/**
	 * Clears the recorded engine calls after the answer, so later awaits do not match this
	 * callback.
	 */
	private void signIn( long opaque )
	{
		game.connectToGameCenter( opaque );
		assertEquals( "connectToSocialNetworkCallback(" + opaque + ", true)", Engine.await( "connectToSocialNetworkCallback(", 2000 ) );
		Engine.clear();
	}

	@Test
	public void connectToGameCenterSignsInAndAnswers()
	{
		// A fresh game already reports the service as connected, yet a connect with a nonzero
		// opaque still answers true.
		assertTrue( game.hasGameSocialNetwork() );
		assertTrue( game.isConnectToGSN() );
		game.connectToGameCenter( 7 );
		assertEquals( "connectToSocialNetworkCallback(7, true)", Engine.await( "connectToSocialNetworkCallback(", 2000 ) );
	}

	@Test
	public void connectAnswersOnlyWhenNotSignedInAndOpaqueIsSet()
	{
		// An opaque of 0 gets no callback. Once signed in, a connect with 8 gets no answer either,
		// and showing opens the screen directly.
		game.connectToGameCenter( 0 );
		shadowOf( Looper.getMainLooper() ).idle();
		game.connectToGameCenter( 8 );
		assertNull( Engine.await( "connectToSocialNetworkCallback(", 300 ) );
		game.showAchievements();
		assertEquals( GSNImpl.REQUEST_ACHIEVEMENTS, shown().requestCode );
	}

	@Test
	public void reportsReachTheServiceUnderTheirMappedIds()
	{
		signIn( 1 );
		// A report of 100 shows as unlocked and a lower value as a percentage; a score shows under
		// its leaderboard id.
		game.reportAchievement( "605732", 100f );
		game.reportAchievement( "605742", 50f );
		game.reportScore( "500202", 1234 );
		game.showAchievements();
		ArrayList<String> achievements = lines( shown() );
		assertTrue( achievements.contains( "achievement_605732: unlocked" ) );
		assertTrue( achievements.contains( "achievement_605742: 50%" ) );
		game.showLeaderboard( "500202" );
		assertEquals( Arrays.asList( "leaderboard_500202: 1234" ), lines( shown() ) );
	}

	@Test
	public void everyListedIdIsMappedToItsOwnResource()
	{
		signIn( 1 );
		game.showAchievements();
		ArrayList<String> achievements = lines( shown() );
		// The resource lists achievement ids separated by spaces. The screen must have as many
		// lines as there are ids, and each id must show as locked.
		String[] ids = Game.getGameResource().getString( "google_all_achievments", "" ).split( " " );
		assertEquals( ids.length, achievements.size() );
		for( String id : ids )
			assertTrue( id, achievements.contains( "achievement_" + id + ": locked" ) );
		// An empty leaderboard id shows every leaderboard, here the two ids 500202 and 500212.
		game.showLeaderboard( "" );
		assertEquals( Arrays.asList( "leaderboard_500202: no score", "leaderboard_500212: no score" ), lines( shown() ) );
	}

	@Test
	public void reportsWhileSignedOutOrUnmappedAreNotKept()
	{
		// These two reports are made before sign-in and are not kept.
		game.reportAchievement( "605732", 100f );
		game.reportScore( "500212", 50 );
		signIn( 1 );
		game.reportAchievement( "999999", 100f );
		game.reportScore( "999999", 70 );
		// Of 40 and then 30, the board keeps 40, so a lower later score does not replace a higher
		// one. The unknown id 999999 shows all boards, and its score is not among them.
		game.reportScore( "500212", 40 );
		game.reportScore( "500212", 30 );
		game.showLeaderboard( "999999" );
		assertEquals( Arrays.asList( "leaderboard_500202: no score", "leaderboard_500212: 40" ), lines( shown() ) );
		game.showAchievements();
		assertFalse( lines( shown() ).contains( "achievement_605732: unlocked" ) );
	}

	@Test
	public void showSignsInFirstThenShows()
	{
		// Without signIn, a show call still opens the screen; the request code tells achievements
		// apart from leaderboards.
		game.showAchievements();
		ShadowActivity.IntentForResult screen = shown();
		assertEquals( GSNImpl.REQUEST_ACHIEVEMENTS, screen.requestCode );
		assertEquals( GSNScreenActivity.class.getName(), screen.intent.getComponent().getClassName() );
		game.showLeaderboard( "500212" );
		screen = shown();
		assertEquals( GSNImpl.REQUEST_LEADERBOARD, screen.requestCode );
		assertEquals( Arrays.asList( "leaderboard_500212: no score" ), lines( screen ) );
	}

	@Test
	public void signOutOnTheScreenIsStoredAndTheServiceRebuiltUnsigned()
	{
		signIn( 1 );
		game.showAchievements();
		ShadowActivity.IntentForResult screen = shown();
		// RESULT_SIGNED_OUT stores supportGSN as false and disconnects, so the next show opens no
		// screen.
		shadowOf( activity ).receiveResult( screen.intent, GSNImpl.RESULT_SIGNED_OUT, null );
		assertFalse( Game.getGameResource().getSetting( "supportGSN", true ) );
		assertFalse( game.isConnectToGSN() );
		game.showLeaderboard( "500202" );
		assertNull( shown() );

		// Resuming brings the service back connected. After the new sign-in, a cancelled screen
		// result leaves supportGSN true.
		controller.pause().resume();
		assertTrue( game.isConnectToGSN() );
		game.connectToGameCenter( 3 );
		assertEquals( "connectToSocialNetworkCallback(3, true)", Engine.await( "connectToSocialNetworkCallback(", 2000 ) );
		game.showAchievements();
		shadowOf( activity ).receiveResult( shown().intent, Activity.RESULT_CANCELED, null );
		assertTrue( Game.getGameResource().getSetting( "supportGSN", false ) );
		assertTrue( game.isConnectToGSN() );
	}

	@Test
	public void showAchievementsWithoutServiceCreatesOneSignedInShowingNothing()
	{
		// After destroy the service reports disconnected. showAchievements creates a connected one
		// but opens no screen, and the later connect gets no callback.
		controller.pause().stop().destroy();
		assertFalse( game.isConnectToGSN() );
		game.showAchievements();
		assertTrue( game.isConnectToGSN() );
		assertNull( shown() );
		game.connectToGameCenter( 4 );
		assertNull( Engine.await( "connectToSocialNetworkCallback(", 300 ) );
	}
}
