/*
 * Covers what the engine asks of the platform beyond device and media: clipboard, haptics, case
 * mapping, exit, local notifications and how a tap on one marks the next resume, configuration
 * changes, the event bridge between Java listeners and the engine, the GL view's surface steps,
 * and the splash and waiting screens. Calls the engine makes from its game thread are run there
 * through onGameThread, which then lets the main looper run so views have changed before the
 * checks. SlowGLThread and SlowGLView replace the GL side with a renderer the test drives by hand
 * and a GL thread that is slow to pause and to let a surface go.
 */
package com.dalbelio.doodleeverything;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.HapticFeedbackConstants;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.dalbelio.cppevent.CppEventManager;
import com.dalbelio.engine.Engine;
import com.dalbelio.openframeworks.OFAndroidApp;
import com.dalbelio.openframeworks.OFAndroidView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowGLSurfaceView;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Small services, local notifications, engine events and the splash, called from the engine's
 * game thread where the engine calls them from there.
 */
public class PlatformScreenTest extends GameTest
{
	/**
	 * Runs r on the engine's common thread and waits for it; the assertion fails if it has not
	 * finished within 5 s.
	 */
	private static void onGameThread( Runnable r ) throws InterruptedException
	{
		CountDownLatch done = new CountDownLatch( 1 );
		OFAndroidApp.invokeOnCommonThread( () -> {
			r.run();
			done.countDown();
		} );
		assertTrue( done.await( 5, TimeUnit.SECONDS ) );
		// Work that r posted to the main thread runs here, before the caller looks at any view.
		ShadowLooper.shadowMainLooper().idle();
	}

	/**
	 * The waiting screen is the root's child that is a group holding exactly one ProgressBar; null
	 * when there is none.
	 */
	private View waitingOverlay()
	{
		ViewGroup root = activity.findViewById( R.id.rootView );
		for( int i = 0; i < root.getChildCount(); i++ )
		{
			View child = root.getChildAt( i );
			if( child instanceof ViewGroup && ( (ViewGroup) child ).getChildCount() == 1 && ( (ViewGroup) child ).getChildAt( 0 ) instanceof ProgressBar )
				return child;
		}
		return null;
	}

	@Test
	public void smallServices() throws Exception
	{
		// Set from the game thread, as the engine does, and read back from the system clipboard.
		onGameThread( () -> game.setClipboardText( "CODE-42" ) );
		ClipboardManager clipboard = activity.getSystemService( ClipboardManager.class );
		assertEquals( "CODE-42", clipboard.getPrimaryClip().getItemAt( 0 ).getText().toString() );

		assertTrue( game.getDefaultOptionsVibration() );
		game.hapticPlay( 1 );
		Vibrator vibrator = activity.getSystemService( Vibrator.class );
		// A tick or click effect on the vibrator, or a long-press haptic on the game view, each
		// count, so the check holds whichever way the haptic is played.
		assertTrue( shadowOf( vibrator ).getEffectId() == VibrationEffect.EFFECT_TICK
				|| shadowOf( vibrator ).getEffectId() == VibrationEffect.EFFECT_CLICK
				|| shadowOf( activity.getSurfaceView() ).lastHapticFeedbackPerformed() == HapticFeedbackConstants.LONG_PRESS );

		// Upper-casing maps ß to SS, so the result is one character longer than the input.
		assertEquals( "STRASSE ÄÖ", game.toUpperUTF8( "straße äö" ) );
		assertEquals( "äö", game.toLowerUTF8( "ÄÖ" ) );

		// With no external exit dialog the call leaves the activity running; only exitGame from
		// the game thread finishes it.
		assertFalse( game.hasExternalExitDialog() );
		game.showExternalExitDialog();
		assertFalse( activity.isFinishing() );
		onGameThread( () -> game.exitGame() );
		assertTrue( activity.isFinishing() );
	}

