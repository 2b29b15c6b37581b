package unnamed;

/**
 * Only logs the error. Nothing is retried and no stored state changes.
 */
public final class SyncErrorListener implements lk.a {

    final SyncUtils syncUtils;

    public SyncErrorListener(SyncUtils syncUtils) {
        this.syncUtils = syncUtils;
    }

    @Override
    public final void a(
            final lp error) {

        lq.b("e", "Download Sync Error","Error: " + error.toString());
    }

}
