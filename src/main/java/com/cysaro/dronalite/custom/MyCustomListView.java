package com.cysaro.dronalite.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * Vertical scroll view that reports scrolling to scrollListener: onScrolled with the new and old
 * vertical positions on every scroll change, and onScroll when the end of the content is reached.
 */
public class MyCustomListView extends ScrollView {

    /**
     * Scroll callbacks of this view. A listener implements the ones it needs; the others do
     * nothing.
     */
    public interface OnEndlessListScroll {
        /** The bottom of the content has come into view. */
        default void onScroll() {
        }

        /** The vertical scroll position changed from oldScrollY to scrollY. */
        default void onScrolled(int scrollY, int oldScrollY) {
        }
    }

    public OnEndlessListScroll scrollListener;

    public MyCustomListView(Context context) {
        super(context);
    }

    public MyCustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyCustomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener == null) {
            return;
        }
        scrollListener.onScrolled(t, oldt);
        if (getChildCount() > 0) {
            View content = getChildAt(getChildCount() - 1);
            if (content.getBottom() - (getHeight() + t) <= 0) {
                scrollListener.onScroll();
            }
        }
    }
}
