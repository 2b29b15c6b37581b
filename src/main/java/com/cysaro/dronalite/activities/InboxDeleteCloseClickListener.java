package com.cysaro.dronalite.activities;

import android.view.View;

/**
 * The close control of the inbox delete confirmation: closes the dialog.
 */
public final class InboxDeleteCloseClickListener implements View.OnClickListener {

	final ListActivity activity;

	public InboxDeleteCloseClickListener(ListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.messageDialog.dismiss();
	}
}
