/*
 * Runnable that resets the like icon to an unfilled drawable: the white one when the app header
 * style is DARK, in any letter case, and the default one otherwise.
 */
package com.cysaro.dronalite.activities;

import com.cysaro.mondelez.R;

final class VideoScreenActivity$12 implements Runnable {
    final VideoScreenActivity activity;

    VideoScreenActivity$12(VideoScreenActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        if (activity.appVO.getHeader_style().equalsIgnoreCase("DARK"))
            activity.likeIcon.setImageResource(R.drawable.like_white);
        else
            activity.likeIcon.setImageResource(R.drawable.detail_likes);
    }
}
