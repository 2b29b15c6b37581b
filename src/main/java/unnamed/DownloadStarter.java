package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.cysaro.dronalite.vo.DataVO;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.concurrent.CountDownLatch;

/**
 * Starts the download of a content's file (video, audio or PDF) through the download queue. The
 * file goes to dhq/Videos/&lt;cid&gt;.mp4, dhq/Audios/&lt;cid&gt;.mp3 or dhq/PDF/&lt;cid&gt;.pdf on the shared
 * storage (in &lt;files&gt; when it is not mounted), where the screens look for it. Progress is kept
 * in video_downloading_table and sent as "action_progress_update"; the FileDownloader task id and
 * path are stored so that a download can be paused, resumed or cleared by its cid.
 */
public final class DownloadStarter {

    private final Context context;

    /**
     * @param context the calling screen; when it is a FileDownloadListener it is told when the
     *                download starts and ends
     */
    public DownloadStarter(Context context) {
        this.context = context;
    }

    /**
     * Queues the download of url for cid. type picks the queue: 1 starts at once (up to four
     * together), 2 is high and 3 low priority, each starting when no other download runs. A cid
     * that is already queued or running, a finished download (100) and an empty url are left alone.
     */
    public final void start(Context ctx, String cid, int percentDone, String url, DataVO data, int type) {
        if (url == null || url.trim().length() == 0 || percentDone >= 100) {
            return;
        }
        DownloaderQueueManager queue = DownloaderQueueManager.getInstance();
        if (queue.downloadTasks.containsKey(cid) || Starter.isRunning(cid)) {
            return;
        }
        // A content that is not in the downloads yet (VideoPlayerScreen's Download) is saved to the
        // user's downloads on the server, as the content page saves it, and gets its row (not
        // started, running) and its item, so that its progress is kept and it is listed.
        if (!DBManager.getInstance().recordExists(cid, "video_downloading_table", "_videocid")) {
            new ProxyConnector(ctx).sendServerRequest(ctx, AppUtils.buildSaveToDbJson(ctx, cid, "KB"), "ContentDownload.aspx", false);
            DBManager.getInstance().saveVideoDownloadEntry(cid, "-1", "true", url);
            if (data != null) {
                DBManager.getInstance().saveData(data);
            }
        }
        FileDownloadListener listener = ctx instanceof FileDownloadListener ? (FileDownloadListener) ctx
                : (context instanceof FileDownloadListener ? (FileDownloadListener) context : null);
        UploadInfo info = new UploadInfo(cid, percentDone, url, listener, data, null);
        queue.downloadTasks.put(cid, new Starter(ctx.getApplicationContext(), info, percentDone));
        if (type == 1) {
            queue.currentList.add(info);
        } else if (type == 2) {
            queue.highPriorityList.add(info);
        } else {
            queue.lowPriorityList.add(info);
        }
        queue.startDownloads();
    }

    /**
     * Where a content's file is kept, by its type.
     */
    static String getTargetPath(Context ctx, String cid, DataVO data) {
        String type = data != null && data.getType() != null ? data.getType() : "";
        String base = ctx.getFilesDir() + "/dhq";
        // A content's file goes to the shared storage when it is mounted: the screens look there
        // first, and PdfEncryptTask encrypts a PDF there.
        String media = AppUtils.isExternalStorageWritable() ? AppConfig.externalStoragePath + "/dhq" : base;
        // An action-button package ("cat" + id, queued by AppUtils.queueDownload) is a zip.
        if (cid.startsWith("cat")) {
            return base + "/ZIPS/" + cid + ".zip";
        } else if (type.equalsIgnoreCase("audio")) {
            return media + "/Audios/" + cid + ".mp3";
        } else if (type.equalsIgnoreCase("pdf")) {
            return media + "/PDF/" + cid + ".pdf";
        }
        return media + "/Videos/" + cid + ".mp4";
    }

