/*
 * Adapts the platform ValueAnimator to the AnimatorFacade.AnimatorImpl contract. Every call is
 * forwarded to one ValueAnimator owned by the wrapper, and the facade's callback types are wrapped
 * in platform listeners.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.animation.Interpolator;

final class ValueAnimatorWrapper extends AnimatorFacade.AnimatorImpl {

  /**
   * One instance per wrapper, so settings and listeners accumulate on it.
   */
  private final ValueAnimator animator = new ValueAnimator();

  @Override
  public final void start() {
    animator.start();
  }

  @Override
  public final boolean isRunning() {
    return animator.isRunning();
  }

  @Override
  public final void setInterpolator(Interpolator interpolator) {
    animator.setInterpolator(interpolator);
  }

  @Override
  public final void addUpdateCallback(final UpdateCallback updateListener) {
    // Listeners are added, never replaced, so each call registers one more callback that runs on
    // every animation frame.
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

      @SuppressWarnings("synthetic-access")
      @Override
      public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        updateListener.run();
      }
    });
  }

  @Override
  public final void addEndCallback(final EndCallback listener) {
    // The platform calls onAnimationEnd after normal completion and also after cancel, so the end
    // callback runs in either case.
    animator.addListener(new AnimatorListenerAdapter() {

      @Override
      public final void onAnimationEnd(Animator animation) {
        listener.run();
      }
    });
  }

  @Override
  public final void setIntValues(int startValue, int endValue) {
    animator.setIntValues(startValue, endValue);
  }

  @Override
  public final int getAnimatedIntValue() {
    // The cast needs setIntValues to have been called first; after setFloatValues the animated
    // value is a Float and this cast throws.
    return (Integer) animator.getAnimatedValue();
  }

  @Override
  public final void setFloatValues(float startValue, float endValue) {
    animator.setFloatValues(startValue, endValue);
  }

  @Override
  public final float getAnimatedFloatValue() {
    return (Float) animator.getAnimatedValue();
  }

  @Override
  public final void setDuration(long millis) {
    animator.setDuration(millis);
  }

  @Override
  public final void cancel() {
    animator.cancel();
  }

  @Override
  public final float getAnimatedFraction() {
    return animator.getAnimatedFraction();
  }

  @Override
  public final void end() {
    animator.end();
  }

  @Override
  public final long getDuration() {
    return animator.getDuration();
  }
}
