/*
 * Handles a successful download sync response. The response text is saved as a JSON file named
 * after the file name in the local path, and an older .txt file with that name is removed. The
 * request's row in download_sync_table then gets the current time as last_sync_on.
 */
package unnamed;

import com.android.volley.Response;
import com.cysaro.dronalite.queueTasks.ApplicationController;
import com.cysaro.dronalite.vo.DownloadSyncVO;
import com.cysaro.mondelez.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.sqlcipher.database.SQLiteStatement;

public final class SyncSuccessListener implements Response.Listener {

    final SyncUtils syncUtils;

    final DownloadSyncVO downloadSyncVO;

    public SyncSuccessListener(SyncUtils syncUtils, final DownloadSyncVO downloadSyncVO) {

        this.syncUtils = syncUtils;
        this.downloadSyncVO = downloadSyncVO;
    }

    @Override
    public final void onResponse(final Object o) {
        // The cast assumes the request delivers a String; any other type throws ClassCastException
        // out of onResponse.
        String response = (String) o;

        AppUtils.logMessage("e","Response volly:", response);

        try {

            String remotePath = AppUtils.getFileNameFromUrl(downloadSyncVO.getLocalPath());
            // Removes a .txt file with the same base name, so only the .json copy remains.
            File datapath = new File(ApplicationController.getAppContext().getFilesDir() + "/dhq/Downloads" + remotePath + ".txt");
            if (datapath.exists()) {

                ApplicationController.deleteRecursively(datapath);
            }


            // If writing throws an IOException, control jumps to the final catch and the database
            // row is not updated.
            File mypath = AppUtils.getFileInAppFolder("/dhq/Downloads", ApplicationController.getAppContext(), remotePath + ".json");
            FileOutputStream fos = new FileOutputStream(mypath);
            AppUtils.logMessage("e", "File Path:", mypath.getPath());
            try {
                fos.write(response.getBytes());
            } finally {
                fos.close();
            }

            // Formatted with the app's standard date format resource; this text is what
            // last_sync_on receives.
            String timeStamp = new SimpleDateFormat(
                    ApplicationController.getAppContext().getResources().getString(
                            R.string.standard_date_format)).format(new Date());
            DBManager.getInstance();
            int requestId = downloadSyncVO.getRequestID();
            try {
                SQLiteStatement statement = EncryptedDatabase.getDatabase().compileStatement(
                        "UPDATE download_sync_table SET last_sync_on = '" + timeStamp
                                + "' WHERE request_id = " + requestId + ";");
                // The statement is closed in finally. A database failure is logged on its own and
                // leaves the saved file in place.
                try {
                    statement.execute();
                } finally {
                    statement.close();
                }
            } catch (Exception e) {
                DBManager.logException(e, "updateOfflineDownloadLastSync");
            }

        } catch (IOException e) {
            SyncUtils.logError(e, "startDownloadSync");
        }
    }

}
