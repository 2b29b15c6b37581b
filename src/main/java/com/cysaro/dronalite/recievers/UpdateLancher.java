/*
 * On any broadcast, cancels the alarm whose PendingIntent starts ZipDownloadService with request
 * code 1; nothing is scheduled here.
 */
package com.cysaro.dronalite.recievers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cysaro.dronalite.services.ZipDownloadService;

public class UpdateLancher extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		Intent backgroundZipDownload = new Intent(context, ZipDownloadService.class);
		// cancel matches only PendingIntents with an equal service intent and request code 1; one
		// created with another code stays scheduled.
		PendingIntent pzipIntent = PendingIntent.getService(context, 1, backgroundZipDownload, 0);
		AlarmManager zalarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		zalarm.cancel(pzipIntent);
	}
}
