/*
 * Scroll listener that, only while the top bar is not visible, calls
 * VideoScreenActivity.access$6900 when the description end icon is on screen, or when the title is
 * on screen and the scroll moves up.
 */
package com.cysaro.dronalite.activities;

import android.graphics.Rect;
import android.widget.RelativeLayout;

import unnamed.ScrollChangeListener;

final class VideoScreenActivity$20 implements ScrollChangeListener {
    final VideoScreenActivity activity;

    VideoScreenActivity$20(VideoScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onScrollChanged(int y, int oldy) {
        Rect scrollBounds = new Rect();

        if (activity.topBar.getVisibility() != RelativeLayout.VISIBLE) {
            if (activity.descriptionEndIcon.getLocalVisibleRect(scrollBounds)) {
                VideoScreenActivity.access$6900(activity);
            }

            // A smaller y than oldy, e.g. 120 after 300, means scrolling back toward the top; both
            // checks can pass in one event, so the call may run twice.
            if (activity.titleEdit.getLocalVisibleRect(scrollBounds) && y < oldy) {
                VideoScreenActivity.access$6900(activity);
            }
        }
    }
}