	@Test
	public void aLocalNotificationFiresAndItsTapStartsTheGameAsLaunchedFromTheAlarm() throws Exception
	{
		// asked for once at start
		assertEquals( Manifest.permission.POST_NOTIFICATIONS, shadowOf( activity ).getLastRequestedPermission().requestedPermissions[0] );
		// The alarm runs on elapsed real time, read before scheduling: a delay of 3600 s must
		// trigger at before + 3 600 000 ms.
		assertTrue( game.supportsLocalNotifications() );
		long before = SystemClock.elapsedRealtime();
		game.setupLocalNotification( "Your elements are waiting", 3600 );
		game.setupLocalNotification( "Come back tomorrow", 86400 );

		ShadowAlarmManager alarms = shadowOf( activity.getSystemService( AlarmManager.class ) );
		// Both requests stay scheduled, and the next one is the earliest, the 3600 s one.
		assertEquals( 2, alarms.getScheduledAlarms().size() );
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertNotNull( alarm );
		assertEquals( AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType() );
		assertEquals( before + 3600 * 1000L, alarm.getTriggerAtMs() );
		// Firing it leads to a post through the main looper, which idle then runs.
		alarms.fireAlarm( alarm );
		ShadowLooper.shadowMainLooper().idle();

		NotificationManager notifications = activity.getSystemService( NotificationManager.class );
		List<Notification> posted = shadowOf( notifications ).getAllNotifications();
		// Only the fired alarm posts, so one notification shows, with the game's icon, its name as
		// title and the scheduled text.
		assertEquals( 1, posted.size() );
		Notification n = posted.get( 0 );
		assertEquals( R.drawable.ic_notification, n.getSmallIcon().getResId() );
		assertEquals( game.getAppName(), n.extras.getString( Notification.EXTRA_TITLE ) );
		assertEquals( "Your elements are waiting", n.extras.getCharSequence( Notification.EXTRA_TEXT ).toString() );
		// The channel the notification names must exist.
		assertNotNull( notifications.getNotificationChannel( n.getChannelId() ) );

		// a resume clears what the game scheduled and posted
		Engine.clear();
		controller.pause().resume();
		Engine.await( "resume(", 5000 );
		// The resume cancelled both alarms and removed the notification.
		assertEquals( 0, alarms.getScheduledAlarms().size() );
		assertEquals( 0, shadowOf( notifications ).size() );

		// the game was closed meanwhile; the tap starts it again
		controller.pause().stop().destroy();
		Engine.clear();
		PendingIntent tap = n.contentIntent;
		// Sending the notification's pending intent starts DoodleActivity.
		tap.send();
		Intent open = shadowOf( activity.getApplication() ).getNextStartedActivity();
		assertEquals( DoodleActivity.class.getName(), open.getComponent().getClassName() );
		ActivityController<DoodleActivity> fromAlarm = Robolectric.buildActivity( DoodleActivity.class, open ).setup();
		// A start from that intent tells the engine resume(true).
		assertEquals( "resume(true)", Engine.await( "resume(", 5000 ) );

		// only that start is the alarm's, not a recreation, which asks for nothing again
		Engine.clear();
		fromAlarm.recreate();
		assertEquals( "resume(false)", Engine.await( "resume(", 5000 ) );
		// The recreated activity does not ask for the permission.
		assertNull( shadowOf( fromAlarm.get() ).getLastRequestedPermission() );

		// a tap while the game is alive in the background comes as a new intent
		fromAlarm.pause().stop();
		Engine.clear();
		// Brought back with the intent through newIntent, the resume again reports true.
		fromAlarm.restart().newIntent( open ).resume();
		assertEquals( "resume(true)", Engine.await( "resume(", 5000 ) );

		// nor the next start
		Engine.clear();
		Robolectric.buildActivity( DoodleActivity.class ).setup();
		assertEquals( "resume(false)", Engine.await( "resume(", 5000 ) );
	}

	@Test
	public void aRotationOrAKeyboardKeepsTheOneEngine() throws Exception
	{
		ActivityInfo info = activity.getPackageManager().getActivityInfo( activity.getComponentName(), 0 );
		// The manifest fixes a portrait orientation that follows the sensor.
		assertEquals( ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, info.screenOrientation );

		// A copy of the current configuration turned to landscape, width and height swapped, with
		// a hardware keyboard shown.
		Configuration config = new Configuration( activity.getResources().getConfiguration() );
		config.orientation = Configuration.ORIENTATION_LANDSCAPE;
		config.screenWidthDp = config.screenHeightDp;
		config.screenHeightDp = activity.getResources().getConfiguration().screenWidthDp;
		config.keyboard = Configuration.KEYBOARD_QWERTY;
		config.keyboardHidden = Configuration.KEYBOARDHIDDEN_NO;
		Engine.clear();
		controller.configurationChange( config );
		// The engine hears no pause within 500 ms and the controller keeps the same activity, so
		// the activity was not rebuilt.
		assertNull( Engine.await( "pause", 500 ) );
		assertSame( activity, controller.get() );
	}

