/*
 * Drives a time-based animation by posting a frame callback every 10 ms through a shared
 * main-thread Handler. start records the start time and begins the loop. Each tick turns elapsed
 * time into a clamped fraction, applies the interpolator and stores the result in progress; the
 * value getters interpolate between stored from and to pairs by that amount. Update listeners run
 * on every tick, and end listeners run once the duration has passed or when cancel or end is
 * called. The running flag is the state shared by the loop and the stop methods.
 */
package unnamed;

import android.support.design.animation.AnimationUtils;
import android.support.v4.math.MathUtils;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.ArrayList;

final class HandlerAnimatorImpl extends AnimatorFacade.AnimatorImpl {
    /**
     * Bound to the main looper, so every posted tick runs on the UI thread, whatever thread called
     * start.
     */
    static final Handler handler = new Handler(Looper.getMainLooper());
    final Runnable frameCallback =
            new Runnable() {

                @Override
                public final void run() {
                    if (running) {
                        // Example: with duration 200 and 50 ms elapsed the fraction is 0.25; once
                        // the duration has passed it clamps to 1.
                        float currentFraction = MathUtils.clamp((float) (SystemClock.uptimeMillis() - startTime) / duration, 0f, 1f);
                        progress = interpolator != null ? interpolator.getInterpolation(currentFraction) : currentFraction;
                        notifyUpdateListeners();
                        // Checked after the listeners have run, so the last update sees progress
                        // at its end value (1 with the default interpolator) before the end
                        // listeners fire.
                        if (SystemClock.uptimeMillis() >= startTime + duration) {
                            running = false;
                            notifyEndListeners();
                        }
                    }
                    // Reschedules only while running. cancel or end clear the flag, which stops
                    // the loop even if a tick is already queued.
                    if (running) {
                        handler.postDelayed(frameCallback, 10);
                    }
                }
            };
    /**
     * Uptime in milliseconds at the moment start ran; each frame's fraction is measured from it.
     */
    long startTime;
    /**
     * Interpolated fraction, 0 after start and 1 after end; getAnimatedFraction and the value
     * getters read it.
     */
    float progress;
    boolean running;
    Interpolator interpolator;
    private ArrayList<AnimatorFacade.AnimatorImpl.EndCallback> endListeners;
    private ArrayList<AnimatorFacade.AnimatorImpl.UpdateCallback> updateListeners;
    /**
     * From and to values at indexes 0 and 1, set by setIntValues; floatValues holds the same pair
     * for floats.
     */
    private final int[] intValues = new int[2];
    private final float[] floatValues = new float[2];
    /**
     * Length in milliseconds; stays 200 unless setDuration changes it.
     */
    long duration = 200;

    /**
     * The list is created on the first addUpdateCallback, so null means no listeners; callbacks
     * run in the order they were added.
     */
    final void notifyUpdateListeners() {
        if (updateListeners != null) {
            int n = updateListeners.size();
            for (int i = 0; i < n; i++) {
                updateListeners.get(i).run();
            }
        }
    }

    private void notifyStartListeners() {
        if (endListeners != null) {
            int n = endListeners.size();
            for (int i = 0; i < n; i++) {
                endListeners.get(i);
            }
        }
    }

    final void notifyEndListeners() {
        if (endListeners != null) {
            int n = endListeners.size();
            for (int i = 0; i < n; i++) {
                endListeners.get(i).run();
            }
        }
    }

    @Override
    public final void start() {
        // A second start while running does nothing, so the start time is not reset in the middle
        // of an animation.
        if (!running) {
            // A null interpolator at start is replaced by accelerate-decelerate; the tick still
            // handles null in case setInterpolator(null) is called during the run.
            if (interpolator == null) {
                interpolator = new AccelerateDecelerateInterpolator();
            }
            running = true;
            progress = 0;
            startTime = SystemClock.uptimeMillis();
            // Listeners see progress 0 at once, before the first tick about 10 ms later.
            notifyUpdateListeners();
            notifyStartListeners();
            handler.postDelayed(frameCallback, 10);
        }
    }

    @Override
    public final boolean isRunning() {
        return running;
    }

    @Override
    public final void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    @Override
    public final void addEndCallback(EndCallback endCallback) {
        if (endListeners == null) {
            endListeners = new ArrayList<AnimatorFacade.AnimatorImpl.EndCallback>();
        }
        endListeners.add(endCallback);
    }

    @Override
    public final void addUpdateCallback(UpdateCallback updateCallback) {
        if (updateListeners == null) {
            updateListeners = new ArrayList<AnimatorFacade.AnimatorImpl.UpdateCallback>();
        }
        updateListeners.add(updateCallback);
    }

    @Override
    public final void setIntValues(int from,  int to) {
        intValues[0] = from;
        intValues[1] = to;
    }

    @Override
    public final int getAnimatedIntValue() {
        // Linear interpolation by progress; for example, from 0 to 100 at progress 0.5 gives 50.
        return AnimationUtils.lerp(intValues[0], intValues[1], progress);
    }

    @Override
    public final void setFloatValues(float from, float to) {
        floatValues[0] = from; floatValues[1] = to;
    }

    @Override
    public final float getAnimatedFloatValue() {
        return AnimationUtils.lerp(floatValues[0], floatValues[1], progress);
    }

    @Override
    public final void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public final void cancel() {
        // Stops without touching progress and fires end listeners even when not running. end,
        // by contrast, acts only while running and sets progress to 1 first.
        running = false;
        // Removes any tick already posted, so no update runs after cancel.
        handler.removeCallbacks(frameCallback);
        if (endListeners != null) {
            int listenersSize = endListeners.size();
            for (int i = 0; i < listenersSize; i++) {
                endListeners.get(i);
            }
        }
        notifyEndListeners();
    }

    @Override
    public final float getAnimatedFraction() {
        return progress;
    }

    @Override
    public final void end() {
        // Jumps to the final state only while running: progress becomes 1, and both listener sets
        // run once.
        if (running) {
            running = false;
            handler.removeCallbacks(frameCallback);
            progress = 1;
            notifyUpdateListeners();
            notifyEndListeners();
        }
    }

    @Override
    public final long getDuration() {
        return duration;
    }
}
