/*
 * Creates unstarted threads that lower their own priority to the Android background level before
 * running the given task. If setting the priority fails, the task still runs.
 */
package unnamed;

import android.os.Process;

import java.util.concurrent.ThreadFactory;

public final class PriorityThreadFactory implements ThreadFactory {

    private final int priority;

    public PriorityThreadFactory() {
        priority = Process.THREAD_PRIORITY_BACKGROUND;
    }

    @Override
    public final Thread newThread(final Runnable runnable) {

        Runnable wrapperRunnable = new Runnable() {

            @Override
            public final void run() {

                try {
                    // Process.setThreadPriority acts on the calling thread, so it must run inside
                    // the new thread and not in newThread.
                    Process.setThreadPriority(priority);
                } catch (Throwable e) {

                    // failures to set the priority are ignored
                }

                runnable.run();
            }
        };

        return new Thread(wrapperRunnable);
    }
}
