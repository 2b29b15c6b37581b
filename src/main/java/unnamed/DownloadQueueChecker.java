package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks whether content is waiting in or being handled by the download queue
 */

public final class DownloadQueueChecker {

    public static boolean isQueued(String cid) {//contentId of content
        DownloaderQueueManager queueManager = DownloaderQueueManager.getInstance();
        UploadInfo info = new UploadInfo(cid, 0, "", null,null,null);
        List<UploadInfo> list = new ArrayList<>();
        list.addAll(queueManager.highPriorityList);
        list.addAll(queueManager.lowPriorityList);
        list.addAll(queueManager.currentList);
        // All three lists are merged and searched. The probe sets only cid, so a match depends on
        // how UploadInfo.equals compares.
        return list.contains(info);
    }
}