	@Test
	public void engineEventsReachTheirListenersAndJavaEventsReachTheEngineWhileResumed() throws Exception
	{
		List<String> heard = new ArrayList<>();
		CppEventManager.ICppEventListener quest = ( id, params ) -> heard.add( id + " " + params );
		CppEventManager.addListener( "quest", quest );
		// Adding a listener tells the engine to attach its id.
		assertEquals( "eventAttachListener(quest)", Engine.await( "eventAttach", 1000 ) );

		onGameThread( () -> game.eventFromCpp( "quest", "{\"step\":2}" ) );
		// An event whose id has no listener is dropped, so only the quest event is heard.
		onGameThread( () -> game.eventFromCpp( "shop", "{}" ) );
		assertEquals( "[quest {\"step\":2}]", heard.toString() );

		CppEventManager.sendEvent( "score", "10" );
		CppEventManager.sendEvent( "score", null );
		// The prefixes tell the two sends apart; a null parameter reaches the engine as an empty
		// string.
		assertEquals( "eventSendToCpp(score, 10)", Engine.await( "eventSendToCpp(score, 1", 1000 ) );
		assertEquals( "eventSendToCpp(score, )", Engine.await( "eventSendToCpp(score, )", 1000 ) );

		// while paused nothing goes to the engine; on resume it learns every id again
		controller.pause();
		Engine.clear();
		CppEventManager.sendEvent( "score", "11" );
		CppEventManager.ICppEventListener shop = ( id, params ) -> heard.add( id );
		CppEventManager.addListener( "shop", shop );
		// Neither the send nor the new attach reaches the engine while paused.
		assertNull( Engine.await( "event", 300 ) );
		controller.resume();
		// The resume attaches both ids again.
		assertNotNull( Engine.await( "eventAttachListener(quest)", 1000 ) );
		assertNotNull( Engine.await( "eventAttachListener(shop)", 1000 ) );

		CppEventManager.removeListener( "quest", quest );
		CppEventManager.removeListener( "shop", shop );
		assertNotNull( Engine.await( "eventDetachListener(quest)", 1000 ) );
		assertNotNull( Engine.await( "eventDetachListener(shop)", 1000 ) );
		onGameThread( () -> game.eventFromCpp( "quest", "again" ) );
		// After removal the quest event is no longer heard, so the list still holds its one entry.
		assertEquals( 1, heard.size() );
	}

	/**
	 * The GL side of a device that keeps no EGL context over a pause, and whose GL thread takes a
	 * while to pause and to let a surface go. The renderer is kept, so the test draws the frames.
	 */
	@Implements(GLSurfaceView.class)
	public static class SlowGLThread extends ShadowGLSurfaceView
	{
		/**
		 * Steps in the order they finished; the list is synchronized so calls on any thread can
		 * add to it.
		 */
		static final List<String> done = Collections.synchronizedList( new ArrayList<>() );
		/**
		 * The renderer the view hands over, kept so frames can draw with it.
		 */
		static GLSurfaceView.Renderer renderer;

		/**
		 * Keeping the renderer instead of starting a GL thread means nothing draws unless the test
		 * calls onDrawFrame.
		 */
		@Implementation
		protected void setRenderer( GLSurfaceView.Renderer r ) { renderer = r; }

		@Implementation
		protected void setRenderMode( int mode ) { }

		/**
		 * No context is kept over a pause, so the view has to run its surface-created step again
		 * after a resume.
		 */
		@Implementation
		protected boolean getPreserveEGLContextOnPause() { return false; }

		@Implementation
		protected void surfaceCreated( SurfaceHolder holder ) { }

		@Implementation
		protected void surfaceDestroyed( SurfaceHolder holder ) { slowly( "surfaceDestroyed" ); }

		@Override
		@Implementation
		protected void onPause() { slowly( "onPause" ); }

		@Override
		@Implementation
		protected void onResume() { done.add( "onResume" ); }

		/**
		 * Sleeps 200 ms before recording the step, so the order in done shows whether the caller
		 * waited for it.
		 */
		private static void slowly( String step )
		{
			try
			{
				Thread.sleep( 200 );
			}
			catch( InterruptedException e )
			{
			}
			done.add( step );
		}
	}

