/*
 * Schedules download tasks kept in downloadTasks under each item's cid, taking items from three
 * lists in a fixed order. startDownloads first starts up to four tasks from currentList. It then
 * starts high-priority items, and after them low-priority ones, only while no task is active, so
 * these start one at a time. Each task must be put in downloadTasks under its item's cid before
 * the item is queued, because starting an item removes its task by that key. onDownloadFinished
 * frees a slot and runs the same scheduling again.
 */
package unnamed;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("rawtypes")
public final class DownloaderQueueManager {

    public final List<UploadInfo> highPriorityList = Collections.synchronizedList(new ArrayList<UploadInfo>());
    public final List<UploadInfo> lowPriorityList = Collections.synchronizedList(new ArrayList<UploadInfo>());
    public final List<UploadInfo> currentList = Collections.synchronizedList(new ArrayList<UploadInfo>());
    /**
     * Keyed by cid; each entry is removed at the moment its task is started.
     */
    public HashMap<String, DownloadStarter.Starter> downloadTasks = new HashMap<String, DownloadStarter.Starter>();
    /**
     * Counts tasks that have started and have not yet been reported finished; only startDownloads
     * and onDownloadFinished change it.
     */
    private int activeThreadCount = 0;
    private static DownloaderQueueManager instance = null;
    private DownloaderQueueManager() {

    }

    public static DownloaderQueueManager getInstance() {
        if (instance == null) {
            instance = new DownloaderQueueManager();
        }
        return instance;
    }

    public final void startDownloads() {
        // Example: with six items here and no active task, four are started (count 4) and two stay
        // queued; the two loops below then do nothing because the count is above zero.
        while (currentList.size() > 0 && activeThreadCount < 4) {
            UploadInfo obj = currentList.remove(0);
            DownloadStarter.Starter ds = downloadTasks.remove(obj.cid);
            ds.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            incrementThreadCount();
            AppUtils.logMessage("i", "DownloaderQueueManager", "startDownloading: "
                    + obj.cid + " download" + " started from current priority list with total thread count " + activeThreadCount);
        }
        // Runs only when no task is active; starting one item makes the count 1, which ends this
        // loop and also keeps the low-priority loop from starting anything.
        while (highPriorityList.size() > 0 && activeThreadCount <= 0) {
            UploadInfo obj = highPriorityList.remove(0);
            DownloadStarter.Starter ds = downloadTasks.remove(obj.cid);
            ds.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            incrementThreadCount();
            AppUtils.logMessage("i", "DownloaderQueueManager", "startDownloading: "
                    + obj.cid + " download" + " started from high priority list with total thread count " + activeThreadCount);
        }
        while (lowPriorityList.size() > 0 && activeThreadCount <= 0) {
            UploadInfo obj = lowPriorityList.remove(0);
            DownloadStarter.Starter ds = downloadTasks.remove(obj.cid);
            ds.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            incrementThreadCount();
            AppUtils.logMessage("i", "DownloaderQueueManager", "startDownloading: "
                    + obj.cid + " download" + " started from low priority list with total thread count " + activeThreadCount);
        }
    }


    public final void onDownloadFinished() {
        // Must be called once for each started task; the freed slot is refilled at once, using the
        // same list order.
        activeThreadCount--;
        startDownloads();
    }
    private void incrementThreadCount() {
        activeThreadCount++;
    }
}