    /**
     * One queued download. The queue runs it, it transfers the file through FileDownloader and
     * then frees its queue slot.
     */
    public static final class Starter extends AsyncTask<String, Integer, Integer> {

        private static final java.util.Set<String> running =
                java.util.Collections.synchronizedSet(new java.util.HashSet<String>());

        private final Context context;
        private final UploadInfo info;
        private volatile int percent;

        Starter(Context context, UploadInfo info, int percentDone) {
            this.context = context;
            this.info = info;
            this.percent = Math.max(percentDone, 0);
        }

        static boolean isRunning(String cid) {
            return running.contains(cid);
        }

        @Override
        protected void onPreExecute() {
            running.add(info.cid);
            FileDownloadListener listener = info.listener.get();
            if (listener != null) {
                listener.onFileDownloadStarted();
            } else {
                AppUtils.sendLocalBroadcast("Start_Download", context, null);
            }
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                String path = getTargetPath(context, info.cid, info.data);
                File parent = new File(path).getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                final CountDownLatch finished = new CountDownLatch(1);
                FileDownloader.setup(context);
                BaseDownloadTask task = FileDownloader.getImpl().create(info.url.replace(" ", "%20"))
                        .setPath(path)
                        .setSyncCallback(true)
                        .setListener(new com.liulishuo.filedownloader.FileDownloadListener() {
                            @Override
                            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            }

                            @Override
                            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                if (totalBytes > 0) {
                                    int newPercent = (int) ((soFarBytes * 100L) / totalBytes);
                                    // 100 is stored only once the file is complete.
                                    if (newPercent != percent && newPercent < 100) {
                                        percent = newPercent;
                                        DBManager.updateVideoDownloadProgress(info.cid, String.valueOf(percent), "true");
                                        publishProgress(percent);
                                    }
                                }
                            }

                            @Override
                            protected void completed(BaseDownloadTask task) {
                                percent = 100;
                                // Finished: no longer running, so the screens offer to delete it.
                                DBManager.updateVideoDownloadProgress(info.cid, "100", "false");
                                // The screens that wait for a download close or open it on 100.
                                publishProgress(percent);
                                finished.countDown();
                            }

                            @Override
                            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                DBManager.updateVideoDownloadProgress(info.cid, String.valueOf(percent), "false");
                                finished.countDown();
                            }

                            @Override
                            protected void error(BaseDownloadTask task, Throwable e) {
                                DBManager.updateVideoDownloadProgress(info.cid, String.valueOf(percent), "false");
                                AppUtils.logMessage("e", "DownloadStarter", "download of " + info.cid + " failed: " + e);
                                finished.countDown();
                            }

                            @Override
                            protected void warn(BaseDownloadTask task) {
                                // The same file is already being downloaded by another task.
                                finished.countDown();
                            }
                        });
                int taskId = task.start();
                DBManager.saveDownloadTaskDetails(info.cid, taskId, path, info.url);
                finished.await();
            } catch (Exception e) {
                AppUtils.logException(e, "doInBackground", "DownloadStarter");
            }
            return percent;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            Bundle bundle = new Bundle();
            bundle.putInt("action_progress_update", values[0]);
            bundle.putString("downloadContentCid", info.cid);
            AppUtils.sendLocalBroadcast("action_progress_update", context, bundle);
            AppUtils.sendLocalBroadcast("Update_DownloadMAnager", context, null);
        }

        @Override
        protected void onPostExecute(Integer result) {
            running.remove(info.cid);
            DownloaderQueueManager.getInstance().onDownloadFinished();
            FileDownloadListener listener = info.listener.get();
            if (listener != null) {
                listener.onFileDownloadComplete(result, context, info.cid);
            } else {
                AppUtils.sendLocalBroadcast("Stop_Download", context, null);
            }
            AppUtils.sendLocalBroadcast("Update_DownloadMAnager", context, null);
        }
    }
}
