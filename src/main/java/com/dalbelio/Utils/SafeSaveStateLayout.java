/*
 * A FrameLayout that reports no focused view while a static flag is set. setSavingState switches
 * every instance at once, so callers must clear it after saving, or focus lookups keep returning
 * null.
 */
package com.dalbelio.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SafeSaveStateLayout extends FrameLayout
{
	/**
	 * Static, so shared by all instances.
	 */
	static private boolean s_savingState = false;

	public SafeSaveStateLayout(Context context)
	{
		super( context );
	}

	public SafeSaveStateLayout(Context context, AttributeSet attrs)
	{
		super( context, attrs );
	}

	public SafeSaveStateLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super( context, attrs, defStyle );
	}

	static public void setSavingState( boolean saving )
	{
		s_savingState = saving;
	}

	// пока сохраняется состояние, фокус не отдаём
	@Override
	public View findFocus()
	{
		if( s_savingState )
		{
			return null;
		}
		return super.findFocus();
	}
}
