/*
 * Static helpers for debug logging, string and URL checks, device facts (tablet size class, a
 * stable device id, country, Wi-Fi BSSID, full display size) and turning a JSON object into a map.
 * getUDID is the one helper that reads and writes state, through the game's settings store, so it
 * needs Game's resource object to be ready.
 */
package com.dalbelio.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Patterns;
import android.view.WindowManager;

import com.dalbelio.doodleeverything.Game;
import com.dalbelio.doodleeverything.GameService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.UUID;

public class Utils
{
	/**
	 * Tag used by the one-argument Log.
	 */
	private static final String TAG = "!*** Utils";

	/**
	 * Pixel size filled by getRealDeviceSizeInPixels.
	 */
	public static class ScreenInfo
	{
		public int mScreenWidth;
		public int mScreenHeight;
	}

	public static void Log( String tag, String text )
	{
		android.util.Log.d( tag, text );
	}

	public static void Log( String text )
	{
		Log( TAG, text );
	}

	/**
	 * A string that is neither null nor empty.
	 */
	public static boolean valid( String text )
	{
		return text != null && !text.isEmpty();
	}

	public static boolean validURL( String url )
	{
		return valid( url ) && Patterns.WEB_URL.matcher( url ).matches();
	}

	public static boolean isTablet( Context context )
	{
		// The mask keeps only the size bits, and the size constants rise from small to xlarge, so
		// large and xlarge layouts count as tablets.
		return ( context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK )
				>= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * The device's ANDROID_ID; where there is none, an id made once and kept in the settings.
	 */
	public static String getUDID( Context context )
	{
		String id = Settings.Secure.getString( context.getContentResolver(), Settings.Secure.ANDROID_ID );
		if( valid( id ) )
			return id;
		// The empty default fails valid, so the first call without ANDROID_ID stores a random UUID
		// and later calls return that stored value.
		id = Game.getGameResource().getSetting( GameService.UDID, "" );
		if( !valid( id ) )
		{
			id = UUID.randomUUID().toString();
			Game.getGameResource().setSetting( GameService.UDID, id );
		}
		return id;
	}

	/**
	 * The SIM's country, else the network's, else the locale's, upper case.
	 */
	public static String getCountry( Context context )
	{
		TelephonyManager tm = (TelephonyManager) context.getSystemService( Context.TELEPHONY_SERVICE );
		// A null TelephonyManager skips both telephony lookups and goes straight to the locale.
		String country = tm != null ? tm.getSimCountryIso() : null;
		if( !valid( country ) && tm != null )
			country = tm.getNetworkCountryIso();
		if( !valid( country ) )
			country = Locale.getDefault().getCountry();
		// Locale.US keeps upper-casing independent of the device language; a locale with no
		// country yields "".
		return country.toUpperCase( Locale.US );
	}

	public static String getCurrentBSSID( Context context )
	{
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService( Context.WIFI_SERVICE );
		WifiInfo info = wifi != null ? wifi.getConnectionInfo() : null;
		String bssid = info != null ? info.getBSSID() : null;
		// "" when the Wi-Fi service, the connection info or the BSSID is missing.
		return bssid != null ? bssid : "";
	}

	/**
	 * A JSON object's top-level members as a map.
	 */
	public static HashMap<String, Object> parseInJava( String json ) throws JSONException
	{
		// Malformed JSON, or JSON that is not an object, throws JSONException here.
		JSONObject object = new JSONObject( json );
		HashMap<String, Object> map = new HashMap<>();
		Iterator<String> keys = object.keys();
		while( keys.hasNext() )
		{
			String key = keys.next();
			// Values stay org.json types: nested objects and arrays remain JSONObject and
			// JSONArray, and JSON null is JSONObject.NULL.
			map.put( key, object.get( key ) );
		}
		return map;
	}

	/**
	 * This build has no earlier save layout to convert.
	 */
	public static void ConvertOldSaveDD( Activity activity )
	{
	}

	public static ScreenInfo getRealDeviceSizeInPixels( Context context )
	{
		Point size = new Point();
		WindowManager wm = (WindowManager) context.getSystemService( Context.WINDOW_SERVICE );
		// getRealSize gives the whole display, not reduced by system bars.
		wm.getDefaultDisplay().getRealSize( size );
		ScreenInfo info = new ScreenInfo();
		info.mScreenWidth = size.x;
		info.mScreenHeight = size.y;
		return info;
	}
}
