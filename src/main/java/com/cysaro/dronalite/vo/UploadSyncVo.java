package com.cysaro.dronalite.vo;

/**
 * One queued request of upload_sync_table, sent again by the sync service: where it goes, how
 * (method, headers as a JSON array text, body, an optional image to upload) and with what timeout
 * in seconds (0 means the default).
 */
public class UploadSyncVo {

	private int requestID;
	private String remoteUrl;
	private String requestMethod;
	private String requestData;
	private String uploadImagePath;
	private String lastSyncOn;
	private String requestHeader;
	private int requestTimeout;
	private String microAppID;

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

	public String getRequestMethod() {
		return requestMethod;
	}

	public void setRequestMethod(String requestMethod) {
		this.requestMethod = requestMethod;
	}

	public String getRequestData() {
		return requestData;
	}

	public void setRequestData(String requestData) {
		this.requestData = requestData;
	}

	public String getUploadImagePath() {
		return uploadImagePath;
	}

	public void setUploadImagePath(String uploadImagePath) {
		this.uploadImagePath = uploadImagePath;
	}

	public void setLastSyncOn(String lastSyncOn) {
		this.lastSyncOn = lastSyncOn;
	}

	public String getRequestHeader() {
		return requestHeader;
	}

	public void setRequestHeader(String requestHeader) {
		this.requestHeader = requestHeader;
	}

	public int getRequestTimeout() {
		return requestTimeout;
	}

	public void setRequestTimeout(int requestTimeout) {
		this.requestTimeout = requestTimeout;
	}

	public void setMicroAppID(String microAppID) {
		this.microAppID = microAppID;
	}
}
