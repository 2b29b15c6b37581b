/*
 * Dialog click handler that finishes the viewer screen it was built with, whatever button was
 * pressed.
 */
package com.cysaro.dronalite.activities;

import android.content.DialogInterface;

public final class FinishDialogListener implements DialogInterface.OnClickListener{
	
	final PdfViewerScreen viewer;
	
	public FinishDialogListener(PdfViewerScreen viewer) {
		this.viewer = viewer;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
        viewer.finish();	
	}
	
}
