package com.cysaro.dronalite.vo;

/**
 * One file the user uploads, kept as flexjson text in file_uploading_table while it is sent and in
 * sent_draft_table once sent. jsonObject is the request JSON that goes with the file; contentcid is
 * the cid the server gives the uploaded content. Strings start as "".
 */
public class UploadedVO {

	private String cid = "";
	private String contentcid = "";
	private String jsonObject = "";
	private String filePath = "";
	private String type = "";
	private int percentage;
	private boolean uploading;
	/**
	 * Bytes of the file already sent.
	 */
	private long bytes;

	public UploadedVO() {
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getContentcid() {
		return contentcid;
	}

	public void setContentcid(String contentcid) {
		this.contentcid = contentcid;
	}

	public String getJsonObject() {
		return jsonObject;
	}

	public void setJsonObject(String jsonObject) {
		this.jsonObject = jsonObject;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getPercentage() {
		return percentage;
	}

	public void setPercentage(int percentage) {
		this.percentage = percentage;
	}

	public boolean isUploading() {
		return uploading;
	}

	public void setUploading(boolean uploading) {
		this.uploading = uploading;
	}

	public long getBytes() {
		return bytes;
	}

	public void setBytes(long bytes) {
		this.bytes = bytes;
	}
}
