package com.cysaro.cordova.dronahq;

import android.os.Handler;
import android.os.Looper;

import com.cysaro.dronalite.activities.ActionButtonWebview;

import java.util.Locale;

import org.apache.cordova.CordovaPlugin;
import org.json.JSONObject;

import unnamed.AppUtils;

/**
 * Cordova plugin that tells the web app shown in ActionButtonWebview about background sync runs.
 * The sync service creates it with new, so it reaches the page through the web view that
 * ActionButtonWebview holds, as the document event "&lt;plugin name&gt;.sync" whose data is
 * {"sync_type","status","failed_count"}. Nothing is sent while no web view is open.
 */
public class DronaHQ extends CordovaPlugin {

	public static final String TAG = "DronaHQ";

	/** Same event namespace as the app's other document events, in lower case. */
	static final String SYNC_EVENT = DronaHQ.class.getSimpleName().toLowerCase(Locale.US) + ".sync";

	public DronaHQ() {
	}

	/**
	 * Fires the sync event on the page. The web view is touched on the main thread, since the sync
	 * service calls this from its worker thread.
	 *
	 * @param syncType    what was synced, for example "upload"
	 * @param status      how the run ended, for example "complete"
	 * @param failedCount how many items failed, as text
	 */
	public void sendSyncEvent(String syncType, String status, String failedCount) {
		final String data;
		try {
			JSONObject event = new JSONObject();
			event.put("sync_type", syncType);
			event.put("status", status);
			event.put("failed_count", failedCount);
			data = event.toString();
		} catch (Exception e) {
			AppUtils.logException(e, "sendSyncEvent", TAG);
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				ActionButtonWebview.fireDocumentEvent(SYNC_EVENT, data);
			}
		});
	}
}
