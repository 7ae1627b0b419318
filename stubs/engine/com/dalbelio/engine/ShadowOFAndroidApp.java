/*
 * nativePost runs work on Engine's single game thread, gameLoopCounter always gives 0, and every
 * other method becomes an Engine.record line such as "resume(false)".
 */
package com.dalbelio.engine;

import android.content.res.AssetManager;

import com.dalbelio.openframeworks.OFAndroidApp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Engine stand-in for OFAndroidApp's native side: posted work runs on the engine's game thread,
 * every other call is recorded by {@link Engine}. No renderer and no game logic.
 */
@Implements(OFAndroidApp.class)
public class ShadowOFAndroidApp
{
	@Implementation
	protected static void nativePost( Runnable r ) { Engine.post( r ); }

	@Implementation
	protected static void render() { Engine.record( "render" ); }

	@Implementation
	protected static long gameLoopCounter() { return 0; }

	@Implementation
	protected static void init( Object instance, String docPath, AssetManager assetManager ) { Engine.record( "init", docPath, assetManager != null ? "assets" : null ); }

	@Implementation
	protected static void destroy() { Engine.record( "destroy" ); }

	@Implementation
	protected static void resume( boolean launchedFromAlarm ) { Engine.record( "resume", launchedFromAlarm ); }

	@Implementation
	protected static void pause() { Engine.record( "pause" ); }

	@Implementation
	protected static void playerCompleted( long nativePlayer ) { Engine.record( "playerCompleted", nativePlayer ); }

	@Implementation
	protected static boolean backPressed() { Engine.record( "backPressed" ); return false; }

	@Implementation
	protected static void surfaceCreated( boolean isAppFirstStart ) { Engine.record( "surfaceCreated", isAppFirstStart ); }

	@Implementation
	protected static void surfaceChanged( int width, int height ) { Engine.record( "surfaceChanged", width, height ); }

	@Implementation
	protected static void touchMoved( int id, float x, float y ) { Engine.record( "touchMoved", id, x, y ); }

	@Implementation
	protected static void touchDown( int id, float x, float y ) { Engine.record( "touchDown", id, x, y ); }

	@Implementation
	protected static void touchUp( int id, float x, float y ) { Engine.record( "touchUp", id, x, y ); }

	@Implementation
	protected static void changeUser( String documentsPath ) { Engine.record( "changeUser", documentsPath ); }
}
