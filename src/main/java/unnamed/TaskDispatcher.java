/*
 * Holds two pieces of state: a fixed eight-thread executor and a map from keys to object lists.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class TaskDispatcher {

    /**
     * Core and maximum sizes are both 8 and the queue is unbounded, so extra tasks wait in the
     * queue rather than adding threads.
     */
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(8, 8, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    /**
     * LinkedHashMap iterates keys in the order they were first inserted.
     */
    private final Map<Object, List<Object>> listenersByKey = new LinkedHashMap<>();
}
