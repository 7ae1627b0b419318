package com.dalbelio.doodleeverything;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalbelio.engine.Engine;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Sound effects and music, as the engine drives them: sounds by position through AndroidSound,
 * music through a Player whose end reaches the engine as playerCompleted(handle).
 */
public class PlatformMediaTest extends GameTest
{
	private static void drain( AndroidSound sound ) throws Exception
	{
		sound.m_soundExecutor.submit( () -> {} ).get();
	}

	private static boolean waitFor( BooleanSupplier condition )
	{
		for( int i = 0; i < 200 && !condition.getAsBoolean(); i++ )
		{
			ShadowLooper.shadowMainLooper().idleFor( Duration.ofMillis( 20 ) );
			try
			{
				Thread.sleep( 5 );
			}
			catch( InterruptedException e )
			{
				return false;
			}
		}
		return condition.getAsBoolean();
	}

	@Test
	public void soundsLoadFromTheAssetsPlayStopAndPauseWithTheActivity() throws Exception
	{
		AndroidSound sound = game.getAndroidSound();
		int tap = sound.addSound( "sounds/tap.wav" );
		assertEquals( tap, sound.addSound( "sounds/tap.wav" ) );

		// the first play only asks for the load
		assertEquals( 0, sound.play( tap, true ) );
		drain( sound );
		assertFalse( sound.isPlaying( tap ) );

		assertEquals( 1, sound.play( tap, true ) );
		drain( sound );
		assertTrue( sound.isPlaying( tap ) );
		sound.setVolume( tap, 0.5f );
		sound.stop( tap, 0 );
		drain( sound );
		assertFalse( sound.isPlaying( tap ) );

		assertEquals( 1, sound.play( tap, false ) );
		drain( sound );
		assertTrue( sound.isPlaying( tap ) );
		controller.pause();
		assertFalse( sound.isPlaying( tap ) );
		controller.resume();

		assertEquals( 0, sound.play( 99, false ) );
		assertFalse( sound.isPlaying( 99 ) );
	}

	@Test
	public void theLeastRecentlyPlayedOfMoreThanFiveSoundsIsUnloaded() throws Exception
	{
		AndroidSound sound = game.getAndroidSound();
		for( int i = 0; i < 6; i++ )
		{
			int pos = sound.addSound( i == 0 ? "sounds/tap.wav" : "sounds/other" + i + ".wav" );
			assertEquals( 0, sound.play( pos, false ) );
			drain( sound );
		}
		// the sixth load pushed the first one out: it loads again, the second is still there
		assertEquals( 0, sound.play( 0, false ) );
		drain( sound );
		assertEquals( 1, sound.play( 0, false ) );
	}

	@Test
	public void musicPlaysAnAssetAndItsEndReachesTheEngineUntilClosed()
	{
		ShadowMediaPlayer[] created = new ShadowMediaPlayer[1];
		ShadowMediaPlayer.setMediaInfoProvider( source -> new ShadowMediaPlayer.MediaInfo( 2000, 0 ) );
		ShadowMediaPlayer.setCreateListener( ( player, shadow ) -> created[0] = shadow );

		Player music = game.createPlayer( "music/theme.wav", 77L );
		assertNotNull( music );
		music.setVolume( 0.4f );
		music.start();
		// once prepared, the volume asked for before is applied
		assertTrue( waitFor( () -> created[0] != null && created[0].getState() == ShadowMediaPlayer.State.PREPARED
				&& created[0].getLeftVolume() == 0.4f ) );

		music.start();
		assertTrue( waitFor( music::isPlaying ) );
		music.seekTo( 100 );
		assertTrue( waitFor( () -> music.getCurrentPosition() >= 100 ) );
		music.pause();
		assertTrue( waitFor( () -> created[0].getState() == ShadowMediaPlayer.State.PAUSED ) );
		assertFalse( music.isPlaying() );
		assertNull( Engine.await( "playerCompleted(", 200 ) );

		music.start();
		assertEquals( "playerCompleted(77)", Engine.await( "playerCompleted(", 5000 ) );
		assertFalse( music.isPlaying() );

		// after close the end of a track no longer reaches the engine
		music.stop();
		music.start();
		assertTrue( waitFor( () -> created[0].getState() == ShadowMediaPlayer.State.PREPARED && created[0].getLeftVolume() == 0.4f ) );
		music.start();
		assertTrue( waitFor( music::isPlaying ) );
		Engine.clear();
		music.close();
		assertTrue( waitFor( () -> created[0].getState() == ShadowMediaPlayer.State.END ) );
		assertEquals( -1, music.getCurrentPosition() );
		assertNull( Engine.await( "playerCompleted(", 1000 ) );
	}
}
