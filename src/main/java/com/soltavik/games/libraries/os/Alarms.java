/*
 * Thin wrapper over the system AlarmManager for scheduling and cancelling repeating
 * PendingIntents.
 */
package com.soltavik.games.libraries.os;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import java.util.Calendar;

public class Alarms {

	private AlarmManager alarmManager;

	public Alarms(Context ctx){
		alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
	}

	public void setRepatAlarm(PendingIntent pendingIntent, long timeToPlay, int repeatTime){
		// RTC does not wake the device. The interval is an int of milliseconds, so it cannot
		// exceed about 24.8 days.
		alarmManager.setRepeating(AlarmManager.RTC, timeToPlay, repeatTime, pendingIntent);
	}

	public void setRepeatAlarm(PendingIntent pi, Calendar futureIntent) {
		// Wakes the device and repeats every two days, starting from the calendar's time.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, futureIntent.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 2, pi);
	}

	public void cancel(PendingIntent pendingIntent){
		alarmManager.cancel(pendingIntent);
	}
}
