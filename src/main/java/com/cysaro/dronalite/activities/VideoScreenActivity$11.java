/*
 * Runnable that sets the activity's like icon to the filled red drawable; it changes a view, so it
 * runs on the UI thread.
 */
package com.cysaro.dronalite.activities;

import com.cysaro.mondelez.R;

final class VideoScreenActivity$11 implements Runnable {
    final VideoScreenActivity activity;

    VideoScreenActivity$11(VideoScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.likeIcon.setImageResource(R.drawable.like_filled_red);
    }
}
