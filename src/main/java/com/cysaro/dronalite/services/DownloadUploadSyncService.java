/*
 * IntentService that handles each start on its worker thread, doing nothing while offline. The
 * "serviceName" extra selects the work: "download" or "upload" runs that one direction, while a
 * missing or empty value runs upload and then download. Upload passes every stored upload sync to
 * SyncUtils, or sends an upload-complete event when there are none. Download queues one Volley GET
 * request per due download sync on the application's shared request queue.
 */
package com.cysaro.dronalite.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.cysaro.cordova.dronahq.DronaHQ;
import com.cysaro.dronalite.queueTasks.ApplicationController;
import com.cysaro.dronalite.vo.DownloadSyncVO;
import com.cysaro.dronalite.vo.UploadSyncVo;

import java.util.ArrayList;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import unnamed.DatabaseHelper;
import unnamed.DBManager;
import unnamed.SyncUtils;
import unnamed.SyncSuccessListener;
import unnamed.SyncErrorListener;
import unnamed.AppUtils;

public class DownloadUploadSyncService extends IntentService {

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}
	
	public DownloadUploadSyncService() {
		// IntentService uses this name for its worker thread.
		super("DownloadUploadSyncService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try{
			if(AppUtils.isOnline(this.getApplicationContext())){
				String serviceName = "";
				Bundle extras=intent.getExtras();				
				if(extras!=null){
					serviceName = extras.getString("serviceName");
				}
				// A name other than "download" or "upload", such as "sync", matches neither
				// branch, so nothing runs.
				if(serviceName!=null && !serviceName.equals("")){
					if(serviceName.equalsIgnoreCase("download")){
						downloadPendingSyncs();
					} else if(serviceName.equalsIgnoreCase("upload")){
						uploadPendingSyncs();
					}
				} else {
					uploadPendingSyncs();
					downloadPendingSyncs();
				}
			}			
		}catch(Exception e){
			AppUtils.logException(e, "onStartCommand", "DownloadUploadSyncService");
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		DatabaseHelper helper = DatabaseHelper.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private static void uploadPendingSyncs() {
		ArrayList<UploadSyncVo> uploadSyncArrayList = DBManager.getInstance().getAllUploadSyncs();
		// An empty list sends the event ("upload", "complete", "0") so listeners still learn the
		// upload pass ended.
		if(uploadSyncArrayList.size() > 0){
			SyncUtils.getInstance().startUploadSync(uploadSyncArrayList);
		} else {
			new DronaHQ().sendSyncEvent("upload", "complete", "0");
		}
	}
	
	private static void downloadPendingSyncs() {
		ArrayList<DownloadSyncVO> downloadSyncArrayList = DBManager.getInstance().getDueDownloadSyncs();
		// An empty list sends nothing and, unlike uploads, reports no completion event.
		if(downloadSyncArrayList.size() > 0){
			SyncUtils syncUtils = SyncUtils.getInstance();
			try {
				for (int i = 0; i < downloadSyncArrayList.size(); i++) {
					DownloadSyncVO vo = downloadSyncArrayList.get(i);
					// GET request for the remote url of each pending download
					Request request = new StringRequest(0, vo.getRemoteUrl(),
							new SyncSuccessListener(syncUtils, vo), new SyncErrorListener(syncUtils));
					// Allows two retries after the first attempt. Volley grows each retry's
					// timeout by timeout × 1.0, so the attempts use 120,000 ms, then 240,000 ms,
					// then 480,000 ms.
					request.setRetryPolicy(new DefaultRetryPolicy(120000, 2, 1.0F));
					// Uses the singleton set in ApplicationController.onCreate; the queue is
					// created lazily on the first add, and every request is tagged
					// "VolleyPatterns".
					ApplicationController.getInstance().addToRequestQueue(request);
				}
			} catch (Exception e) {
				// An exception ends the loop; requests queued before it stay queued.
				SyncUtils.logError(e, "startDownloadSync");
			}
		}
	}
}
