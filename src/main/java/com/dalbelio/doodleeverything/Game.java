/*
 * Serves as the process-wide access point for resources looked up by name and for persistent
 * settings. onCreate stores the instance in a static field before starting GameService, so code
 * reached from there can already call getGameResource. Each resource getter resolves the name and
 * type to an id and returns the default when none exists. Settings go to one private
 * SharedPreferences file named after the package, and every write is applied asynchronously.
 */
package com.dalbelio.doodleeverything;

import android.app.Application;
import android.content.SharedPreferences;

/**
 * The application: the one resource and settings object of the game. Resources are read by name
 * from the app's resources; settings persist in the app's SharedPreferences.
 */
public class Game extends Application
{
	/**
	 * Null until onCreate runs.
	 */
	private static Game s_game = null;

	public static Game getGameResource()
	{
		return s_game;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Assigned before InitAppInit, which may already call getGameResource.
		s_game = this;
		GameService.InitAppInit( this );
	}

	private int getId( String key, String type )
	{
		// getIdentifier returns 0 when no resource of that name and type exists, and every getter
		// then returns its default.
		return getResources().getIdentifier( key, type, getPackageName() );
	}

	public String getString( String key, String defaultValue )
	{
		int id = getId( key, "string" );
		return id == 0 ? defaultValue : getResources().getString( id );
	}

	public boolean getBoolean( String key )
	{
		return getBoolean( key, false );
	}

	public boolean getBoolean( String key, boolean defaultValue )
	{
		int id = getId( key, "bool" );
		return id == 0 ? defaultValue : getResources().getBoolean( id );
	}

	public int getInteger( String key, int defaultValue )
	{
		int id = getId( key, "integer" );
		return id == 0 ? defaultValue : getResources().getInteger( id );
	}

	private SharedPreferences settings()
	{
		return getSharedPreferences( getPackageName(), MODE_PRIVATE );
	}

	public String getSetting( String key, String defaultValue )
	{
		return settings().getString( key, defaultValue );
	}

	public int getSetting( String key, int defaultValue )
	{
		return settings().getInt( key, defaultValue );
	}

	public boolean getSetting( String key, boolean defaultValue )
	{
		return settings().getBoolean( key, defaultValue );
	}

	/**
	 * A null value removes the key.
	 */
	public void setSetting( String key, String value )
	{
		// Writes use apply: the value can be read back at once, while the disk write happens
		// later.
		if( value == null )
			settings().edit().remove( key ).apply();
		else
			settings().edit().putString( key, value ).apply();
	}

	public void setSetting( String key, int value )
	{
		settings().edit().putInt( key, value ).apply();
	}

	public void setSetting( String key, boolean value )
	{
		settings().edit().putBoolean( key, value ).apply();
	}

	public long getSettingLong( String key, long defaultValue )
	{
		return settings().getLong( key, defaultValue );
	}

	public void setSettingLong( String key, long value )
	{
		settings().edit().putLong( key, value ).apply();
	}

	/**
	 * These aliases read and write the same keys as the boolean getSetting and setSetting.
	 */
	public boolean getSettingBoolean( String key, boolean defaultValue )
	{
		return getSetting( key, defaultValue );
	}

	public void setSettingBoolean( String key, boolean value )
	{
		setSetting( key, value );
	}
}
