/*
 * Volley error callback for category sync: logs the error text and passes the same text to the
 * ItemChangeListener's onItemRemoved.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

public final class CategorySyncErrorListener implements Response.ErrorListener {

	final CategorySyncRequester requester;
	final ItemChangeListener	listener;

	public CategorySyncErrorListener(CategorySyncRequester categorysyncrequester,
			final ItemChangeListener listener) {
		requester = categorysyncrequester;
		this.listener = listener;
	}

	public final void onErrorResponse(VolleyError error) {
		VolleyLog.e("Download Sync Error: %s", (new StringBuilder())
				.append("Error: ").append(error.toString()).toString());
		// The listener gets the error's toString(), not the VolleyError itself.
		listener.onItemRemoved(error.toString());
	}

}
