/*
 * Volley error callback for a download sync request. It only logs the error and changes no file,
 * database row or sync time.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

public final class SyncErrorListener implements Response.ErrorListener {

    final SyncUtils syncUtils;

    public SyncErrorListener(SyncUtils syncUtils) {
        this.syncUtils = syncUtils;
    }

    @Override
    public final void onErrorResponse(
            final VolleyError error) {

        VolleyLog.e("Download Sync Error: %s", "Error: " + error.toString());
    }

}
