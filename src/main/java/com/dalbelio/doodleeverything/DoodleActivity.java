/*
 * Hosts the native game's GL view and hands the game everything Android sends it. onCreate loads
 * the layout, puts an OFAndroidView beneath the helper views, records the safe area from window
 * insets, shows the splash and creates the GameService that each later callback forwards to. In
 * resume and pause, the GL view starts before the service and stops after it. The splash, waiting,
 * logo, preload and consent methods may be called off the UI thread, so each one posts its work to
 * HelperLayouts or a dialog through runOnUiThread.
 */
package com.dalbelio.doodleeverything;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;

import com.dalbelio.Utils.HelperLayouts;
import com.dalbelio.Utils.MainThreadWatchdog;
import com.dalbelio.Utils.SafeSaveStateLayout;
import com.dalbelio.openframeworks.OFAndroidView;

import dalbelio.doodlegod_hd_blitz.BuildConfig;

/**
 * The launcher: hosts the engine's GL view, the splash and the ad placeholders, and forwards
 * every lifecycle call and input event to GameService. Calls from the native thread are posted to
 * the UI thread.
 */
public class DoodleActivity extends Activity
{
	/**
	 * Runs once when the class is initialised, so the native library is loaded before any code of
	 * this activity runs.
	 */
	static
	{
		System.loadLibrary( "doodleeverything" );
	}

	/**
	 * The safe area as [left, top, width, height]; a zero height means the insets are not known
	 * yet, and GameService fills in the screen size.
	 */
	public int[]				m_safeRect		= new int[4];

	private SafeSaveStateLayout	m_rootLayout;
	private OFAndroidView		m_glView;
	private HelperLayouts		m_helperLayouts;
	private GameService			m_gameService;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		// Only a fresh start sets the flag: a recreated activity keeps its launch intent, and
		// without the null check a rotation would mark the launch as coming from an alarm again.
		if( savedInstanceState == null && getIntent().getBooleanExtra( GameService.LAUNCH_FROM_ALARM, false ) )
			Game.getGameResource().setSetting( GameService.LAUNCH_FROM_ALARM, true );
		// POST_NOTIFICATIONS is a runtime permission only from TIRAMISU on; the answer comes back
		// through onRequestPermissionsResult, which passes it to GameService.
		if( savedInstanceState == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU )
			requestPermissions( new String[] { Manifest.permission.POST_NOTIFICATIONS }, 0 );

		setContentView( R.layout.main );
		m_rootLayout = findViewById( R.id.rootView );
		m_glView = new OFAndroidView( this );
		// Index 0 puts the GL view beneath every view the layout and HelperLayouts add, so the
		// splash and ad views draw over the game.
		m_rootLayout.addView( m_glView, 0 );
		m_rootLayout.setOnApplyWindowInsetsListener( new View.OnApplyWindowInsetsListener() {
			@Override
			public WindowInsets onApplyWindowInsets( View v, WindowInsets insets )
			{
				// Example: a 1080x2400 view with a 80 px top bar and a 48 px bottom bar gives [0,
				// 80, 1080, 2272]. The size is the view's size at the moment the insets arrive.
				android.graphics.Insets safe = insets.getInsets( WindowInsets.Type.displayCutout() | WindowInsets.Type.systemBars() );
				m_safeRect[0] = safe.left;
				m_safeRect[1] = safe.top;
				m_safeRect[2] = v.getWidth() - safe.left - safe.right;
				m_safeRect[3] = v.getHeight() - safe.top - safe.bottom;
				// The insets are returned unconsumed, so child views still receive them.
				return insets;
			}
		} );

