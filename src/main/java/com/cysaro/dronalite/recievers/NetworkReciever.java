/*
 * On a connectivity broadcast, checks whether a network is connected or connecting. If so, it
 * resumes downloads and uploads using the stored cellular-download setting, then starts
 * DownloadUploadSyncService to process pending syncs. Exceptions are logged.
 */
package com.cysaro.dronalite.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cysaro.dronalite.services.DownloadUploadSyncService;

import unnamed.AppUtils;

public class NetworkReciever extends BroadcastReceiver {
	
	private boolean syncOnWifi;
	private SharedPreferences preferences;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try{
			// Broadcasts that carry no extras are ignored.
			if(intent.getExtras()!=null) {
				ConnectivityManager conn_manager=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
				 NetworkInfo active_network=conn_manager.getActiveNetworkInfo();
				 preferences = context.getSharedPreferences("download_on_cellular_info_pref", Context.MODE_PRIVATE);
				 // The result of isDownloadOnCellular is passed unchanged as the second argument
				 // to resumeDownloadsAndUploads.
				 syncOnWifi = AppUtils.isDownloadOnCellular(preferences);
				 // getActiveNetworkInfo returns null when there is no default network, so nothing
				 // is resumed or started.
				 if(active_network!=null && active_network.isConnectedOrConnecting()){
					 AppUtils.resumeDownloadsAndUploads(context, syncOnWifi);
					 Intent serviceIntent = new Intent();
					 serviceIntent.setClass(context, DownloadUploadSyncService.class);
					 context.startService(serviceIntent);
				 }else{
					 intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE);
				 }
			}
		}catch(Exception e){
			AppUtils.logException(e, "", "");
		}
	}
}
