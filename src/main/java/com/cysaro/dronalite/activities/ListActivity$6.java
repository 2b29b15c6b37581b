package com.cysaro.dronalite.activities;

import android.view.View;

/**
 * The "Cancel" button of the inbox delete confirmation: closes the dialog.
 */
public final class ListActivity$6 implements View.OnClickListener {

	final ListActivity activity;

	public ListActivity$6(ListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.messageDialog.dismiss();
	}
}
