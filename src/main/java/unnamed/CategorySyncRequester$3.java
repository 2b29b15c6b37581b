package unnamed;

import java.util.HashMap;
import java.util.Map;

public final class CategorySyncRequester$3 extends mc {

	final CategorySyncRequester	requester;
	final String				user;
	final String				authorization;
	
	public CategorySyncRequester$3(CategorySyncRequester categorysyncrequester,
			String url, lk.b listener,
			lk.a errorListener, String user, String authorization) {
		super(1, url, listener, errorListener);
		requester = categorysyncrequester;
		this.user = user;
		this.authorization = authorization;
	}

	/**
	 * Returns a new map each call that holds only the user value given to the constructor.
	 */
	protected final Map<String, String> d() throws kw {
		Map<String, String> params = new HashMap<String, String>();
		params.put("user", user);
		return params;
	}

	/**
	 * Returns a new map that holds only the Authorization entry; a null value is stored as is.
	 */
	public final Map<String, String> b() throws kw {
		Map<String, String> params = new HashMap<String, String>();
		params.put("Authorization", authorization);
		return params;
	}

}
