/*
 * Base activity that reports each start and stop to the shared AbstractAppPauseApplication, which
 * counts visible activities to detect when the app enters the foreground or background. A Boolean
 * flag about configuration changes is handed across activity recreation through the retained
 * non-configuration instance and restored in onCreate. onCreate also builds a Google API client
 * for the SafetyNet API with this activity as its connection callback. onConnected runs an update
 * check when the stored background flag allows it, and onPause writes that flag only while the
 * screen is off.
 */
package com.cysaro.dronalite.pauseResumeLibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.safetynet.SafetyNet;

import unnamed.AppUtils;

public abstract class AbstractAppPauseActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
	private boolean changingConfigurations;
	private boolean stopPending = false;
	private AbstractAppPauseApplication application;
	private SharedPreferences preferences;
	private GoogleApiClient googleApiClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (AbstractAppPauseApplication) getApplication();
		// Holds the value returned by onRetainCustomNonConfigurationInstance before a recreation,
		// or null on a fresh launch, which is read as false.
		Boolean persistedConfigChangeState = (Boolean) getLastCustomNonConfigurationInstance();
		if (persistedConfigChangeState == null) {
			this.changingConfigurations = false;
		} else {
			this.changingConfigurations = persistedConfigChangeState;
		}
		googleApiClient = new GoogleApiClient.Builder(this)
				.addApi(SafetyNet.API)
				.addConnectionCallbacks(this)
				.build();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (application != null) {
			// Pairs with activityStopped in onStop so the application's started-activity count
			// stays balanced.
			application.activityStarted();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		changingConfigurations = false;
		if (stopPending) {
			application.activityStopped();
		} else {
			// The SDK test comes first so that isChangingConfigurations, which API 11 added, is
			// never called on older releases. The flag is true only if bit 128 is set in the
			// change mask: a mask of 0x84 gives 0x84 & 128 == 128, so true, while 0x04 gives
			// false.
			boolean persist = false;
			if (Build.VERSION.SDK_INT < 11 || isChangingConfigurations()) {
				persist = (getChangingConfigurations() & 128) == 128;
			}
			changingConfigurations = persist;
			// Both branches report the stop, so every onStop lowers the application's count by
			// one.
			application.activityStopped();
		}
	}

	@Override
	public final Object onRetainCustomNonConfigurationInstance() {
		// Always returns a Boolean, which matches the cast in onCreate; final keeps subclasses
		// from returning another type.
		return changingConfigurations ? Boolean.TRUE : Boolean.FALSE;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// on_app_minimized
		if (!AppUtils.isScreenOn(this)) {
			AppUtils.stopAppTimer(this);
			preferences = getSharedPreferences("pause_resume_info_Pref",
					Context.MODE_PRIVATE);
			AppUtils.setAppInBackground(preferences);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		SharedPreferences pref = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
		// Defaults to true, so an update check runs when the key has never been written.
		boolean isAppBackground = pref.getBoolean("isAppInBackground", true);
		if (isAppBackground) {
			AppUtils.checkForUpdates(this);
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		AppUtils.logMessage("d", "mGoogleApiClient", "Connection Suspended result - " + cause);
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		AppUtils.logMessage("d", "mGoogleApiClient", "Connection failed result - " + result.toString());
	}
}
