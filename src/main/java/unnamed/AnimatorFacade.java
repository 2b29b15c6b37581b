/*
 * Wraps an abstract animator implementation and hands out itself, not the implementation, to
 * listeners. Setup calls (values, duration, interpolator) go through the facade, while start,
 * cancel, running state and the animated-value getters are reached through the public impl field.
 * Listeners are adapted into the impl's own no-argument callback types, each closing over this
 * facade so the callback can report it.
 */
package unnamed;

import android.view.animation.Interpolator;

/**
 * Thin wrapper that forwards every call to an AnimatorImpl, so listeners receive the AnimatorFacade
 * rather than the impl.
 */
public final class AnimatorFacade {

    /**
     * Public so callers can start, cancel or read the animated value, none of which the facade
     * itself forwards.
     */
    public final AnimatorImpl impl;

    AnimatorFacade(AnimatorImpl impl) {
        this.impl = impl;
    }

    public final void setInterpolator(Interpolator interpolator) {
        this.impl.setInterpolator(interpolator);
    }

    /**
     * Wraps the listener so the callback reports this AnimatorFacade. A null listener is passed to the
     * impl as null.
     */
    public final void addUpdateListener(final AnimatorUpdateListener updateListener) {
        if (updateListener != null) {
            // The anonymous callback holds both the listener and this facade, so each update the
            // impl fires calls onAnimationUpdate with the facade as the argument.
            this.impl.addUpdateCallback(new AnimatorImpl.UpdateCallback() {
                @Override
                public final void run() {
                    updateListener.onAnimationUpdate(AnimatorFacade.this);
                }
            });
        } else {
            this.impl.addUpdateCallback(null);
        }
    }

    public final void addListener(final AnimatorListener listener) {
        if (listener != null) {
            this.impl.addEndCallback(new AnimatorImpl.EndCallback() {
                @Override
                public final void run() {
                    listener.onAnimationEnd(AnimatorFacade.this);
                }
            });
        } else {
            this.impl.addEndCallback(null);
        }
    }

    public final void setIntValues(int from, int to) {
        this.impl.setIntValues(from, to);
    }

    public final void setFloatValues(float from, float to) {
        this.impl.setFloatValues(from, to);
    }

    public final void setDuration(long duration) {
        this.impl.setDuration(duration);
    }

    public interface AnimatorProvider {
        AnimatorFacade getAnimator();
    }

    public interface AnimatorUpdateListener {
        void onAnimationUpdate(AnimatorFacade animator);
    }

    public interface AnimatorListener {
        void onAnimationEnd(AnimatorFacade animator);
    }

    /**
     * Subclasses supply the real animation; the package-private abstract setters and callback
     * registrations can only be overridden from this package, and the package-private constructor
     * below keeps subclassing inside it too.
     */
    public abstract static class AnimatorImpl {
        abstract void addEndCallback(EndCallback endCallback);

        abstract void addUpdateCallback(UpdateCallback updateCallback);

        abstract void end();

        public abstract float getAnimatedFloatValue();

        public abstract float getAnimatedFraction();

        public abstract long getDuration();

        public abstract int getAnimatedIntValue();

        abstract void setDuration(long duration);

        abstract void setFloatValues(float from, float to);

        abstract void setInterpolator(Interpolator interpolator);

        abstract void setIntValues(int from, int to);

        public abstract void cancel();

        public abstract void start();

        public abstract boolean isRunning();

        interface EndCallback {
            void run();
        }

        interface UpdateCallback {
            void run();
        }

        AnimatorImpl() {
        }
    }

    /**
     * Empty end handler with a protected constructor, so it is reached through subclasses or from
     * this package, which override onAnimationEnd only when they need it.
     */
    public static class AnimatorListenerAdapter2 implements AnimatorListener {
        @Override
        public void onAnimationEnd(AnimatorFacade animation) {
        }

        protected AnimatorListenerAdapter2() {
        }
    }
}
