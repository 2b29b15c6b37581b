/*
 * Touch listener that reports every touch as handled, so the view it is set on does not run its
 * own touch handling.
 */
package com.cysaro.dronalite.activities;

import android.view.MotionEvent;
import android.view.View;

final class VideoScreenActivity$22 implements View.OnTouchListener {
    final VideoScreenActivity activity;

    VideoScreenActivity$22(VideoScreenActivity activity) {
        this.activity = activity;
    }

    public final boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
