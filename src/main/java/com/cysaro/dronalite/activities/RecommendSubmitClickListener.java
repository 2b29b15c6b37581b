/*
 * Submits the dialog's text field: on click it starts a SubmitTask on the recommend activity with
 * the text typed at that moment, then dismisses the dialog.
 */
package com.cysaro.dronalite.activities;

import android.view.View;
import android.widget.EditText;

import unnamed.MessageDialog;

final class RecommendSubmitClickListener implements View.OnClickListener {
    final RecommendActivity activity;
    final EditText input;
    final MessageDialog dialog;

    RecommendSubmitClickListener(RecommendActivity activity, EditText input, MessageDialog dialog) {
        this.activity = activity;
        this.input = input;
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        this.activity.new SubmitTask(this.activity).execute(this.input.getText().toString());
        this.dialog.dismiss();
    }
}
