package com.dalbelio.doodleeverything.alarms;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.dalbelio.doodleeverything.Game;

/**
 * Local notifications: an alarm is scheduled with the system alarm service and, when it fires,
 * AlarmReceiver posts the notification.
 */
public class AlarmManager
{
	public static final String CHANNEL_ID = "game_notifications";
	static final String EXTRA_TITLE = "title";
	static final String EXTRA_TEXT = "text";
	static final String ALARM_COUNT = "alarmCount";

	public static void createNotificationChannel( Context context )
	{
		NotificationManager manager = context.getSystemService( NotificationManager.class );
		manager.createNotificationChannel( new NotificationChannel( CHANNEL_ID,
				context.getApplicationInfo().loadLabel( context.getPackageManager() ), NotificationManager.IMPORTANCE_DEFAULT ) );
	}

	/**
	 * Each alarm gets a request code of its own, from a counter kept in the settings, so several
	 * can be pending at once.
	 */
	public static void createAndScheduleAlarm( Context context, String title, String text, String text2, long delaySeconds )
	{
		Intent intent = new Intent( context, AlarmReceiver.class );
		intent.putExtra( EXTRA_TITLE, title );
		intent.putExtra( EXTRA_TEXT, text );
		int requestCode = Game.getGameResource().getSetting( ALARM_COUNT, 0 ) + 1;
		Game.getGameResource().setSetting( ALARM_COUNT, requestCode );
		PendingIntent pending = PendingIntent.getBroadcast( context, requestCode, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE );
		android.app.AlarmManager alarms = context.getSystemService( android.app.AlarmManager.class );
		alarms.set( android.app.AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delaySeconds * 1000L, pending );
	}

	/**
	 * Cancels every alarm scheduled above, by PendingIntents built the same way, and the posted
	 * notifications.
	 */
	public static void cancelAll( Context context )
	{
		android.app.AlarmManager alarms = context.getSystemService( android.app.AlarmManager.class );
		for( int requestCode = Game.getGameResource().getSetting( ALARM_COUNT, 0 ); requestCode > 0; requestCode-- )
			alarms.cancel( PendingIntent.getBroadcast( context, requestCode, new Intent( context, AlarmReceiver.class ),
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE ) );
		Game.getGameResource().setSetting( ALARM_COUNT, 0 );
		context.getSystemService( NotificationManager.class ).cancelAll();
	}
}
