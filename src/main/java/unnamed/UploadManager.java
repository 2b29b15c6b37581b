/*
 * Queues file uploads by content id and runs each as a background task that sends the file in 1 MB
 * chunks and resumes from the byte count saved in DBManager. Queue state lives in AppState's
 * sessionManager: startUpload and enqueue put an UploadTask into pendingEntries, and startNextTask
 * moves the first pending task into activeEntries and executes it while fewer than two are active.
 * A task saves progress at each percent change and, at 100 percent, posts the file's JSON record
 * to UGC.aspx. onUploadResult then notifies the user, updates the database, frees the active slot
 * and starts the next pending task when online, while update lets an Observable pause, stop or
 * cancel a task between chunks.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.cysaro.dronalite.vo.UploadedVO;
import com.cysaro.dronalite.queueTasks.ApplicationController;
import com.cysaro.mondelez.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONException;
import org.json.JSONObject;

public final class UploadManager {

    Context context;
    /**
     * Last task started by startNextTask; onUploadResult clears it.
     */
    AsyncTask<String, Integer, String> task;

    public UploadManager(Context context)
    {

        this.context = context;

    }

    public final void startUpload(String fileCid, int progress, String fileUrl, UploadedVO upload)
    {
        // A cid whose active task is RUNNING is ignored; one whose task is in any other state is
        // removed and queued again.
        if(!AppState.getInstance().sessionManager.activeEntries.containsKey(fileCid)) {
            enqueue(fileCid, progress, fileUrl, upload);
        }
        else {
            if(!AppState.getInstance().sessionManager.activeEntries.get(fileCid).getStatus().equals(AsyncTask.Status.RUNNING)) {
                AppState.getInstance().sessionManager.activeEntries.remove(fileCid);
                enqueue(fileCid, progress, fileUrl, upload);
            }
        }
    }

    private void enqueue(final String cid, int progress, String url , UploadedVO upload) {

        // Only uploads below 100 percent are queued; 100 or more is ignored.
        if(progress < 100) {
            UploadInfo info = new UploadInfo(cid, progress, url, null, null,upload);
            try{
                AppState.getInstance().sessionManager.pendingEntries.put(cid, new UploadTask(info));
            }
            catch(Error e)
            {
                AppUtils.logException(null, "","");
            }

            // A new task starts at once only when nothing is active; otherwise it waits until a
            // finishing task calls startNextTask.
            if(AppState.getInstance().sessionManager.activeEntries.size()<=0){
                startNextTask();
            }
        }
    }


    /**
     * Synchronized on this manager because it is called from different threads: from enqueue on
     * the caller's thread and from onUploadResult on a task's thread.
     */
    final synchronized void startNextTask() {

        if(AppState.getInstance().sessionManager.activeEntries.size()<2) {
            synchronized(AppState.getInstance().sessionManager.pendingEntries) {
                // Only the first pending entry is considered
                Iterator<String> iterator = AppState.getInstance().sessionManager.pendingEntries.keySet().iterator();
                if(iterator.hasNext()) {
                    String temp = iterator.next();
                    // If the first pending cid is not marked as uploading in the database, it
                    // stays pending and no task starts on this call.
                    if(DBManager.getInstance().isFileUploading(temp)) {
                        UploadTask manager = AppState.getInstance().sessionManager.pendingEntries.remove(temp);
                        // execute returns the task itself, so the cast back to UploadTask below
                        // holds.
                        task = manager.execute("");
                        AppState.getInstance().sessionManager.activeEntries.put(temp, ((UploadTask)task));
                    }
                }
            }
        }
    }

    /**
     * Background upload of one UploadInfo; its cancel flags are written by update on the notifying
     * thread and read by the read loop in uploadFile.
     */
    public final class UploadTask extends AsyncTask implements Observer
    {

        private UploadInfo info;
        private ProxyConnector uploader;
        /**
         * Stays -1 until the first accepted chunk; onUploadResult deletes the uploading record
         * while it is still -1.
         */
        public int percent = -1;
        private int bytesRead = 0;
        private boolean paused;
        volatile boolean cancelled;
        private volatile boolean stopped;

        public UploadTask(UploadInfo info) {
            this.info = info;
            uploader = new ProxyConnector(context);
        }

        @Override
        protected final void onPreExecute(){
            super.onPreExecute();
            // The listener is weakly held and may be null, so it is checked before use.
            if(info.listener.get() != null)
                info.listener.get().onFileDownloadStarted();
            AppUtils.sendLocalBroadcast("Update_UploadMAnager",context,null);

        }

        @Override
        protected final Object doInBackground(Object[] params) {
            return doWork();
        }

        @Override
        protected final void onProgressUpdate(Object[] values) {
            // Each percent change published by uploadFile triggers this broadcast on the main
            // thread.
            Integer[] percentages = (Integer[]) values;
            AppUtils.sendLocalBroadcast("Update_UploadMAnager",context, null);
            super.onProgressUpdate(percentages);
        }

        @Override
        protected final void onPostExecute(Object result) {

            // Completion work is done by onUploadResult on the worker thread, so nothing more
            // happens here.
            super.onPostExecute((String)result);
        }


        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        protected final void onCancelled(Object result) {
            // doWork returns null on every path, so path is null here.
            String path = (String)result;
            super.onCancelled(path);
            info.listener.get().onFileDownloadCancel();
            onUploadResult(path);
        }
        @Override
        protected final void onCancelled() {
            super.onCancelled();
            info.listener.get().onFileDownloadCancel();
            onUploadResult("");
        }
        /**
         * Runs at the end of uploadFile on the worker thread, and also from the cancel callbacks.
         * Only a percent of 100 counts as finished. Below that, the
         * progress is saved so the upload can resume.
         */
        private void onUploadResult(String result) {
            // A full upload: the uploading record is removed and the server's reply decides the
            // notification.
            if(percent == 100) {
                percent = 100;
                DBManager.getInstance().deleteRecordAndVideo(info.cid,"file_uploading_table","_cid");
                boolean flag = false;
                // A null result, as after a profile image upload, skips parsing, so no
                // notification is shown and no draft is saved.
                if(result!=null)
                {

                    try {
                        JSONObject jsonObj = new JSONObject(result);
                        // A cid in the reply marks the content as accepted; it is kept on the
                        // UploadedVO and the draft is later saved as sent.
                        if(jsonObj.has("cid")){
                            info.upload.setContentcid(jsonObj.getString("cid"));
                            flag = true;

                            AppUtils.handleNotification(context, context.getResources().getString(R.string.systemmessage),
                                    context.getResources().getString(R.string.file_sent_succesfully), 11, 0, false, "");

                        }
                        else if(jsonObj.has("resp"))
                        {
                            String response = jsonObj.optString("resp");
                            // The resp code picks the message, e.g. "2" shows no_right_ugc; an
                            // unlisted code such as "8" shows unknown_error with the code
                            // appended.
                            if(response.equalsIgnoreCase("0")){
                                AppUtils.handleNotification(context, context.getResources().getString(R.string.systemmessage),
                                        context.getResources().getString(R.string.server_exception), 11, 0, false, "");
                            }else  if(response.equalsIgnoreCase("2")){
                                AppUtils.handleNotification(context, context.getResources().getString(R.string.systemmessage),
                                        context.getResources().getString(R.string.no_right_ugc), 11, 0, false, "");
                            }else  if(response.equalsIgnoreCase("3")){
                                AppUtils.handleNotification(context, context.getResources().getString(R.string.systemmessage),
                                        context.getResources().getString(R.string.ugc_title_exists), 11, 0, false, "");
                            }else  if(response.equalsIgnoreCase("4")){
                                AppUtils.handleNotification(context, context.getResources().getString(R.string.systemmessage),
                                        context.getResources().getString(R.string.file_extension_unsupported), 11, 0, false, "");
                            }else  if(response.equalsIgnoreCase("5")){
                                AppUtils.handleNotification(context, context.getResources().getString(R.string.systemmessage),
                                        context.getResources().getString(R.string.contenttype_unsupported), 11, 0, false, "");
                            }else  if(response.equalsIgnoreCase("6")){
                                AppUtils.handleNotification(context, context.getResources().getString(R.string.systemmessage),
                                        context.getResources().getString(R.string.conversion_failed), 11, 0, false, "");
                            }else  if(response.equalsIgnoreCase("7")){
                                AppUtils.handleNotification(context, context.getResources().getString(R.string.systemmessage),
                                        context.getResources().getString(R.string.ugc_upload_failed), 11, 0, false, "");
                            }else  if(response.equalsIgnoreCase("9")){
                                AppUtils.handleNotification(context, context.getResources().getString(R.string.systemmessage),
                                        context.getResources().getString(R.string.ugc_push_licence_expired), 11, 0, false, "");
                            }else{
                                AppUtils.handleNotification(context, context.getResources().getString(R.string.systemmessage),
                                        context.getResources().getString(R.string.unknown_error)+response, 11, 0, false, "");
                            }

                        }



                    } catch (JSONException e) {
                        // Non-JSON replies land here, such as the "offline" uploadFile sets when
                        // there is no connection; the words below are matched ignoring case, and
                        // any other text shows server_exception.
                        AppUtils.sendFailedResponse(info.upload.getJsonObject(),"UGC.aspx", context);
                        if(result.equalsIgnoreCase("timedout")){
                            AppUtils.handleNotification(context, context.getResources().getString(R.string.systemmessage),
                                    context.getResources().getString(R.string.connection_timeout_exception), 11, 0, false, "");
                        }
                        else if(result.equalsIgnoreCase("wrongsettings")){
                            AppUtils.handleNotification(context,
                                    context.getResources().getString(R.string.server_connection_error),
                                    context.getResources().getString(R.string.wrongproxysettings), 16,  0, false, "");
                        }
                        else if(result.equalsIgnoreCase("offline")){
                            AppUtils.handleNotification(context, context.getResources().getString(R.string.systemmessage), context.getResources().getString(R.string.no_connectivity), 11, 0, false, "");
                        }
                        else if(result.equalsIgnoreCase("filedeleted")){
                            AppUtils.handleNotification(context, context.getResources().getString(R.string.systemmessage),
                                    context.getResources().getString(R.string.content_deleted_by_user), 11, 0, false, "");
                        }
                        else{
                            AppUtils.handleNotification(context, context.getResources().getString(R.string.systemmessage),
                                    context.getResources().getString(R.string.server_exception), 11, 0, false, "");
                        }
                        AppUtils.logException(e, "", "");

                    }
                }

                if(flag)
                    DBManager.getInstance().saveSentDraft(info.upload, "sent");
            } else {
                // Below 100 percent the progress is kept for a resume; a pause saves it as not
                // uploading, anything else as still uploading.
                if(paused){
                    info.upload.setPercentage(percent);
                    info.upload.setUploading(false);
                    DBManager.getInstance().saveFileUploading(info.upload);
                } else {
                    info.upload.setPercentage(percent);
                    info.upload.setUploading(true);
                    DBManager.getInstance().saveFileUploading(info.upload);
                }
            }
            // Runs after the branches above, so an upload that never finished a chunk, or one
            // stopped through update, loses its record even though it was just saved; e.g. a stop
            // at 40 percent saves 40 and then deletes the record.
            if(percent==-1 || stopped){
                DBManager.getInstance().deleteRecordAndVideo(info.cid,"file_uploading_table","_cid");
            }
            // Freeing the active slot before startNextTask lets the next pending task pass the
            // under-two check.
            task = null;
            AppState.getInstance().sessionManager.activeEntries.remove(info.cid);
            if(info.listener.get() != null){
                info.listener.get().onFileDownloadComplete(percent, context, info.cid);
            } else {
                AppUtils.sendLocalBroadcast("Stop_Download", context, null);
            }
            AppUtils.sendLocalBroadcast("Update_UploadMAnager",context, null);
            // When offline, pending tasks wait until something else calls startNextTask.
            if(AppUtils.isOnline(context))
                startNextTask();

        }

        /**
         * Returns null on every path; results reach the app through onUploadResult instead.
         */
        private String doWork() {

            try
            {

                uploadFile(info);

            }
            catch(Exception e)
            {
                AppUtils.writeLog(298, "URL "+ info.url+" Error:" + e.toString(), AppState.getInstance().getDeviceId(context), context,e);
                AppUtils.logException(e, "","");
            }
            catch(OutOfMemoryError e)
            {
                // After an OutOfMemoryError the result is still processed with a null reply, so
                // the task leaves activeEntries and its progress is saved.
                onUploadResult(null);

            }

            return null;
        }

        private String uploadFile(UploadInfo downInfo) {

            String downloadurl = downInfo.url;
            // Only spaces are encoded: "my file" becomes "my%20file"; other characters pass as
            // they are.
            downloadurl = downloadurl.replace(" ", "%20");

            InputStream is = null;
            String filePath = null;
            String fileextn = null;
            String did = AppState.getInstance().getDeviceId(context);
            String retstring = null;
            try
            {
                UploadedVO file = null;
                String fileName = null;
                if(info.upload != null)file = downInfo.upload;
                if(downInfo.cid != null)
                {
                    filePath = file.getFilePath();
                    // The text after the last dot is sent as the extension, e.g. "/x/clip.mp4"
                    // gives "mp4"; a path with no dot gives the whole path, since lastIndexOf
                    // returns -1. This needs info.upload set whenever cid is non-null.
                    fileName = filePath.substring(filePath.lastIndexOf(".")+1, filePath.length());
                    fileextn = fileName;
                }
                File mediaStore = null;
                // If storage is not writable, mediaStore stays null, the stream below throws, and
                // the catch logs it before onUploadResult runs with a null reply.
                if(AppUtils.isExternalStorageWritable() && file!=null && filePath!=null)
                {

                    mediaStore = new File(filePath);
                    if(!mediaStore.exists()){
                        // Returns before onUploadResult is called; the finally block still runs
                        // with no stream open.
                        return "filedeleted";
                    }



                }
                is = new FileInputStream(mediaStore);
                int totallength = 0;
                int allbytes = 0;
                // Bytes sent by an earlier run; chunks whose running total does not exceed this
                // are read but not sent. E.g. with 2 MB saved, the first two 1 MB chunks (totals 1
                // MB and 2 MB) are skipped and sending resumes with the third.
                int progress = (int) file.getBytes();

                // The file is read and sent in parts of up to 1 MB; the percentage is of its whole
                // length.
                totallength = (int)new FileBody(mediaStore).getContentLength();

                byte[] data = new byte[1024 * 1024];

                // The cancel flag is checked after each read, so a pause or stop takes effect
                // between chunks and the chunk just read is not sent.
                while ((bytesRead = is.read(data, 0, data.length)) != -1 && !cancelled){
                    allbytes += bytesRead;
                    if(progress < allbytes){

                        // A short last chunk is trimmed to bytesRead so no leftover buffer bytes
                        // are sent.
                        String uploadResponse = AppUtils.uploadBytesToServer(downloadurl, context, bytesRead == data.length ? data : Arrays.copyOf(data, bytesRead), fileextn);

                        try {
                            JSONObject jsonObj = new JSONObject(uploadResponse);
                            // A JSON reply with success is handled as a profile image upload: the
                            // new image url is saved, the cached image file is deleted, and a
                            // success of "1" ends the task at 100 percent without the UGC.aspx
                            // step.
                            if(jsonObj.has("success")){
                                String result = jsonObj.optString("success");
                                String image_url = jsonObj.optString("profile_image_url");
                                AppState.getInstance().metaInfo.getUserVO().setUser_profile_image(image_url);
                                DBManager.getInstance().updateMetaData(AppState.getInstance().metaInfo);
                                File dir = new File(String.valueOf(context.getFilesDir())
                                        +"/dhq/Images/"
                                        +DBManager.getInstance().getUserId(AppState.getInstance().getDeviceId(context))
                                        +AppState.getInstance().metaInfo.getUserVO().getName()+".png");
                                ApplicationController.deleteRecursively(dir);
                                if(result.equals("1")){
                                    percent = 100;
                                    AppUtils.sendLocalBroadcast("action_download_profile_image",context,null);
                                    onUploadResult(null);
                                    return null;
                                }

                            }

                        }catch (Exception e){
                            AppUtils.logMessage("d", "HERE I GOT EXCEPTION", e.toString());
                            // The plain "1" that lets a file upload go on is not JSON and no failure.
                            if(!uploadResponse.equalsIgnoreCase("1"))
                            AppUtils.handleNotification(context,
                                    context.getResources().getString(R.string.systemmessage),
                                    context.getResources().getString(R.string.failed_to_upload_profile_image), 11, 0, false, "");
                        }
                        // Any reply other than "1", a JSON one included, stops sending; the
                        // percent stays below 100, so onUploadResult saves the progress for a
                        // later resume.
                        if(!uploadResponse.equalsIgnoreCase("1")) {
                            break;
                        } else {
                            progress = allbytes;
                            int newpercent = percent;
                            // E.g. for a 4 MB file, 3 MB sent gives 75; for a 3.5 MB file, 3 MB
                            // gives 85 after truncation, and only the last chunk reaches 100.
                            percent = (int)(((float)progress * 100.0) / (float)totallength);
                            // The database and the progress broadcast are updated only when the
                            // whole-number percent changes.
                            if(newpercent != percent)
                            {
                                file.setUploading(true);
                                file.setBytes(progress);
                                file.setPercentage(percent);
                                DBManager.getInstance().saveFileUploading(file);

                                publishProgress(new Integer[]{percent});

                            }
                        }
                    }
                }

                // Only a complete file posts its JSON record; the reply, or "offline" when there
                // is no connection, goes to onUploadResult.
                if(percent == 100)
                {
                    if(AppUtils.isOnline(context)) {
                        retstring = uploader.sendRequest(file.getJsonObject(), "UGC.aspx");
                    }
                    else{
                        retstring = "offline";
                    }
                }

            }
            catch (Exception e)
            {
                AppUtils.writeLog(350, "URL "+ downloadurl+" Error:" + e.toString(),  did, context,e);
                AppUtils.logException(e, "","");
            }
            finally
            {
                if(is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        AppUtils.logException(e, "","");
                    }
                }
            }
            // Runs after success, a break or a caught exception, with retstring null unless the
            // UGC.aspx step ran.
            onUploadResult(retstring);

            return null;
        }

        @Override
        public final void update(Observable observable, Object data) {
            // data must be "paused", "stop" or a Boolean, since any other string fails the cast.
            // Each case sets cancelled so the read loop ends; "stop" also sets stopped, so
            // onUploadResult deletes the record, while "paused" leaves it saved as not uploading.
            if(data.equals("paused")){
                paused = true;
                cancelled = true;
            } else if(data.equals("stop")){
                paused = true;
                stopped = true;
                cancelled = true;
            } else if((Boolean)data){
                cancelled = true;
            }
        }
    }

}
