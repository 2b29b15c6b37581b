/*
 * Closes the message dialog it was built with when its view is clicked, and does nothing else on
 * the recommend activity it also holds.
 */
package com.cysaro.dronalite.activities;

import android.view.View;

import unnamed.MessageDialog;

final class RecommendCancelClickListener implements View.OnClickListener {
    final MessageDialog dialog;
    final RecommendActivity activity;

    RecommendCancelClickListener(RecommendActivity activity, MessageDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        this.dialog.dismiss();
    }
}
