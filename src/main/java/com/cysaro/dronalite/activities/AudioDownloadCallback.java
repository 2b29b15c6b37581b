/*
 * Retry callback that restarts the viewer's download. It deletes the content's downloading row,
 * reloads its stored metadata and passes the audio URL to startDownload.
 */
package com.cysaro.dronalite.activities;

import com.cysaro.dronalite.vo.DataVO;

import unnamed.Callback;
import unnamed.DBManager;

public final class AudioDownloadCallback implements Callback{
	
	final PdfViewerScreen viewer;
	
	public AudioDownloadCallback(PdfViewerScreen viewer) {
		this.viewer = viewer;
	}
	@Override
	public final void onRetry() {
		// remove any existing downloading record before starting the download again
		DBManager.getInstance().deleteRecordAndVideo(viewer.contentId,"video_downloading_table","_videocid");
		DataVO contentMetaData =DBManager.getInstance().getData(viewer.contentId); 
		viewer.startDownload(contentMetaData.getAudioUrl());
	}

}
