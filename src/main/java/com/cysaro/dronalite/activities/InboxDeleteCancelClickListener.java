package com.cysaro.dronalite.activities;

import android.view.View;

/**
 * The "Cancel" button of the inbox delete confirmation: closes the dialog.
 */
public final class InboxDeleteCancelClickListener implements View.OnClickListener {

	final ListActivity activity;

	public InboxDeleteCancelClickListener(ListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.messageDialog.dismiss();
	}
}
