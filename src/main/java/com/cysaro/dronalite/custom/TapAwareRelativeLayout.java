/*
 * Relative layout that watches touches going to its children and calls its own performClick when a
 * gesture ends within 10 dp of where it started. It still returns RelativeLayout's interception
 * result.
 */
package com.cysaro.dronalite.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class TapAwareRelativeLayout extends RelativeLayout {

    private final float touchSlop;
    private float downX;
    private float downY;
    private boolean moved;

    public TapAwareRelativeLayout(Context context) {
        super(context);
        // convert 10 dp to pixels for this device
        touchSlop = 10 * getResources().getDisplayMetrics().density;
    }

    public TapAwareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // convert 10 dp to pixels for this device
        touchSlop = 10 * getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // getAction is compared as it is, so events for a second pointer match none of these
        // cases.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // At density 2.0 the slop is 20 px, so a drift of 25 px on either axis marks the
                // gesture as moved.
                if (Math.abs(ev.getX() - downX) > touchSlop
                        || Math.abs(ev.getY() - downY) > touchSlop) {
                    moved = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    performClick();
                }
                break;
        }
        // Returning the superclass result means this tap detection does not take events away from
        // the children.
        return super.onInterceptTouchEvent(ev);
    }
}
