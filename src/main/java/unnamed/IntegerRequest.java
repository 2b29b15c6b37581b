/*
 * Volley request whose result is only the HTTP status code of the reply, e.g. 200, with the body
 * ignored and cache headers parsed as usual; deliverResponse hands that code to the listener given
 * to the constructor.
 */
package unnamed;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

public class IntegerRequest extends Request<Integer> {

	private final Response.Listener<Integer> listener;


	@Override
	protected final void deliverResponse(Integer response) {
		listener.onResponse((Integer)response);
	}


	public IntegerRequest(int method, String url, Response.Listener<Integer> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.listener = listener;
	}


	@Override
	protected final Response<Integer> parseNetworkResponse(NetworkResponse response) {
		return Response.success(Integer.valueOf(response.statusCode), HttpHeaderParser.parseCacheHeaders(response));
	}

}
