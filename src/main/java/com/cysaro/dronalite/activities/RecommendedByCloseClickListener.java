package com.cysaro.dronalite.activities;

import android.app.Dialog;
import android.view.View;

/**
 * The close control of the "Recommended by" dialog: closes that dialog.
 */
public final class RecommendedByCloseClickListener implements View.OnClickListener {

	final ListActivity activity;
	final Dialog dialog;

	public RecommendedByCloseClickListener(ListActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
	}
}
