/*
 * Touch listener tied to a VideoScreenActivity that reports every touch as handled, so the touched
 * view's own touch handling does not run.
 */
package com.cysaro.dronalite.activities;

import android.view.MotionEvent;
import android.view.View;

final class VideoScreenActivity$1 implements View.OnTouchListener {
    final VideoScreenActivity activity;

    VideoScreenActivity$1(VideoScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
