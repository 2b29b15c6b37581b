package unnamed;

public class IntegerRequest extends li {

	private final lk.b<Integer> listener;


	/**
	 * Casts the response to Integer for the listener given at construction.
	 */
	@Override
	protected final void a(Object response) {
		listener.a((Integer)response);
	}


	public IntegerRequest(int method, String url, lk.b<Integer> listener, lk.a errorListener) {
		super(method, url, errorListener);
		this.listener = listener;
	}


	@Override
	protected final lk<Integer> a(lf response) {
		return lk.a(Integer.valueOf(response.a), lv.a(response));
	}

}
