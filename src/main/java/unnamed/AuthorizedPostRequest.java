/*
 * Builds a Volley string request sent as an HTTP POST. Its form body carries a single user
 * parameter, its only header is the given Authorization value, and responses and errors go to the
 * listeners passed in.
 */
package unnamed;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class AuthorizedPostRequest extends StringRequest {

	final CategorySyncRequester	requester;
	final String				user;
	final String				authorization;
	
	public AuthorizedPostRequest(CategorySyncRequester categorysyncrequester,
			String url, Response.Listener listener,
			Response.ErrorListener errorListener, String user, String authorization) {
		// Method code 1 is Volley's POST, so the map from getParams below is encoded as the
		// request body.
		super(1, url, listener, errorListener);
		requester = categorysyncrequester;
		this.user = user;
		this.authorization = authorization;
	}

	protected final Map<String, String> getParams() throws AuthFailureError {
		Map<String, String> params = new HashMap<String, String>();
		params.put("user", user);
		return params;
	}

	public final Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> params = new HashMap<String, String>();
		params.put("Authorization", authorization);
		return params;
	}

}