	/**
	 * Draws count frames with the kept renderer and returns how often call appears among all
	 * engine calls since the last clear, so counts add up from one call to the next.
	 */
	private static int frames( int count, String call )
	{
		for( int i = 0; i < count; i++ )
			SlowGLThread.renderer.onDrawFrame( null );
		return Collections.frequency( Engine.calls(), call );
	}

	/**
	 * The game view shadowed too, with nothing of its own: a view class that earlier tests loaded
	 * takes the GL side above only when its own shadow changes.
	 */
	@Implements(OFAndroidView.class)
	public static class SlowGLView extends SlowGLThread
	{
	}

	@Test
	@Config(shadows = { SlowGLThread.class, SlowGLView.class })
	public void theGameViewDrawsOnItsSurfaceAndWaitsForItsGLThread() throws Exception
	{
		OFAndroidView view = (OFAndroidView) activity.getSurfaceView();
		SurfaceHolder holder = view.getHolder();
		// Clears the engine log so the frame counts start at zero.
		Engine.clear();
		// Before the surface exists, frames reach no render call.
		assertEquals( 0, frames( 2, "render()" ) );
		view.surfaceCreated( holder );
		// the surface-created step runs once after init, not before every frame
		assertEquals( 1, frames( 3, "surfaceCreated(true)" ) );
		// Each of those three frames rendered once.
		assertEquals( 3, Collections.frequency( Engine.calls(), "render()" ) );

		// a quick pause and resume: the GL thread has paused before it resumes
		SlowGLThread.done.clear();
		controller.pause().resume();
		// onPause, slowed by 200 ms, is recorded before onResume, so the resume waited for the GL
		// thread to pause.
		assertEquals( List.of( "onPause", "onResume" ), SlowGLThread.done );
		// with no context kept, the step runs again once after the pause
		assertEquals( 2, frames( 3, "surfaceCreated(true)" ) );

		// the surface is let go before the callback returns
		view.surfaceDestroyed( holder );
		// surfaceDestroyed is already recorded when the call returns, so the callback waits for
		// the slow release.
		assertEquals( List.of( "onPause", "onResume", "surfaceDestroyed" ), SlowGLThread.done );
		// Renders stay at six, three before the pause and three after, so the two frames after the
		// surface went render nothing.
		assertEquals( 6, frames( 2, "render()" ) );
	}

	@Test
	public void splashLogoAndWaitingScreenFollowTheEngine() throws Exception
	{
		View splash = activity.findViewById( R.id.splash );
		View logo = activity.findViewById( R.id.splash_logo );
		View waiting = waitingOverlay();
		// The splash shows from the start.
		assertEquals( View.VISIBLE, splash.getVisibility() );

		// the splash blocks the waiting screen
		onGameThread( () -> game.enableWaiting( true ) );
		assertEquals( View.GONE, waiting.getVisibility() );
		// The logo on the splash hides and shows on request.
		onGameThread( () -> game.hideLogo() );
		assertEquals( View.GONE, logo.getVisibility() );
		onGameThread( () -> game.showLogo() );
		assertEquals( View.VISIBLE, logo.getVisibility() );
		onGameThread( () -> {
			game.setSplashType( "puzzle" );
			game.startPreloadingImages( 10 );
			game.setLeftToPreloadCount( 4 );
		} );
		// Preloading alone does not end the splash.
		assertEquals( View.VISIBLE, splash.getVisibility() );

		onGameThread( () -> game.onLoadingComplete() );
		// onLoadingComplete hides the splash, after which the waiting screen follows
		// enableWaiting.
		assertEquals( View.GONE, splash.getVisibility() );
		onGameThread( () -> game.enableWaiting( true ) );
		assertEquals( View.VISIBLE, waiting.getVisibility() );
		onGameThread( () -> game.enableWaiting( false ) );
		assertEquals( View.GONE, waiting.getVisibility() );

		onGameThread( () -> game.enableWaiting( true ) );
		onGameThread( () -> game.showSplash( true ) );
		assertEquals( View.VISIBLE, splash.getVisibility() );
		// Showing the splash hides a waiting screen even while waiting is enabled.
		assertEquals( View.GONE, waiting.getVisibility() );
		onGameThread( () -> game.showSplash( false ) );
		assertEquals( View.GONE, splash.getVisibility() );
	}
}
