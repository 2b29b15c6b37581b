package unnamed;

public final class CategorySyncRequester$1 implements lk.b {
	final CategorySyncRequester requester;
	final ItemChangeListener listener;

	public CategorySyncRequester$1(CategorySyncRequester categorysyncrequester,
			ItemChangeListener itemChangeListener) {
		requester = categorysyncrequester;
		listener = itemChangeListener;
	}

	/**
	 * Casts the response to String and passes it to onItemAdded; exceptions thrown by the listener
	 * are swallowed.
	 */
	public final void a(Object response) {
		String responses = (String) response;
		AppUtils.logMessage("e", "Response volly:", responses);
		try {
			listener.onItemAdded(responses);
		} catch (Exception e) {
		}
	}

}
