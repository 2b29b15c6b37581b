package com.cysaro.dronalite.activities;

import android.view.View;

/**
 * The close control of the inbox delete confirmation: closes the dialog.
 */
public final class ListActivity$7 implements View.OnClickListener {

	final ListActivity activity;

	public ListActivity$7(ListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.messageDialog.dismiss();
	}
}
