/*
 * Measures wall-clock time in whole seconds: getElapsedSeconds counts from start to now while
 * running, or to the stop time after stop, truncating milliseconds, so 1999 ms gives 1.
 */
package unnamed;

public final class StopWatch {
    private long startTime = 0;
    private long stopTime = 0;
    private boolean running = false;

    public final void start() {
        startTime = System.currentTimeMillis();
        running = true;
    }

    public final void stop() {
        stopTime = System.currentTimeMillis();
        running = false;
    }

    public final long getElapsedSeconds() {
        long elapsed;
        if (running) {
            elapsed = ((System.currentTimeMillis() - startTime) / 1000);
        } else {
            elapsed = ((stopTime - startTime) / 1000);
        }
        return elapsed;
    }
}