		m_helperLayouts = new HelperLayouts( this, m_rootLayout, BuildConfig.VERSION_NAME );
		// the splash stays up until the engine reports that loading is complete
		m_helperLayouts.showSplash( true );
		// Every lifecycle override below calls m_gameService, so it has to exist by the end of
		// onCreate.
		m_gameService = new GameService( this );
		// The timeout comes from the integer resource "anr_watchdog_ms", and is 0 when the
		// resource is missing. The watchdog is stopped in onDestroy.
		MainThreadWatchdog.start( Game.getGameResource().getInteger( "anr_watchdog_ms", 0 ) );
	}

	public View getSurfaceView()
	{
		return m_glView;
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		m_gameService.onStart();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		m_gameService.onRestart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The GL view resumes before the service here and pauses after it in onPause, so the
		// service's work in both callbacks runs while the view is live.
		m_glView.onResume();
		m_gameService.onResume();
	}

	@Override
	protected void onPause()
	{
		m_gameService.onPause();
		m_glView.onPause();
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		m_gameService.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		m_gameService.onDestroy();
		m_helperLayouts.Destroy();
		MainThreadWatchdog.stop();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );
		m_gameService.onActivityResult( this, requestCode, resultCode, data );
	}

	@Override
	protected void onNewIntent( Intent intent )
	{
		super.onNewIntent( intent );
		m_gameService.onNewIntent( intent );
	}

	@Override
	public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults )
	{
		super.onRequestPermissionsResult( requestCode, permissions, grantResults );
		m_gameService.onRequestPermissionsResult( requestCode, permissions, grantResults );
	}

	@Override
	public void onTrimMemory( int level )
	{
		super.onTrimMemory( level );
		m_gameService.onTrimMemory( level );
	}

	@Override
	protected void onSaveInstanceState( Bundle outState )
	{
		// The flag stays set for the whole save, including the service's part. The finally clears
		// it even if saving throws.
		SafeSaveStateLayout.setSavingState( true );
		try
		{
			super.onSaveInstanceState( outState );
			m_gameService.onSaveInstanceState( outState );
		}
		finally
		{
			SafeSaveStateLayout.setSavingState( false );
		}
	}

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		// GameService sees each key first; only keys it leaves unhandled reach the default
		// handling.
		return m_gameService.onKeyDown( keyCode, event ) || super.onKeyDown( keyCode, event );
	}

	@Override
	public boolean onTouchEvent( MotionEvent event )
	{
		return m_gameService.onTouch( event );
	}

	public void longOperation( final boolean value )
	{
		// runOnUiThread runs the work at once when already on the UI thread and otherwise posts
		// it.
		runOnUiThread( () -> m_helperLayouts.showWaiting( value ) );
	}

	public void splashActivate( final boolean value )
	{
		runOnUiThread( () -> m_helperLayouts.showSplash( value ) );
	}

	public void showLogo()
	{
		runOnUiThread( () -> m_helperLayouts.showLogo() );
	}

	public void hideLogo()
	{
		runOnUiThread( () -> m_helperLayouts.hideLogo() );
	}

	public void setTypeSplash( final String type )
	{
		runOnUiThread( () -> m_helperLayouts.setTypeGameToSplash( type ) );
	}

	/**
	 * Loading is over: the splash goes.
	 */
	public void onLoadingComplete()
	{
		// Goes through splashActivate, so this too is safe to call from the native thread.
		splashActivate( false );
	}

	public void startPreloadingImages( final int count )
	{
		runOnUiThread( () -> m_helperLayouts.startPreloadingImages( count ) );
	}

	public void setLeftToPreloadCount( final int count )
	{
		runOnUiThread( () -> m_helperLayouts.setLeftToPreloadCount( count ) );
	}

	/**
	 * Asks the player for consent to personalised ads and hands the answer to the ad manager.
	 */
	public void showConsent()
	{
		final Game game = Game.getGameResource();
		// setCancelable(false) lets the dialog close only by a button, so each shown dialog ends
		// in exactly one adsConsent call. Missing strings become "".
		runOnUiThread( () -> new AlertDialog.Builder( this )
				.setMessage( game.getString( "consent_message", "" ) )
				.setPositiveButton( game.getString( "consent_yes", "" ), ( d, w ) -> m_gameService.adsConsent( true ) )
				.setNegativeButton( game.getString( "consent_no", "" ), ( d, w ) -> m_gameService.adsConsent( false ) )
				.setCancelable( false )
				.show() );
	}
}
