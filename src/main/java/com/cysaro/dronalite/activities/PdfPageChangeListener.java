/*
 * Keeps the viewer's page counter in step with scrolling. It adds one to the reported page index,
 * so index 0 of 5 shows as 1/5.
 */
package com.cysaro.dronalite.activities;

import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

public final class PdfPageChangeListener implements OnPageChangeListener{
	
	final PdfViewerScreen viewer;
	
	public PdfPageChangeListener(PdfViewerScreen viewer) {
		this.viewer = viewer;
	}
	@Override
	public final void onPageChanged(int page, int pageCount) {
		viewer.pageCountText.setText((page+1)+"/"+pageCount);
	}
}
