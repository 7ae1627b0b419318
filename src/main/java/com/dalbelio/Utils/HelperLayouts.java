/*
 * Drives the activity's loading screens: a splash with a looping seek bar and a version label, a
 * logo, and a waiting overlay. The constructor looks up these views by id, hides the splash,
 * zeroes the seek bar, shows the version text and builds a progress animator that showSplash later
 * starts and ends. Showing the splash also blocks the waiting overlay until the splash is hidden.
 * startPreloadingImages and setLeftToPreloadCount keep two image counters. After Destroy,
 * showWaiting only returns false.
 */
package com.dalbelio.Utils;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalbelio.doodleeverything.Game;
import com.dalbelio.doodleeverything.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class HelperLayouts
{
	private static final String	TAG							= "!*** HelperLayouts";

	private final Activity		context;

	/**
	 * Set to null by Destroy, so every use checks it first.
	 */
	WaitingScreen				waitingScreen				= null;

	private Utils.ScreenInfo	screenInfo					= null;

	private final ViewGroup		logo;

	ViewGroup					splashScreen				= null;
	SeekBar						seekBar						= null;
	TextView					loadingProgress				= null;
	ObjectAnimator 				progressAnimator			= null;
	/**
	 * -1 means counting has not started yet; the first setLeftToPreloadCount then takes its value
	 * as the total.
	 */
	int							m_preloadImagesCount 		= -1;
	/**
	 * Smallest remaining count reported so far; it only goes down.
	 */
	int							m_lastImagesCount;

	String	m_versionText		= "";

	private final ViewGroup rootLayout;

	/**
	 * The splash, seekBar and loading_progress views must already be in the activity's content
	 * view, because the constructor calls methods on them without null checks.
	 */
	public HelperLayouts(Activity activity, FrameLayout layout, String versionText)
	{
		rootLayout = layout;
		context = activity;
		waitingScreen = new WaitingScreen( activity, layout );
		logo = activity.findViewById( R.id.splash_logo );

		screenInfo = Utils.getRealDeviceSizeInPixels( activity );

		splashScreen = activity.findViewById( R.id.splash );
		splashScreen.setVisibility( View.GONE );

		seekBar = activity.findViewById( R.id.seekBar );
		seekBar.setProgress( 0 );

		loadingProgress = activity.findViewById( R.id.loading_progress );
		m_versionText = versionText;
		loadingProgress.setText( m_versionText );

		// Animates the seek bar's "progress" property from 0 to 100; duration and repeat are set
		// in playInfinity.
		progressAnimator = ObjectAnimator.ofInt( seekBar, "progress", 0, 100);
	}

	public void Destroy()
	{
		if(waitingScreen != null)
		{
			waitingScreen.destroy();
			waitingScreen = null;
		}
	}

	public void startPreloadingImages( int countImages )
	{
		Log("startPreloadingImages: " + countImages  );

		m_preloadImagesCount = countImages;
		m_lastImagesCount = countImages;
	}

	/**
	 * Example: startPreloadingImages(10), then 7 makes the last count 7, and a later 9 leaves it
	 * at 7.
	 */
	public void setLeftToPreloadCount( int countImages )
	{
		if( m_preloadImagesCount == -1 ) {
			m_preloadImagesCount = countImages;
			m_lastImagesCount = countImages;
		}

		if( countImages < m_lastImagesCount )
		{
			m_lastImagesCount = countImages;
		}
	}

	public void setProgress( float progress, String text )
	{
	}

	/**
	 * Each pass takes 4000 ms and jumps back to 0, repeating until showSplash(false) calls end().
	 */
	public void playInfinity()
	{
		progressAnimator.setDuration( 4000 );
		progressAnimator.setRepeatCount( ObjectAnimator.INFINITE );
		progressAnimator.setRepeatMode( ValueAnimator.RESTART );
		progressAnimator.start();
	}

	private static ArrayList<Pair<Float, String>> getRatio( Context context , Utils.ScreenInfo info )
    {
		String[] images = null;

		if( Game.getGameResource().getBoolean("fixResolution", false) ) {
			images = new String[] { "640x1136", "640x960" };
		} else {
			try {
				images = context.getResources().getAssets().list("resolution");
			} catch (IOException ignores) {
				return null;
			}
		}

		ArrayList<Pair<Float, String>> ratios = new ArrayList<Pair<Float, String>>();
		float screenRatio = info.mScreenWidth / (float) info.mScreenHeight;

        for (String image : images)
        {
        	float width  = 0;
        	float height = 0;
        	try {
        		String[] size = image.toLowerCase().split("x");
        		width  = Float.parseFloat( size[0] );
        		height = Float.parseFloat( size[1] );
        	} catch (Exception e) {}

    		if( width == 0 || height == 0)
    			continue;

    		float currentRatio = width / height;

    		ratios.add( new Pair<Float, String>( Math.abs( screenRatio - currentRatio ), "resolution/" + image + "/" ) );
        }

        Collections.sort( ratios, new Comparator<Pair<Float, String>>() {
            @Override
            public int compare(Pair<Float, String> o1, Pair<Float, String> o2) {
                return o1.first > o2.first ? 1 : (o1.first.floatValue() == o2.first.floatValue() ? 0 : -1);
            }
        });

        return ratios;
    }

	/**
	 * Null becomes an empty string, so the label never shows "null".
	 */
	public void setVersionText( String versionText )
	{
		m_versionText = (versionText == null) ? "" : versionText;
		Log("setVersionText: " + m_versionText );

		if( loadingProgress != null )
			loadingProgress.setText( m_versionText );
	}

	public boolean setTypeGameToSplash( String gameType )
	{
		return false;
	}

	public boolean showWaiting(boolean value)
	{
		if(waitingScreen != null)
			return waitingScreen.showWaiting(value);

		return false;
	}

	/**
	 * Returns whether the splash view exists; the waiting overlay is blocked or released either
	 * way.
	 */
	public boolean showSplash(boolean value)
	{
		if( value )
		{
			Log( "========================== showSplash" );

			if(waitingScreen != null)
				waitingScreen.blockWaiting( true );

			if( splashScreen != null)
			{
				splashScreen.setVisibility( View.VISIBLE );
				playInfinity();
				// The total restarts from what is still left, e.g. 10 started with 4 left gives 4.
				m_preloadImagesCount = m_lastImagesCount;
				return true;
			}
			else
				return false;
		}
		else
		{
			if(waitingScreen != null)
				waitingScreen.blockWaiting( false );

			if( splashScreen != null) {
				splashScreen.setVisibility( View.GONE );
				// end() stops the endless loop and leaves the bar at the animator's final value.
				if(progressAnimator != null)
					progressAnimator.end();
				return true;
			} else
				return false;
		}
	}

	public void showLogo()
	{
		Log( "showLogo" );
		if( logo != null )
			logo.setVisibility( View.VISIBLE );
	}

	public void hideLogo()
	{
		Log( "hideLogo" );
		if( logo != null )
			logo.setVisibility( View.GONE );
	}

	private static final void Log(String text)
	{
	}
}
