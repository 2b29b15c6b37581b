/*
 * Schedules a repeating hourly alarm that starts DownloadUploadSyncService, on any broadcast or on
 * a direct call, and cancels it on request. Both methods build an identical PendingIntent, with
 * the same service intent, request code 0 and flags 0, so cancelPolling matches the alarm that
 * schedulePolling set. A second schedulePolling call replaces the earlier alarm instead of adding
 * another one.
 */
package com.cysaro.dronalite.recievers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cysaro.dronalite.services.DownloadUploadSyncService;

import java.util.Calendar;

import unnamed.AppUtils;

public class PollReciever extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		schedulePolling(context);
	}
	
	public static void schedulePolling(Context context) {
		Calendar cal = Calendar.getInstance();
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		
		Intent donwloadUploadSync = new Intent(context, DownloadUploadSyncService.class);
		PendingIntent pintent = PendingIntent.getService(context, 0, donwloadUploadSync, 0);
		// The first trigger is the current time, so the service starts at once and then about
		// every hour. RTC does not wake a sleeping device.
		alarm.setRepeating(AlarmManager.RTC, cal.getTimeInMillis(), AlarmManager.INTERVAL_HOUR, pintent);
		AppUtils.logMessage("e", "Polling Activity:", "Alarm Started");
	}
	
	public static void cancelPolling(Context context) {		
		Intent donwloadUploadSync = new Intent(context, DownloadUploadSyncService.class);
		// cancel removes the alarm only if this intent and request code match those used in
		// schedulePolling.
		PendingIntent pintent = PendingIntent.getService(context, 0, donwloadUploadSync, 0);
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarm.cancel(pintent);
	}
}
