/*
 * Background service that starts zip downloads and receives their completion callbacks as a
 * FileDownloadListener. On each start command where the user is signed in and zip downloads are
 * enabled, it launches a ProxyConnector KnowledgeBaseTask in background-zip mode. setUpDownloader
 * creates the connector and registers DownloadReceiver locally for
 * "action_start_background_zip_download"; the receiver hands off to AppUtils.downloadForcedZips.
 * When a download reports 100, onFileDownloadComplete removes the matching in-progress record,
 * clears the download-zip flag on the matching category in the shared metadata and saves it.
 */
package com.cysaro.dronalite.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.cysaro.dronalite.vo.CategoryVO;

import unnamed.DatabaseHelper;
import unnamed.AppState;
import unnamed.DBManager;
import unnamed.FileDownloadListener;
import unnamed.FileUtils;
import unnamed.AppUtils;
import unnamed.ProxyConnector;

public class ZipDownloadService extends Service implements FileDownloadListener {

    /**
     * Set together with zipDownloader by setUpDownloader.
     */
    DownloadReceiver downloadReceiver;
    ProxyConnector zipDownloader;

    @Override
    public void onCreate() {
        super.onCreate();
        // When the app is not ready, zipDownloader and downloadReceiver stay null until a start
        // command finds the user signed in.
        if (FileUtils.isUserSignedIn(this)) {
            setUpDownloader();
        }
    }

    private void setUpDownloader() {
        // The result is unused; the call only makes sure the helper instance exists for this
        // context.
        DatabaseHelper.getInstance(this);
        zipDownloader = new ProxyConnector(this);
        downloadReceiver = new DownloadReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_start_background_zip_download");
        AppUtils.registerReceiver(this, intentFilter, downloadReceiver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Readiness and the zip-download setting are checked on every start command. Each
            // command that passes launches a new KnowledgeBaseTask in background-zip mode.
            if (FileUtils.isUserSignedIn(getApplicationContext())) {
                if (AppUtils.isZipDownloadEnabled(getApplicationContext())){
                    AppUtils.logMessage("e", "ZipDownloadService: ", "Started");
                    AppUtils.initDataManager();
                    // Covers a service created before sign-in, when onCreate skipped the setup.
                    if (zipDownloader == null) {
                        setUpDownloader();
                    }
                    zipDownloader.new KnowledgeBaseTask(this, true).execute();
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e, "onStartCommand", "ZipDownloadService");
        }
        // If the system kills the service, it is not restarted until another start command
        // arrives.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        AppUtils.logMessage("e", "ZipDownloadService", "onDestroy");
        // Undoes the local registration made in onCreate or onStartCommand.
        AppUtils.unregisterReceiver(this, downloadReceiver);
        super.onDestroy();
    }

    @Override
    public void onFileDownloadStarted() {

    }

    @Override
    public void onFileDownloadCancel() {

    }

    @Override
    public void onFileDownloadComplete(Integer progress, Context context, String cid) {
        // Partial progress values are ignored.
        if (progress == 100) {
            // Drops the first three characters. For example, a cid of "cat42" gives the category
            // id "42", and the downloading table is then searched for "cat42" again.
            String rcid = cid.substring(3);
            if (DBManager.getInstance().recordExists("cat" + rcid, "video_downloading_table", "_videocid")) {
                DBManager.getInstance().deleteRecordAndVideo("cat" + rcid, "video_downloading_table", "_videocid");
            }

            boolean isfolder = true;
            // Each top-level category with that id has its flag cleared, and the metadata is saved
            // once per match. Any match clears isfolder, which skips the nested search.
            for (int i = 0; i < AppState.getInstance().metaInfo.getActionarray().size(); i++) {
                if (AppState.getInstance().metaInfo.getActionarray().get(i).getCategoryId().equals(rcid)) {
                    isfolder = false;
                    AppState.getInstance().metaInfo.getActionarray().get(i).setDownloadZip(false);
                    DBManager.getInstance();
                    DBManager.saveMetaData(AppState.getInstance().metaInfo);
                }
            }

            // Not a top-level category: look inside folder categories
            if (isfolder) {
                // Searches one level down, in categories whose description is "folderview"
                // (ignoring case). The break stops at the first match inside each folder, but the
                // outer loop keeps scanning the other folders.
                for (int p = 0; p < AppState.getInstance().metaInfo.getActionarray().size(); p++) {
                    if (AppState.getInstance().metaInfo.getActionarray().get(p).getDescription().equalsIgnoreCase("folderview")) {
                        CategoryVO catfolderVO = AppState.getInstance().metaInfo.getActionarray().get(p);
                        for (int k = 0; k < catfolderVO.getActionarray().size(); k++) {
                            if (catfolderVO.getActionarray().get(k).getCategoryId().equals(rcid)) {
                                catfolderVO.getActionarray().get(k).setDownloadZip(false);
                                DBManager.getInstance();
                                DBManager.saveMetaData(AppState.getInstance().metaInfo);
                                break;
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Receives the local broadcast registered in setUpDownloader and passes this service on to
     * AppUtils.downloadForcedZips.
     */
    final class DownloadReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action_start_background_zip_download")) {
                AppUtils.downloadForcedZips(context, ZipDownloadService.this);
            }
        }
    }

}
