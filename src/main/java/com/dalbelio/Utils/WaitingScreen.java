package com.dalbelio.Utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A dimmed full-screen overlay with a spinner, shown during long operations. While blocked (the
 * splash is up) it is not shown.
 */
public class WaitingScreen
{
	private final ViewGroup	m_root;
	private final FrameLayout	m_overlay;
	private boolean			m_blocked	= false;

	public WaitingScreen( Activity activity, ViewGroup root )
	{
		m_root = root;
		m_overlay = new FrameLayout( activity );
		m_overlay.setBackgroundColor( Color.argb( 128, 0, 0, 0 ) );
		m_overlay.setClickable( true );
		m_overlay.addView( new ProgressBar( activity ), new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER ) );
		m_overlay.setVisibility( View.GONE );
		m_root.addView( m_overlay, new FrameLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ) );
	}

	/**
	 * Returns whether the overlay is now as asked.
	 */
	public boolean showWaiting( boolean value )
	{
		if( value && m_blocked )
			return false;
		m_overlay.setVisibility( value ? View.VISIBLE : View.GONE );
		if( value )
			m_overlay.bringToFront();
		return true;
	}

	public void blockWaiting( boolean value )
	{
		m_blocked = value;
		if( value )
			m_overlay.setVisibility( View.GONE );
	}

	public void destroy()
	{
		m_root.removeView( m_overlay );
	}
}
