package com.cysaro.dronalite.queueTasks;

import android.content.Context;
import android.content.SharedPreferences;

import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseApplication;

import java.io.File;

import unnamed.CrashReporter;
import unnamed.ReportSender;
import unnamed.ReporterConfig;
import android.support.multidex.MultiDex;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import unnamed.FileUtils;
import unnamed.AppUtils;

/**
 * Application subclass that keeps static handles to itself and its context, and acts on the
 * background transition reported by the base class.
 */
public class ApplicationController extends AbstractAppPauseApplication {

	private SharedPreferences preferences;

	/**
	 * Global request queue for Volley
	 */
	private RequestQueue requestQueue;

	/**
	 * A singleton instance of the application class for easy access in other
	 * places
	 */
	private static ApplicationController instance;
	/**
	 * Null until onCreate has run; the static getters return null before then.
	 */
	private static Context appContext;

	@Override
	public void onCreate() {
		super.onCreate();

		// initialize the singleton
		instance = this;
		appContext = getApplicationContext();

		Context ctx = getApplicationContext();
		ReporterConfig.ReporterConfigBuilder reporterConfigBuilder = new ReporterConfig.ReporterConfigBuilder();
		reporterConfigBuilder.c = new ReportSender.ReportSenderBuilder();

		CrashReporter.a(ctx, reporterConfigBuilder);
	}

	/**
	 * Deletes children before the directory itself, because File.delete fails on a non-empty
	 * directory. Stops at the first failure, so earlier entries may already be gone.
	 */
	public static boolean deleteRecursively(File file) {
		if (file.isDirectory()) {
			String[] files = file.list();
			for (int i = 0; i < files.length; i++) {
				boolean success = deleteRecursively(new File(file, files[i]));
				if (!success) {
					return false;
				}
			}
		}
		return file.delete();
	}

	/**
	 * @return ApplicationController singleton instance
	 */
	public static synchronized ApplicationController getInstance() {
		return instance;
	}

	/**
	 * Adds the specified request to the global queue using the Default TAG.
	 *
	 * @param req
	 */
	public final <T> void addToRequestQueue(Request<T> req) {
		// set the default tag
		req.setTag("VolleyPatterns");

		// lazy initialize the request queue, the queue instance will be
		// created when it is accessed for the first time
		if (requestQueue == null) {
			// Created only once; all later requests share this queue.
			requestQueue = Volley.newRequestQueue(getApplicationContext());
		}

		requestQueue.add(req);
	}

	public static Context getAppContext() {
		return appContext;
	}

	@Override
	protected final void onAppBackground() {
		AppUtils.logMessage("e", "Application Stopped", "Going out");
		// Only a signed-in user's session timer is stopped and flagged; the flag lands in the same
		// preferences file the activities read in onConnected.
		if (FileUtils.isUserSignedIn(appContext)) {
			AppUtils.stopAppTimer(this);
			preferences = getSharedPreferences("pause_resume_info_Pref",
					Context.MODE_PRIVATE);
			AppUtils.setAppInBackground(preferences);
		}
	}

	@Override
	protected final void onAppForeground() {
		AppUtils.logMessage("e", "Application started", "starting the app");
	}
	
	
	@Override 
	protected void attachBaseContext(Context base) {
		// Runs once the base context is attached, which is before onCreate.
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

}
