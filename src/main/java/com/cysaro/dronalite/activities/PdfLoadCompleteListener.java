/*
 * Runs when the PDF view finishes loading a document. It sets the page counter to the first page
 * and sends a watched event for the current content.
 */
package com.cysaro.dronalite.activities;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import unnamed.WatchEventBuilder;
import unnamed.AppUtils;

public final class PdfLoadCompleteListener implements OnLoadCompleteListener{
	
	final PdfViewerScreen viewer;
	
	public PdfLoadCompleteListener(PdfViewerScreen viewer) {
		this.viewer = viewer;
	}

	@Override
	public final void loadComplete(int nbPages) {
		// Example: a 12-page file shows 1/12 until PdfPageChangeListener replaces the text on the
		// first page change.
		viewer.pageCountText.setText("1/"+nbPages);
		
		// log watched event
		WatchEventBuilder.getInstance();
		// The start time is the static launchTimeMillis, which PdfViewerScreen.onCreate sets when
		// the screen opens.
		AppUtils.runJsonSyncTask(viewer, WatchEventBuilder.buildWatchedEvent(viewer.contentId,viewer.contentData, 0,viewer, VideoScreenActivity.launchTimeMillis));
		
	}
}
