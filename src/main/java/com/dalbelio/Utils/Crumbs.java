package com.dalbelio.Utils;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

// легкие smoke‑маркеры: обёртка над firebase crashlytics
// ключи и строки пишутся в crashlytics и попадают в следующий отчёт - так видно, какая стадия и какое состояние рекламы было перед крашем
// ничего не отправляет сразу - только приклеивает контекст к следующему краш‑отчёту
// все методы безопасны: если crashlytics недоступен или бросил - молча пропускаем, не ломая игру
@SuppressWarnings("unused")
public class Crumbs {
	private static final String TAG = "Crumbs";

	// текущая стадия игры
	public static final String KEY_STAGE = "stage";
	// текущее состояние рекламы
	public static final String KEY_AD_STATE = "ad_state";

	/**
	 * once getInstance has thrown, this stays set, so later calls skip crashlytics for the rest of
	 * the process instead of retrying
	 */
	private static boolean s_unavailable = false;
	private static FirebaseCrashlytics s_crashlytics = null;

	private Crumbs() {}

	/**
	 * returns null when crashlytics is unavailable; every caller treats null as "do nothing"
	 */
	private static FirebaseCrashlytics get()
	{
		if( s_unavailable )
			return null;
		if( s_crashlytics == null )
		{
			try
			{
				s_crashlytics = FirebaseCrashlytics.getInstance();
			}
			catch( Throwable tr )
			{
				s_unavailable = true;
				Log.w( TAG, "crashlytics is not available: " + tr );
			}
		}
		return s_crashlytics;
	}

	public static void key( String key, String value )
	{
		FirebaseCrashlytics cr = get();
		if( cr == null )
			return;
		try
		{
			cr.setCustomKey( key, value );
		}
		catch( Throwable tr )
		{
			Log.w( TAG, "key " + key + ": " + tr );
		}
	}

	public static void key( String key, long value )
	{
		FirebaseCrashlytics cr = get();
		if( cr == null )
			return;
		try
		{
			cr.setCustomKey( key, value );
		}
		catch( Throwable tr )
		{
			Log.w( TAG, "key " + key + ": " + tr );
		}
	}

	public static void log( String line )
	{
		FirebaseCrashlytics cr = get();
		if( cr == null )
			return;
		try
		{
			cr.log( line );
		}
		catch( Throwable tr )
		{
			Log.w( TAG, "log: " + tr );
		}
	}

	// маркер стадии игры - и ключом, и строкой в логе
	public static void stage( String name )
	{
		// the key keeps only the latest stage, while the log line keeps the order of stages
		key( KEY_STAGE, name );
		log( name );
	}

	// маркер стадии рекламы - и ключом, и строкой в логе
	public static void adState( String state )
	{
		key( KEY_AD_STATE, state );
		// the "ad: " prefix tells ad lines apart from stage lines in the shared log
		log( "ad: " + state );
	}
}
