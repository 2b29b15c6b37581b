/*
 * Sticky service that, if online when created, sends the stored GCM registration ID for this
 * device through ProxyConnector on a fixed-rate timer. On destroy, it cancels the timer and sets a
 * wakeup alarm to start itself again five days later. Unlike BackGroundContentReciever, it
 * schedules that restart whether or not the device is online.
 */
package com.cysaro.dronalite.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.DatabaseHelper;
import unnamed.DBManager;
import unnamed.AppState;
import unnamed.AppUtils;
import unnamed.ProxyConnector;

public class BackGroundContentReciever_New extends Service {	
		
	Context context;
	long interval;

	private final long initialDelay = 0;
	private Timer timer;
	private String deviceId;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	
	
	@Override
	public void onCreate() {
		super.onCreate();
		try {
			context = this;		
			DatabaseHelper.getInstance(context);
			boolean isOnline = AppUtils.isOnline(context);

			if (isOnline) {
				deviceId = AppState.getInstance().getDeviceId(this);
				timer = new Timer();				

				// 24 × 18,000,000 gives the same 432,000,000 ms as the restart delay in onDestroy,
				// so the timer period and the restart interval agree.
				interval = 24 * 18000000; // in 5 days

				// With initialDelay 0, the first send happens as soon as the service is created.
				timer.scheduleAtFixedRate(new TimerTask() {
					@Override
					public void run() {
						try {
							// Offline runs send nothing and wait for the next period.
							if (AppUtils.isOnline(context)) {
								new ProxyConnector(context).registerPushToken(context,
										DBManager.getInstance().getRegistrationId(AppState.getInstance().getDeviceId(context)));
								Thread.sleep(interval);
							}
						} catch (Exception ie) {
							AppUtils.logMessage("e", getClass().getSimpleName(),
									"ContentIntervalTimer InterruptedException" + ie.toString());
						}
					}

				}, initialDelay, interval);
			}
		} catch (Error err) {
			Log.d("", err.getMessage());
		} catch (Exception e) {
			AppUtils.logException(e, "", "");
		}
	}


	
	@Override
	public void onDestroy() {
		
		try {

			// timer is null if the service was created offline or creation failed early.
			if (timer != null) {
				timer.cancel();
			}
		
				Intent intent = new Intent();
				intent.setClass(this, BackGroundContentReciever_New.class);
				// Request code 0 with this service intent; setting an alarm with an equal
				// PendingIntent replaces the previous one, so repeated destroys leave a single
				// pending restart.
				PendingIntent service = PendingIntent.getService(this, 0, intent, 0);
				AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				// Five days from now: 24 * 5 * 3600000 is also 432,000,000, computed in int without overflow.
				alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (24 * 5 * 3600000), service);		
		
		} catch (Exception e) {
			AppUtils.logException(e, "", "");
		} catch (Error err) {
			Log.d("", err.getMessage());
		} 
		// Runs after both handlers, so the superclass cleanup is not skipped when rescheduling
		// throws.
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startid) {
		super.onStart(intent, startid);
		DatabaseHelper helper = DatabaseHelper.getInstance(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		DatabaseHelper helper = DatabaseHelper.getInstance(this);
		// START_STICKY has the system recreate the service after a kill, rebuilding the timer in
		// onCreate.
		return START_STICKY;
	}

	@Override
	public void onLowMemory() {
		AppUtils.writeLog(9008, "Low Memory", AppState.getInstance().getDeviceId(this), this, null);
	}
}
