/*
 * Runs when an alarm scheduled by AlarmManager fires. It builds a notification from the title and
 * text extras, which opens DoodleActivity with the alarm-launch flag when tapped.
 */
package com.dalbelio.doodleeverything.alarms;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalbelio.doodleeverything.DoodleActivity;
import com.dalbelio.doodleeverything.GameService;
import com.dalbelio.doodleeverything.R;

/**
 * Posts the notification of a fired alarm; tapping it opens DoodleActivity as launched from the
 * alarm.
 */
public class AlarmReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive( Context context, Intent intent )
	{
		Intent open = new Intent( context, DoodleActivity.class );
		open.putExtra( GameService.LAUNCH_FROM_ALARM, true );
		// NEW_TASK is needed to start an activity from a receiver's context.
		open.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
		// Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
		// PendingIntent. Its extras are updated on each alarm, and they are the same each time.
		PendingIntent content = PendingIntent.getActivity( context, 0, open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE );
		Notification notification = new Notification.Builder( context, AlarmManager.CHANNEL_ID )
				.setSmallIcon( R.drawable.ic_notification )
				.setContentTitle( intent.getStringExtra( AlarmManager.EXTRA_TITLE ) )
				.setContentText( intent.getStringExtra( AlarmManager.EXTRA_TEXT ) )
				.setContentIntent( content )
				.setAutoCancel( true )
				.build();
		// Time in ms, cut to an int, serves as the id, so alarms firing at different times post
		// separate notifications rather than replacing one another.
		context.getSystemService( NotificationManager.class ).notify( (int) System.currentTimeMillis(), notification );
	}
}
