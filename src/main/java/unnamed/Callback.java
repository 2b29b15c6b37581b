package unnamed;

/**
 * Retry handler for a failed operation, such as a download that should be started again.
 */
public interface Callback {
    void onRetry();
}
