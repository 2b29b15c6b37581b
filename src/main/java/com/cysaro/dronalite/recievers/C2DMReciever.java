/*
 * Handles GCM broadcasts for registration results and incoming messages. A clean registration
 * result is sent to the server through ProxyConnector, but only when it differs from the ID stored
 * for this device. An incoming message with extras has one of two outcomes. If a user is signed
 * in, it starts a notification task and sends a local broadcast. If no user is signed in, the
 * device is unregistered from GCM. Exceptions are logged, and a NoClassDefFoundError has its own
 * handler.
 */
package com.cysaro.dronalite.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.apache.cordova.R;
import org.json.JSONObject;

import unnamed.DatabaseHelper;
import unnamed.DBManager;
import unnamed.FileUtils;
import unnamed.AppState;
import unnamed.AppUtils;
import unnamed.ProxyConnector;

/*
 * This class receives the push notifications / device registration result and response from the C2DM Service.
 * 
 */

public class C2DMReciever extends BroadcastReceiver {

	/**
	 * Replaced on each RECEIVE broadcast; the registration branch builds its own local
	 * ProxyConnector instead.
	 */
	private ProxyConnector pushManager;

	/*
	 * Receives the message and response for registration action
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 * @param context, intent
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// A broadcast with no action throws NullPointerException here, which the Exception
			// handler logs.
			if (intent.getAction().equals(
					"com.google.android.c2dm.intent.REGISTRATION")) {
				// REGISTRATION
				String registrationId = intent.getStringExtra("registration_id"); // registration
																					// ID
																					// for
																					// GCM
				// Log event for internal logger
				AppUtils.logMessage("e", "Push Notification:",
						"Registration ID from GCM : " + registrationId);
				String error = intent.getStringExtra("error"); // Registration
																// error and
																// response from
																// the GCM
																// service.
				String unregistered = intent.getStringExtra("unregistered"); // is
																				// unregistered
				if (error == null && unregistered == null
						&& registrationId != null) {
					// The comparison ignores case, so an ID that matches the stored one, even in
					// different case, sends nothing. The error, unregistered and null-ID checks
					// above keep failed or revoked registrations from reaching this point.
					if (!DBManager.getInstance().getRegistrationId(AppState.getInstance().getDeviceId(context))
							.equalsIgnoreCase(registrationId)) {
						ProxyConnector pushManager = new ProxyConnector(context);
						pushManager.registerPushToken(context, registrationId);
					}
				}
			} else if (intent.getAction().equals(
					"com.google.android.c2dm.intent.RECEIVE")) {
				// Receiving a new message from GCM, Handle it
				Bundle bundle = intent.getExtras();
				pushManager = new ProxyConnector(context);  
				// A null bundle matches neither branch, so the message is dropped.
				if (bundle != null && !FileUtils.isUserSignedIn(context)) {
					AppUtils.unregisterFromGcm(context);
				} else if (bundle != null && FileUtils.isUserSignedIn(context)) {
					DatabaseHelper.getInstance(context);
					// ShowNotificationTask is an inner class of ProxyConnector, so it must be
					// created through the instance assigned just above.
					pushManager.new ShowNotificationTask(context, bundle).execute();
					AppUtils.sendLocalBroadcast("action_notification_new_content", context, null);
				}
			}
		} catch (Exception e) {
			AppUtils.logException(e, "", "");
		} catch(NoClassDefFoundError ne){
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						String did = AppState.getInstance().getDeviceId(context);
						String channame = DBManager.getInstance().getChannel(did, context);
						String msgObj = new JSONObject().put("did", did).put("channame", channame).put("appversion", context.getResources().getString(com.cysaro.mondelez.R.string.version_name)).put("appname", context.getResources().getString(R.string.app_name)).toString();
						String apiUrl = AppUtils.getUid(context);
					} catch (Exception e) {
						AppUtils.logException(e, "", "");
					}
				}
			}).start()	;
		}
	}
}
