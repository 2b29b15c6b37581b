/*
 * Seek bar listener that seeks the media service only when the user moves the bar, and shows the
 * progress, counted in milliseconds, as m:ss in progressText.
 */
package com.cysaro.dronalite.activities;

import android.view.View;
import android.widget.SeekBar;

final class VideoScreenActivity$23 implements SeekBar.OnSeekBarChangeListener {
    final VideoScreenActivity activity;

    VideoScreenActivity$23(VideoScreenActivity activity) {
        this.activity = activity;
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        String length;
        if (fromUser) {
            activity.mediaService.seekTo(progress);
        }

        // Progress 75500 gives s=15 and m=1, shown as 1:15; minutes wrap at 60, so an hour-long
        // position shows as 0:ss.
        int s = progress / 1000 % 60;
        int m = progress / (1000 * 60) % 60;
        // Only when the seconds part is nonzero is the buffering label hidden and the total
        // duration written in the same m:ss form, so whole-minute positions skip this.
        if (s > 0) {
            activity.bufferingText.setVisibility(View.GONE);
            int sss = (activity.mediaService.mediaPlayer.getDuration() / 1000) % 60;
            int mmm = activity.mediaService.mediaPlayer.getDuration() / (60 * 1000) % 60;
            if (sss < 10) {
                length = mmm + ":0" + sss;
            } else {
                length = mmm + ":" + sss;
            }
            activity.audioDurationText.setText(length);
        }
        if (s < 10) {
            length = m + ":0" + s;
        } else {
            length = m + ":" + s;
        }
        activity.progressText.setText(length);
    }
}
