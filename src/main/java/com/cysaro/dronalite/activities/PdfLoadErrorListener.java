package com.cysaro.dronalite.activities;

import android.widget.Toast;

import com.cysaro.mondelez.R;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;

/**
 * Told when the viewer fails to open the PDF: tells the user and logs the error.
 */
public final class PdfLoadErrorListener implements OnErrorListener {

	final PdfViewerScreen viewer;

	public PdfLoadErrorListener(PdfViewerScreen viewer) {
		this.viewer = viewer;
	}

	@Override
	public final void onError(Throwable t) {
		Toast.makeText(viewer, viewer.getResources().getString(R.string.opening_file_problem) + t.toString(), Toast.LENGTH_LONG).show();
		PdfViewerScreen.reportError(t instanceof Exception ? (Exception) t : new Exception(t), "onError");
	}
}
