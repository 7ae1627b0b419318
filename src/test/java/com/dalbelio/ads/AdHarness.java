package com.dalbelio.ads;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.dalbelio.doodleeverything.GameTest;
import com.dalbelio.engine.Engine;
import com.dalbelio.openframeworks.OFAndroidApp;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Ad tests start the ads as the engine does and open the ad screens as Android would. */
abstract class AdHarness extends GameTest
{
	static final String INTERSTITIAL_UNIT = "placeholder-interstitial-unit";

	void startAds()
	{
		game.initJavaAdsLibs();
		assertTrue( waitFor( () -> game.haveAd() && game.hasInterstitial() && game.hasBanner() && game.hasAppOpen() ) );
	}

	static boolean waitFor( BooleanSupplier condition )
	{
		for( int i = 0; i < 100 && !condition.getAsBoolean(); i++ )
			idle( 50 );
		return condition.getAsBoolean();
	}

	static void idle( long ms )
	{
		ShadowLooper.shadowMainLooper().idleFor( Duration.ofMillis( ms ) );
	}

	/** The screen that the last startActivity of the game's activity asked for, started. */
	Activity started( Activity from )
	{
		idle( 0 );
		Intent intent = shadowOf( from ).getNextStartedActivity();
		assertNotNull( intent );
		try
		{
			Class<? extends Activity> c = Class.forName( intent.getComponent().getClassName() ).asSubclass( Activity.class );
			return Robolectric.buildActivity( c, intent ).setup().get();
		}
		catch( ClassNotFoundException e )
		{
			throw new AssertionError( e );
		}
	}

	/** Presses the Close button of a placeholder ad screen. */
	static void close( Activity screen )
	{
		ViewGroup root = (ViewGroup) ( (ViewGroup) screen.findViewById( android.R.id.content ) ).getChildAt( 0 );
		root.getChildAt( 1 ).performClick();
		idle( 0 );
	}

	/** Runs r on the engine's game thread, as the engine calls GameService, and waits for it. */
	static void onGameThread( Runnable r ) throws InterruptedException
	{
		CountDownLatch done = new CountDownLatch( 1 );
		OFAndroidApp.invokeOnCommonThread( () -> {
			r.run();
			done.countDown();
		} );
		assertTrue( done.await( 5, TimeUnit.SECONDS ) );
	}

	static boolean heard( String prefix )
	{
		return Engine.calls().stream().anyMatch( c -> c.startsWith( prefix ) );
	}
}
