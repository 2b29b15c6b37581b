/*
 * Click handler that hides the activity's training overlay, attaches a fade-in animation to it,
 * and clears the network-ready flag in the AppState singleton.
 */
package com.cysaro.dronalite.activities;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.cysaro.mondelez.R;

import unnamed.AppState;

final class VideoScreenActivity$10 implements View.OnClickListener {
    final VideoScreenActivity activity;

    VideoScreenActivity$10(VideoScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Exceptions are swallowed; if loading the animation fails, the overlay is already hidden
        // but isNetworkReady keeps its old value.
        try {
            activity.overlayTrainingScreen.setVisibility(View.GONE);

            Animation anim = AnimationUtils.loadAnimation(activity, R.anim.fade_in_stop);
            activity.overlayTrainingScreen.setAnimation(anim);
            AppState.getInstance().isNetworkReady = false;
        } catch (Exception e) {

        }
    }
}
