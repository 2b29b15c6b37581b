package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * This class defines the thread pools of the app. For non UI work,
 * use getInstance().primaryPool.
 */
public class ThreadPools {

    /**
     * The number of available processors.
     */
    public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    /**
     * Singleton instance.
     */
    private static ThreadPools instance;

    /**
     * The main thread executor.
     */
    private final Executor mainThreadExecutor;

    /**
     * The primary pool used for all background tasks.
     */
    public final ThreadPoolExecutor primaryPool;

    /**
     * The secondary pool used for all background tasks.
     */
    private final ThreadPoolExecutor secondaryPool;

    /**
     * Return an instance of threadpools.
     *
     * @return the shared instance
     */
    public static ThreadPools getInstance() {
        // Creates the shared instance on first call and returns the same one afterwards.
        if (instance == null) {
            synchronized (ThreadPools.class) {
                if (instance == null) {
                    instance = new ThreadPools();
                }
            }
        }
        return instance;
    }

    /**
     * Private constructor.
     */
    private ThreadPools() {
        /**
         * Thread factory shared by both pools.
         */
        final ThreadFactory backgroundPriorityThreadFactory = new PriorityThreadFactory();

        /**
         * Both pools use 2*CPU_COUNT core and maximum threads.
         */
        this.primaryPool = new ThreadPoolExecutor(CPU_COUNT * 2, CPU_COUNT * 2, 60,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), backgroundPriorityThreadFactory);

        // Same sizing as primaryPool. With an unbounded queue, extra tasks wait instead of adding
        // threads, so each pool stays at 2 × CPU_COUNT threads (8 on 4 processors). The 60-second
        // keep-alive affects no thread.
        this.secondaryPool = new ThreadPoolExecutor(CPU_COUNT * 2, CPU_COUNT * 2, 60,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), backgroundPriorityThreadFactory);

        /**
         * This is the main thread executor used to handle UI components
         */
        this.mainThreadExecutor = new MainThreadExecutor();
    }

}
