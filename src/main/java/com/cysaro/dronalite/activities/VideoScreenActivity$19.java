/*
 * Click handler that calls VideoScreenActivity.access$6900 with its activity, the same call other
 * listeners on this screen make.
 */
package com.cysaro.dronalite.activities;

import android.view.View;

final class VideoScreenActivity$19 implements View.OnClickListener {
    final VideoScreenActivity activity;

    VideoScreenActivity$19(VideoScreenActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        VideoScreenActivity.access$6900(activity);
    }
}
