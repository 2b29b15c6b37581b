package unnamed;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Hands the results of a plugin's POST request to its ItemChangeListener: a response goes to
 * onItemAdded, an error to onItemRemoved. The listener bodies are CategorySyncResponseListener
 * and CategorySyncErrorListener, the request is AuthorizedPostRequest.
 */
public final class CategorySyncRequester {

    public CategorySyncRequester() {
    }

    public final void onResponse(String response, ItemChangeListener listener) {
        new CategorySyncResponseListener(this, listener).onResponse(response);
    }

    public final void onRequestError(VolleyError error, ItemChangeListener listener) {
        new CategorySyncErrorListener(this, listener).onErrorResponse(error);
    }

    /**
     * POST to url whose form field "user" carries the JSON body and whose Authorization header is
     * the given value.
     */
    public static class CustomStringRequest extends AuthorizedPostRequest {
        public CustomStringRequest(String url, Response.Listener<String> listener,
                Response.ErrorListener errorListener, String user, String authorization) {
            super(new CategorySyncRequester(), url, listener, errorListener, user, authorization);
        }
    }
}
