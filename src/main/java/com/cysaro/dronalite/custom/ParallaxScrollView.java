package com.cysaro.dronalite.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.cysaro.mondelez.R;

import java.util.ArrayList;

import unnamed.ScrollChangeListener;
import unnamed.ViewAnimationHelper;

/**
 *         The parallax-factor is a positive number (float): Values below 1 let
 *         the child scroll faster than the ScrollView itself. A factor above 1
 *         creates the slow-moving-child effect. (linear)
 *
 *         The fade-factor is a positive number (float), too: The value defines
 *         the cut off point for the fading effekt (exponentially)
 */

//support parallax in multiple views.
public class ParallaxScrollView extends ScrollView {
    /**
     * Defaults below match the attribute defaults; the one-argument constructor keeps them.
     */
    private int parallaxChildCount = 1;
    private float childFactorStep = 1.9f;

    private float parallaxFactor = 1.9f;
    private float fadeFactor = -1.0f;

    private ArrayList<ViewAnimationHelper> parallaxViews = new ArrayList<>();

    public ScrollChangeListener scrollListener = null;

    public ParallaxScrollView(Context context) {
        super(context);
    }

    public ParallaxScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public ParallaxScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.ParallaxScrollView);

        // Indices follow the order of the styleable array.
        parallaxFactor = typeArray.getFloat(0, 1.9f);
        fadeFactor = typeArray.getFloat(1, -1.0f);
        childFactorStep = typeArray.getFloat(2,1.9f);
        parallaxChildCount = typeArray.getInt(3,1);

        typeArray.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only direct children of the first child are animated, capped at parallaxChildCount.
        if(getChildCount()>0 && getChildAt(0) instanceof ViewGroup) {
            ViewGroup container = (ViewGroup) getChildAt(0);
            int actualChildCount = Math.min(parallaxChildCount,container.getChildCount());
            for(int i=0;i<actualChildCount;i++) {
                ParallaxChild parallaxChild = new ParallaxChild(container.getChildAt(i));
                parallaxViews.add(parallaxChild);
            }
        }
    }

    /**
     * Each time the ScrollView scrolls, be it by touch or by fling, we
     * reposition and fade the children by hand
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        float localParallaxFactor = parallaxFactor;
        float localFadeFactor = fadeFactor;
        for(ViewAnimationHelper parallaxedView : parallaxViews) {
            // With factor 1.9 and t = 190, the first child moves by 100.
            parallaxedView.setOffsetY(t / localParallaxFactor);

            // Each later child divides by a larger factor, e.g. 1.9 then 3.61.
            localParallaxFactor *= childFactorStep;

            // -1 turns fading off.
            if (localFadeFactor != -1) {
                // fade the child out the further the view is scrolled
                float alpha = t <= 0 ? 1.0f : 100.0f / (t * localFadeFactor);
                parallaxedView.setAlpha(alpha);
                // With fadeFactor 2, the children use 2, then 1, then 0.5.
                localFadeFactor /= fadeFactor;
            }
            parallaxedView.startAnimations();
        }

        if(scrollListener != null) {
            // Runs after the children have moved, with the new and old vertical positions.
            scrollListener.onScrollChanged(t,oldt);
        }
    }

    public final class ParallaxChild extends ViewAnimationHelper {
        public ParallaxChild(View childView) {
            super(childView);
        }

        @Override
        public void applyOffsetY(View view,float offsetY) {
            // The offset is relative, so the last applied offset is subtracted; from 40 to 100
            // moves by 60.
            view.offsetTopAndBottom((int) offsetY - state);
            state = (int)offsetY;
        }
    }
}
