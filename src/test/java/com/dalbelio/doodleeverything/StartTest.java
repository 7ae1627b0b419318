/*
 * Checks the activity's startup, quitting and touch paths as the engine sees them, by reading the
 * call lines the Engine records in order. Startup must call init with the documents path before
 * resume, while the splash is showing. Quitting must deliver calls queued on the common thread
 * before destroy.
 */
package com.dalbelio.doodleeverything;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalbelio.engine.Engine;
import com.dalbelio.openframeworks.OFAndroidApp;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public class StartTest extends GameTest
{
	@Test
	public void startInitialisesAndResumesTheEngineBehindTheSplash()
	{
		assertEquals( "init(" + game.docPath() + ", assets)", Engine.await( "init(", 1000 ) );
		assertEquals( "resume(false)", Engine.await( "resume(", 1000 ) );
		// Order is checked by position in the recorded call list.
		assertTrue( Engine.calls().indexOf( "init(" + game.docPath() + ", assets)" ) < Engine.calls().indexOf( "resume(false)" ) );
		assertEquals( View.VISIBLE, activity.findViewById( R.id.splash ).getVisibility() );
		assertNotNull( activity.findViewById( R.id.seekBar ) );
		// The loading label shows the first three parts of the version, 4.3.63 of 4.3.63.403063.
		assertEquals( "4.3.63", ( (TextView) activity.findViewById( R.id.loading_progress ) ).getText().toString() );
	}

	@Test
	public void quittingReachesTheEngineAfterTheCallsQueuedBefore() throws Exception
	{
		// the game thread is busy, so the pause stays queued while the activity quits
		CountDownLatch busy = new CountDownLatch( 1 );
		// This task holds the common thread on the latch, so the work posted during shutdown waits
		// behind it until countDown.
		OFAndroidApp.invokeOnCommonThread( () -> {
			try
			{
				busy.await();
			}
			catch( InterruptedException e )
			{
			}
		} );
		controller.pause().stop().destroy();
		busy.countDown();
		assertNotNull( Engine.await( "destroy(", 2000 ) );
		List<String> calls = Engine.calls();
		// Only pause() and destroy() are kept from the recorded calls, and they must appear in
		// that order.
		calls.retainAll( List.of( "pause()", "destroy()" ) );
		assertEquals( List.of( "pause()", "destroy()" ), calls );
	}

	@Test
	public void touchReachesTheEngineAndBackIsConsumed()
	{
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent( MotionEvent.obtain( now, now, MotionEvent.ACTION_DOWN, 10f, 20f, 0 ) );
		activity.dispatchTouchEvent( MotionEvent.obtain( now, now + 5, MotionEvent.ACTION_UP, 12f, 22f, 0 ) );
		assertEquals( "touchDown(0, 10.0, 20.0)", Engine.await( "touchDown(0", 2000 ) );
		assertEquals( "touchUp(0, 12.0, 22.0)", Engine.await( "touchUp(0", 2000 ) );
		// After the real up event, a touchUp with id -1 also reaches the engine.
		assertNotNull( Engine.await( "touchUp(-1", 2000 ) );

		// Back returns true as consumed, and the activity does not start finishing.
		assertTrue( activity.onKeyDown( KeyEvent.KEYCODE_BACK, new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK ) ) );
		assertTrue( !activity.isFinishing() );
	}
}
