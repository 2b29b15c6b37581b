/*
 * Sticky service that, if online when created, turns a stored setting into a period and runs a
 * fixed-rate timer task with it; if offline, it records an offline day instead. On destroy, it
 * cancels the timer. If the device is online and neither the "atOffline" nor the "atBatteryLow"
 * preference differs from "0", it sets a wakeup alarm that starts the service again 10 seconds
 * later. If the device is offline, it records an offline day. recordOfflineDay keeps today's date
 * in row 1 of offlline_days_table. The static flags can be read by any code in the process.
 */
package com.cysaro.dronalite.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.cysaro.dronalite.recievers.AlarmReciever;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import net.sqlcipher.database.SQLiteStatement;

import org.apache.cordova.R;
import org.json.JSONObject;

import unnamed.EncryptedDatabase;
import unnamed.DatabaseHelper;
import unnamed.DBManager;
import unnamed.AppState;
import unnamed.AppUtils;

public class BackGroundContentReciever extends Service {	
		
	Context context;
	/**
	 * Static, so it is shared process-wide; the timer task sets it back to false on each online
	 * run.
	 */
	public static boolean syncDone = false;
	public static boolean contentSyncing = false;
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
				// The stored setting is used as an index into the percentarray resource. An index
				// outside the array, or an entry that is not numeric, throws; the outer handler
				// logs it and no task is scheduled.
				int pos = DBManager.getInstance().getIntColumn("getcontent_time_settings", "settings_table", deviceId);
				int time = Integer.parseInt(this.getResources().getStringArray(com.cysaro.mondelez.R.array.percentarray)[(pos)]);
				// time × 6 × 10000 equals time × 60,000 ms, so an entry of "15" gives 900,000 ms,
				// which is 15 minutes. The product is computed in int before widening to long, so
				// it stays exact only for entries up to 35791.
				interval = time * 6 * 10000;

				// A period of 0, from an entry of "0", makes scheduleAtFixedRate throw
				// IllegalArgumentException, which the outer handler logs.
				timer.scheduleAtFixedRate(new TimerTask() {
					@Override
					public void run() {
						try {
							if (AppUtils.isOnline(context)) {

								if (AppUtils.isOnline(context)) {
									try {
										String did = AppState.getInstance().getDeviceId(context);
										String channame = DBManager.getInstance().getChannel(did, context);
										String msgObj = new JSONObject().put("did", did).put("channame", channame).put("appversion", context.getResources().getString(com.cysaro.mondelez.R.string.version_name)).put("appname", context.getResources().getString(R.string.app_name)).toString();
										String apiUrl = AppUtils.getUid(context);
										syncDone = false;



									} catch (Error err) {
										Log.d("", err.getMessage());
									} catch (Exception e) {
										AppUtils.logException(e, "", "");
									}
								} else {
									recordOfflineDay();
								}
								Thread.sleep(interval);
							}
						} catch (Exception ie) {
							AppUtils.logMessage("e", getClass().getSimpleName(),"ContentIntervalTimer InterruptedException" + ie.toString());
						}
					}

				}, initialDelay, interval);
			}else {
				// When offline at creation, no timer is created, so onDestroy later finds timer
				// null.
				recordOfflineDay();
			}
		} catch (Error err) {
			Log.d("", err.getMessage());
		} catch (Exception e) {
			AppUtils.logException(e, "", "");
		}
	}

	/**
	 * If getLastOfflineDate returns an empty string, today's date is written into row _id 1,
	 * updating that row if it exists and inserting one otherwise. Otherwise, if the stored value
	 * is not "9" and no AlarmReciever PendingIntent with request code 0 exists, the stored date
	 * and today are passed to getDateDifferenceMillis.
	 */
	void recordOfflineDay() {
		boolean fileSwitch = false;
		// The pattern comes from the standard_date_format resource, so the dates compared later
		// must use the same format.
		String todDate = new SimpleDateFormat(getResources().getString(com.cysaro.mondelez.R.string.standard_date_format)).format(new Date());
		if (DBManager.getInstance().getLastOfflineDate().equals("")) {
			try {
				DBManager OBJDbManager = DBManager.getInstance();
				if (OBJDbManager.recordExists("1", "offlline_days_table", "_id")) {
					SQLiteStatement statement = EncryptedDatabase.getDatabase().compileStatement("UPDATE offlline_days_table SET update_lastoffline_day = ? WHERE _id = 1;");
					statement.bindString(1, todDate);
					statement.execute();
					statement.close();
				} else {
					SQLiteStatement statement = EncryptedDatabase.getDatabase().compileStatement("INSERT INTO offlline_days_table(update_lastoffline_day) values (?)");
					statement.bindString(1, todDate);
					statement.execute();
					statement.close();
				}

			} catch (Exception e) {
				System.out.println(e.toString());
			}
		} else {
			if (!DBManager.getInstance().getLastOfflineDate().equalsIgnoreCase("9")) {
				Intent intent = new Intent(BackGroundContentReciever.this, AlarmReciever.class);
				// FLAG_NO_CREATE returns null instead of creating a PendingIntent, so this only
				// checks whether a matching one already exists.
				boolean alarmUp = (PendingIntent.getBroadcast(BackGroundContentReciever.this, 0, intent, PendingIntent.FLAG_NO_CREATE) != null);
				if (!alarmUp) {
					fileSwitch = true;
				}

				// only when no offline alarm is scheduled yet
				if (fileSwitch) {
					String lastDate = DBManager.getInstance().getLastOfflineDate();
					AppUtils.getDateDifferenceMillis(lastDate, todDate, BackGroundContentReciever.this);
				}

			}
		}

	}

	@Override
	public void onDestroy() {
		
		try {

			// timer is null when the service was created offline, or when creation failed before
			// the timer was assigned.
			if (timer != null) {
				timer.cancel();
			}
			if(AppUtils.isOnline(this)){
			SharedPreferences storedSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			String stop = storedSharedPreferences.getString("atOffline", "0");
			String batstop = storedSharedPreferences.getString("atBatteryLow", "0");
			// Both keys default to "0", so missing preferences still allow the restart; for
			// example, destroyed at time t, the service starts again at t + 10,000 ms.
			if (stop.equalsIgnoreCase("0") && batstop.equalsIgnoreCase("0")) {
				Intent intent = new Intent();
				intent.setClass(this, BackGroundContentReciever.class);
				PendingIntent service = PendingIntent.getService(this, 0, intent, 0);
				AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 10000, service);			
			}
		}else{
			recordOfflineDay();
		}
		} catch (Exception e) {
			AppUtils.logException(e, "", "");
		} catch (Error err) {
			Log.d("", err.getMessage());
		} 
		// Runs after both handlers, so the superclass cleanup happens even when rescheduling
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
		// START_STICKY lets the system recreate the service after it is killed, which reruns
		// onCreate and rebuilds the timer.
		return START_STICKY;
	}

	@Override
	public void onLowMemory() {
		AppUtils.writeLog(9008, "Low Memory", AppState.getInstance().getDeviceId(this), this, null);
	}
}
