/*
 * Volley success callback that logs the response string and hands it to the ItemChangeListener's
 * onItemAdded.
 */
package unnamed;

import com.android.volley.Response;

public final class CategorySyncResponseListener implements Response.Listener {
	final CategorySyncRequester requester;
	final ItemChangeListener listener;

	public CategorySyncResponseListener(CategorySyncRequester categorysyncrequester,
			ItemChangeListener itemChangeListener) {
		requester = categorysyncrequester;
		listener = itemChangeListener;
	}

	public final void onResponse(Object response) {
		String responses = (String) response;
		AppUtils.logMessage("e", "Response volly:", responses);
		// Exceptions thrown by the listener are caught and dropped here, so they never reach
		// Volley.
		try {
			listener.onItemAdded(responses);
		} catch (Exception e) {
		}
	}

}
