/*
 * POST string request (Volley method 1) that reports LOW priority, so Volley's queue takes
 * requests of higher priority first.
 */
package unnamed;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

public class PriorityStringRequest extends StringRequest {
    private Request.Priority priority = Request.Priority.LOW;

    public PriorityStringRequest(String url,
            Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        super(1, url, listener, errorListener);
    }

    @Override
    public final Request.Priority getPriority() {
        return priority;
    }
}
