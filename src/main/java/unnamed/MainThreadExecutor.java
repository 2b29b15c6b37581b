package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * This executor executes task in main thread.
 */
public final class MainThreadExecutor implements Executor {

    /**
     * The main handler.
     */
    private final Handler mainHandler;

    /**
     * Constructor.
     */
    public MainThreadExecutor() {
        // Bound to the main looper, so it can be built on any thread.
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * {@inheritDoc}
     *
     * Execute on main thread.
     */
    @Override
    public void execute(final Runnable runnable) {
        // Returns at once. The runnable runs later on the main thread, even when called from it.
        this.mainHandler.post(runnable);
    }
}
