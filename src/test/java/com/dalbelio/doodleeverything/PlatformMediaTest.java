package com.dalbelio.doodleeverything;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;

import com.dalbelio.engine.Engine;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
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

		// the first play only asks for the load; once loaded it plays with the loop asked for
		assertEquals( 0, sound.play( tap, true ) );
		drain( sound );
		assertFalse( sound.isPlaying( tap ) );
		sound.onLoadComplete( null, 0, 0 );
		drain( sound );
		// past the 20 s a sound played once counts as playing
		ShadowLooper.shadowMainLooper().idleFor( Duration.ofSeconds( 21 ) );
		assertTrue( sound.isPlaying( tap ) );
		sound.stop( tap, 0 );
		drain( sound );
		assertFalse( sound.isPlaying( tap ) );

		assertEquals( 1, sound.play( tap, true ) );
		drain( sound );
		assertTrue( sound.isPlaying( tap ) );
		sound.setVolume( tap, 0.5f );
		sound.pause( tap );
		drain( sound );
		assertFalse( sound.isPlaying( tap ) );

		// the pool resumes a looping sound with the activity, and stop still reaches it
		assertEquals( 1, sound.play( tap, true ) );
		drain( sound );
		controller.pause();
		controller.resume();
		assertTrue( sound.isPlaying( tap ) );
		sound.stop( tap, 0 );
		drain( sound );
		assertFalse( sound.isPlaying( tap ) );

		assertEquals( 0, sound.play( 99, false ) );
		assertFalse( sound.isPlaying( 99 ) );
		// a sound whose load failed is not played
		int none = sound.addSound( "sounds/none.wav" );
		assertEquals( 0, sound.play( none, false ) );
		drain( sound );
		assertEquals( 0, sound.play( none, false ) );
	}

	/** A SoundPool that counts the samples loaded, each with an id of its own. */
	@Implements(SoundPool.class)
	public static class CountingSoundPool extends ShadowSoundPool
	{
		static final AtomicInteger loads = new AtomicInteger();

		@Implementation
		protected int load( AssetFileDescriptor afd, int priority )
		{
			return loads.incrementAndGet();
		}
	}

	@Test
	@Config(shadows = CountingSoundPool.class)
	public void aSoundPlayedTwiceBeforeItsLoadRunsIsLoadedOnce() throws Exception
	{
		AndroidSound sound = game.getAndroidSound();
		int tap = sound.addSound( "sounds/tap.wav" );
		// the sound thread is busy, so both plays come before the first load runs
		CountDownLatch busy = new CountDownLatch( 1 );
		sound.m_soundExecutor.execute( () -> {
			try
			{
				busy.await();
			}
			catch( InterruptedException e )
			{
			}
		} );
		int before = CountingSoundPool.loads.get();
		assertEquals( 0, sound.play( tap, false ) );
		assertEquals( 0, sound.play( tap, false ) );
		busy.countDown();
		drain( sound );
		assertEquals( before + 1, CountingSoundPool.loads.get() );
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

		assertNull( game.createPlayer( "music/no_such_track.ogg", 78L ) );
		Player music = game.createPlayer( "music/theme.wav", 77L );
		assertNotNull( music );
		music.setVolume( 0.4f );
		// one start plays once prepared, with the volume asked for before, and polls the position
		music.start();
		assertTrue( waitFor( () -> music.isPlaying() && created[0].getLeftVolume() == 0.4f ) );
		assertTrue( waitFor( () -> music.getCurrentPosition() > 0 ) );
		music.seekTo( 100 );
		assertTrue( waitFor( () -> music.getCurrentPosition() >= 100 ) );
		music.pause();
		assertTrue( waitFor( () -> created[0].getState() == ShadowMediaPlayer.State.PAUSED && !music.isPlaying() ) );
		assertNull( Engine.await( "playerCompleted(", 200 ) );

		music.start();
		assertEquals( "playerCompleted(77)", Engine.await( "playerCompleted(", 5000 ) );
		assertFalse( music.isPlaying() );

		// after close the end of a track no longer reaches the engine
		music.stop();
		music.start();
		assertTrue( waitFor( () -> music.isPlaying() && created[0].getLeftVolume() == 0.4f ) );
		Engine.clear();
		music.close();
		assertTrue( waitFor( () -> created[0].getState() == ShadowMediaPlayer.State.END ) );
		assertEquals( -1, music.getCurrentPosition() );
		assertNull( Engine.await( "playerCompleted(", 1000 ) );
	}
}
