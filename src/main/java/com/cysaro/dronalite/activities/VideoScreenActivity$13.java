/*
 * Click handler that passes each pending JSON entry to AppUtils.startFileDownload as a
 * submitPendingResponses request to ContentAccessed.aspx, showing the submitting overlay, then
 * dismisses the submit dialog.
 */
package com.cysaro.dronalite.activities;

import android.view.View;

import unnamed.AppUtils;

final class VideoScreenActivity$13 implements View.OnClickListener {
    final VideoScreenActivity activity;

    VideoScreenActivity$13(VideoScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // With an empty list nothing is sent and the overlay is left as it was, but the dialog
        // still closes; if a call throws, the dialog stays open.
        try {
            for (int i = 0; i < activity.pendingJsonList.size(); i++) {
                activity.submittingFormOverlay.setVisibility(View.VISIBLE);
                // Every request carries the same pendingSubmissionCount, turned into a string by
                // concatenation.
                AppUtils.startFileDownload(activity, "submitPendingResponses", activity.pendingJsonList.get(i),
                        "ContentAccessed.aspx", activity.pendingSubmissionCount + "");
            }
            activity.submitDialog.dismiss();
        } catch (Exception e) {
            AppUtils.logException(e, "onClick", "VideoScreenActivity");
        }
    }
}
