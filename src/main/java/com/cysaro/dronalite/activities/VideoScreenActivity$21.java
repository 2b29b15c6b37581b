/*
 * Click handler that opens the content's large cached image in ImageZoomActivity. It builds the
 * path from the app files directory and the content id, checks that AppUtils.loadBitmap returns a
 * bitmap for it, stores the path on videoImage, and starts the zoom screen with it as the "path"
 * extra.
 */
package com.cysaro.dronalite.activities;

import android.content.Intent;
import android.view.View;

import java.io.File;

import unnamed.AppState;
import unnamed.AppUtils;

final class VideoScreenActivity$21 implements View.OnClickListener {
    final VideoScreenActivity activity;

    VideoScreenActivity$21(VideoScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        try {
            // For content id 42 this ends in /dhq/Images/ListImages/42big.png.
            String path = activity.getApplicationContext().getFilesDir() + "/dhq/Images/ListImages/"
                    + activity.content.getCid() + "big.png";

            if (AppUtils.loadBitmap(new File(path)) != null) {
                activity.videoImage.imagePath = path;

                if (new File(activity.videoImage.imagePath).exists()) {
                    Intent i = new Intent(activity, ImageZoomActivity.class);
                    i.putExtra("path", activity.videoImage.imagePath);
                    activity.startActivity(i);
                }
            }

        } catch (Exception e) {
            // Any failure is written to the log with code 9087 and the device id instead of being
            // thrown.
            AppUtils.writeLog(9087, "Error in videoimageLayout Click (ImageZoomActivity) VideoScreenActivity_New :"
                    + e.toString(), AppState.getInstance().getDeviceId(activity), activity, e);
        }
    }
}
