package unnamed;

import android.os.Environment;

import java.util.Iterator;

/**
 * Class holding static application data in memory.
 */
public final class AppConfig {

	/**
	 * The userId of the currently logged-in user.
	 */
	private static String userId;

	/**
	 * The URL of the community service.
	 */
	public static String communityUrl = "https://community.example/interface/v3/community.aspx";

	public static String sessionId = "";

	/**
	 * The external storage path of the phone as string
	 */
	public static final String externalStoragePath = Environment.getExternalStorageDirectory().toString();

	/**
	 * Debug mode toggle for logging app events
	 */
	public static boolean debugMode = Flags.ENABLED;

	/**
	 * App Online status
	 */
	public static boolean isOnline = false;

	/**
	 * Flag indicating pending server update
	 */
	public static boolean hasPendingUpdate = false;

	/**
	 * Flag indicating user logged in status
	 */
	public static boolean isLoggedIn = false;

	/**
	 * Flag indicating app sync status
	 */
	public static boolean isSyncing = false;

	/**
	 * Flag indicating app refresh status
	 */
	public static boolean isRefreshing = false;

	/**
	 * Flag indicating content upload status
	 */
	public static boolean isUploading = false;

	/**
	 * The free email domains
	 */
	public static final String[] freeEmailDomains = {"gmail", "yahoo", "rediffmail", "hotmail", "outlook", "ymail"};
	public static int typeFirst = 1 , typeSecond = 2;
	public static boolean pendingRefresh = false;

	public static String getUserId() {
		return userId;
	}

	/**
	 * A null uid only clears the id. Otherwise, queued items whose cid equals uid move to
	 * currentList, high-priority items first, each list keeping its order.
	 */
	public static void setUserId(final String uid) {
		userId = uid;

		/* move the items of the high priority and low priority lists whose cid matches uid to the current list */
		if (uid != null) {
			final DownloaderQueueManager dqm = DownloaderQueueManager.getInstance();
			final String cid = uid;
			// Each priority list is locked before currentList. Other code that locks both must use
			// the same order, or the two can deadlock.
			synchronized (dqm.highPriorityList) {
				synchronized (dqm.currentList) {
					final Iterator<UploadInfo> iterator = dqm.highPriorityList.iterator();
					// Removal goes through the iterator, so the list can change during the walk
					// without a ConcurrentModificationException.
					while (iterator.hasNext()) {
						UploadInfo ui = iterator.next();
						if (ui.cid.equals(cid)) {
							dqm.currentList.add(ui);
							iterator.remove();
						}
					}
				}
			}
			synchronized (dqm.lowPriorityList) {
				synchronized (dqm.currentList) {
					final Iterator<UploadInfo> iterator = dqm.lowPriorityList.iterator();
					while (iterator.hasNext()) {
						UploadInfo ui = iterator.next();
						if (ui.cid.equals(cid)) {
							dqm.currentList.add(ui);
							iterator.remove();
						}
					}
				}
			}
			// Runs even when nothing was moved.
			dqm.startDownloads();
		}
	}
}
