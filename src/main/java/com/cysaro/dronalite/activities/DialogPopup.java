/*
 * Shows a spinner dialog with loading text for as long as this activity lives, and dismisses it
 * when the activity is destroyed.
 */
package com.cysaro.dronalite.activities;

import android.app.ProgressDialog;
import android.os.Bundle;

import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.mondelez.R;

public class DialogPopup extends AbstractAppPauseActivity
{
	
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle(getResources().getString(R.string.Popup_loading));
		progressDialog.setMessage(getResources().getString(R.string.Popup_Please_wait));
		// Neither the back key nor an outside tap closes the dialog, so it stays until the
		// activity ends.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before super.onDestroy so its window does not outlive the
		// activity.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
}
