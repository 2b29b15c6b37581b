/*
 * Sets a view's vertical offset and alpha, using View properties on API 11 and above and older
 * fallbacks below it. The view is held weakly, so every call does nothing once the view has been
 * collected. Below API 11, offsets go to the subclass's applyOffsetY, and alpha is queued as a
 * fixed AlphaAnimation that takes effect only when startAnimations runs.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * a helper to set view animations
 */
public abstract class ViewAnimationHelper {

    public static boolean HAS_HONEYCOMB = Build.VERSION.SDK_INT >= 11;
    protected int state = 0;
    protected List<Animation> animations = new ArrayList<>();

    protected WeakReference<View> viewRef;

    public ViewAnimationHelper(View view) {
        viewRef = new WeakReference<>(view);
    }

    public abstract void applyOffsetY(View v, float offsetY);

    @SuppressLint("NewApi")
    public final void setOffsetY(float val) {
        View v = viewRef.get();
        if (v != null) {
            if (HAS_HONEYCOMB) {
                v.setTranslationY(val);
            } else {
                applyOffsetY(v, val);
            }
        }
    }

    public final void setAlpha(float alpha) {
        View v = viewRef.get();
        if (v != null) {
            if (HAS_HONEYCOMB) {
                v.setAlpha(alpha);
            } else {
                // From and to are equal, so the animation only holds the view at that alpha level.
                Animation alphaAnim = new AlphaAnimation(alpha, alpha);
                addAnimation(alphaAnim);
            }
        }
    }

    private synchronized void addAnimation(Animation anim) {
        animations.add(anim);
    }

    public final synchronized void startAnimations() {
        View v = viewRef.get();
        if (v != null) {
            AnimationSet animSet = new AnimationSet(true);
            for (Animation anim : animations) {
                if (anim != null)
                    animSet.addAnimation(anim);
            }
            // Zero duration with fill-after applies the queued end states at once and keeps them
            // in place.
            animSet.setDuration(0);
            animSet.setFillAfter(true);
            v.setAnimation(animSet);
            animSet.start();
            // The queue is cleared only when the view still exists; otherwise the queued
            // animations stay for a later call.
            animations.clear();
        }
    }
}
