/*
 * Runnable that resets the download icon: the white drawable when the app header style is DARK, in
 * any letter case, and the default downloads drawable otherwise.
 */
package com.cysaro.dronalite.activities;

import com.cysaro.mondelez.R;

final class VideoScreenActivity$9 implements Runnable {
    final VideoScreenActivity activity;

    VideoScreenActivity$9(VideoScreenActivity activity) {
        this.activity = activity;
    }

    public final void run() {

        if (activity.appVO.getHeader_style().equalsIgnoreCase("DARK"))
            activity.downloadIcon.setImageResource(R.drawable.download_white);
        else
            activity.downloadIcon.setImageResource(R.drawable.downloads);
    }
}
