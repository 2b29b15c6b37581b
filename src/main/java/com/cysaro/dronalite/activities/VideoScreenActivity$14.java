/*
 * Click handler that only dismisses the activity's submit dialog, without sending any of the
 * pending responses.
 */
package com.cysaro.dronalite.activities;

import android.view.View;

final class VideoScreenActivity$14 implements View.OnClickListener {
    final VideoScreenActivity activity;

    VideoScreenActivity$14(VideoScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.submitDialog.dismiss();
    }
}
