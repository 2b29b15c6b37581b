package com.cysaro.dronalite.vo;

/**
 * One row of download_sync_table that is due: the file at remoteUrl is fetched again into
 * localPath.
 */
public class DownloadSyncVO {

	private int requestID;
	private String remoteUrl;
	private String localPath;

	public int getRequestID() {
		return requestID;
	}

	public void setRequestID(int requestID) {
		this.requestID = requestID;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	public void setRemoteUrl(String remoteUrl) {
		this.remoteUrl = remoteUrl;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}
}
