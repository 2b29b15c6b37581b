package unnamed;

public final class CategorySyncRequester$2 implements lk.a {

	final CategorySyncRequester requester;
	final ItemChangeListener	listener;

	public CategorySyncRequester$2(CategorySyncRequester categorysyncrequester,
			final ItemChangeListener listener) {
		requester = categorysyncrequester;
		this.listener = listener;
	}

	/**
	 * Logs the error text and reports it through onItemRemoved. Exceptions from the listener are
	 * not caught here.
	 */
	public final void a(lp error) {
		lq.b("e", "Download Sync Error", (new StringBuilder())
				.append("Error: ").append(error.toString()).toString());
		listener.onItemRemoved(error.toString());
	}

}
