/*
 * Checks the Google+ and Facebook paths of GameService, calling private members by name through
 * reflection, since the engine calls those too. Each request answers with a recorded engine
 * callback that carries the opaque value it was given. The answer helper waits for a callback and
 * then clears the record, so the next wait cannot match an older line. The Google+ connection
 * follows the activity's stop and start, and without createFacebook the Facebook requests answer
 * false.
 */
package com.dalbelio.gamesocialnetworkimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dalbelio.doodleeverything.GameService;
import com.dalbelio.doodleeverything.GameTest;
import com.dalbelio.engine.Engine;

import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Method;

/**
 * Google+ and Facebook as the engine reaches them through GameService (the engine also calls its
 * private members).
 */
public class SocialNetworkTest extends GameTest
{
	private Object call( String name, Object... args ) throws Exception
	{
		// Takes the first declared method that matches on name and argument count only. Boxed
		// arguments such as 5L are unwrapped by invoke for long parameters.
		for( Method m : GameService.class.getDeclaredMethods() )
			if( m.getName().equals( name ) && m.getParameterCount() == args.length )
			{
				m.setAccessible( true );
				return m.invoke( game, args );
			}
		throw new NoSuchMethodException( name );
	}

	private String answer( String prefix )
	{
		// Returns null when nothing arrives within 2 seconds; clearing afterwards keeps this
		// answer from matching a later wait.
		String line = Engine.await( prefix, 2000 );
		Engine.clear();
		return line;
	}

	@Test
	public void googlePlusConnectsSharesAndDisconnects() throws Exception
	{
		assertTrue( game.isGooglePlaySupport() );
		assertFalse( (Boolean) call( "isConnectToGooglePlus" ) );
		call( "connectToGooglePlus", 5L );
		// The connect answer carries the opaque value, true, and an account id starting with
		// "local-".
		assertTrue( answer( "connectToGooglePlusCallback(" ).matches( "connectToGooglePlusCallback\\(5, true, local-.+\\)" ) );
		assertTrue( (Boolean) call( "isConnectToGooglePlus" ) );
		call( "shareToGooglePlus", "{\"message\":\"I made fire\"}", 6L );
		assertEquals( "shareToGooglePlusCallback(6, true)", answer( "shareToGooglePlusCallback(" ) );
		// The last post is read back from app preferences as JSON; its link is the app's store
		// page, built from the package name.
		JSONObject post = new JSONObject( activity.getSharedPreferences( "gplus_standin", Context.MODE_PRIVATE ).getString( "lastPost", "" ) );
		assertEquals( "https://play.google.com/store/apps/details?id=dalbelio.doodlegod_hd_blitz", post.getString( "link" ) );

		call( "disconnectToGooglePlus" );
		assertFalse( (Boolean) call( "isConnectToGooglePlus" ) );
		// After a disconnect a share still answers, but with false.
		call( "shareToGooglePlus", "{\"message\":\"I made fire\"}", 7L );
		assertEquals( "shareToGooglePlusCallback(7, false)", answer( "shareToGooglePlusCallback(" ) );
	}

	@Test
	public void googlePlusConnectionFollowsStartAndStop() throws Exception
	{
		call( "connectToGooglePlus", 5L );
		answer( "connectToGooglePlusCallback(" );
		// Stopping the activity drops the connection, and starting it again restores it without a
		// new connect call.
		controller.pause().stop();
		assertFalse( (Boolean) call( "isConnectToGooglePlus" ) );
		controller.start().resume();
		assertTrue( (Boolean) call( "isConnectToGooglePlus" ) );
	}

	@Test
	public void facebookConnectsSharesAndDisconnects() throws Exception
	{
		// createFacebook must run first; the later test shows isFacebookSupport false without it.
		call( "createFacebook" );
		assertTrue( game.isFacebookSupport() );
		game.connectFacebook( 11 );
		// The answer splits on ", " into the opaque value, true, and two values that must not be
		// empty.
		String[] connect = answer( "connectFacebookCallback(" ).split( ", " );
		assertEquals( "connectFacebookCallback(11", connect[0] );
		assertEquals( "true", connect[1] );
		assertFalse( connect[2].isEmpty() );
		assertFalse( connect[3].isEmpty() );
		assertTrue( game.isConnectedFacebook() );
		game.shareFacebook( "I made fire", 12 );
		assertEquals( "shareFacebookCallback(12, true)", answer( "shareFacebookCallback(" ) );

		game.disconnectFacebook();
		assertFalse( game.isConnectedFacebook() );
		game.shareFacebook( "I made fire", 13 );
		assertEquals( "shareFacebookCallback(13, false)", answer( "shareFacebookCallback(" ) );
		// After the disconnect, connect-and-share signs in again and answers through the share
		// callback.
		game.connectAndShareFacebook( "I made fire", 14 );
		assertEquals( "shareFacebookCallback(14, true)", answer( "shareFacebookCallback(" ) );
		assertTrue( game.isConnectedFacebook() );
		game.checkLikeFacebook( "page", 16 );
		// The like check answers false with an empty last field.
		assertEquals( "checkLikeFacebookCallback(16, false, )", answer( "checkLikeFacebookCallback(" ) );
	}

	@Test
	public void withoutFacebookEveryRequestAnswersFalseAtOnce()
	{
		assertFalse( game.isFacebookSupport() );
		game.connectFacebook( 1 );
		game.shareFacebook( "m", 2 );
		game.connectAndShareFacebook( "m", 3 );
		game.checkLikeFacebook( "page", 4 );
		game.disconnectFacebook();
		assertFalse( game.isConnectedFacebook() );
		// These are awaited with a 0 ms limit, so the answers are expected to be recorded already
		// when the calls return.
		assertEquals( "connectFacebookCallback(1, false, , , )", Engine.await( "connectFacebookCallback(", 0 ) );
		assertEquals( "shareFacebookCallback(2, false)", Engine.await( "shareFacebookCallback(2", 0 ) );
		assertEquals( "shareFacebookCallback(3, false)", Engine.await( "shareFacebookCallback(3", 0 ) );
		assertEquals( "checkLikeFacebookCallback(4, false, )", Engine.await( "checkLikeFacebookCallback(", 0 ) );
	}
}
