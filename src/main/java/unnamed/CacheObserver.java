/*
 * Observer that, when notified with Boolean true, flags every task in activeEntries as cancelled.
 * False leaves them alone, and pendingEntries is never touched here.
 */
package unnamed;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public final class CacheObserver implements Observer {

	public HashMap<String, UploadManager.UploadTask>	activeEntries	= new HashMap<String, UploadManager.UploadTask>();
	public HashMap<String, UploadManager.UploadTask>	pendingEntries	= new HashMap<String, UploadManager.UploadTask>();

	public final void update(Observable observable, Object data) {
		// The notification data must be a Boolean: any other type throws ClassCastException and
		// null throws NullPointerException.
		if (((Boolean) data).booleanValue()) {
			Iterator<Map.Entry<String, UploadManager.UploadTask>> entries = activeEntries.entrySet().iterator();
			do {
				if (!entries.hasNext())
					break;
				Map.Entry<String, UploadManager.UploadTask> entry = entries.next();
				entry.getValue().cancelled = true;
			} while (true);
		}
	}
}
