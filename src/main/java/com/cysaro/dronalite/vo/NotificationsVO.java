package com.cysaro.dronalite.vo;

/**
 * A stored notice, kept as flexjson text in notifications_table under its id (for example "286"
 * for an upgrade notice, whose desc holds type%91~version%91~link%91~message%91~deadline).
 * uniqueId is the number the notice is shown under. Strings start as "".
 */
public class NotificationsVO {

	private String id = "";
	private String desc = "";
	private int uniqueId;

	public NotificationsVO() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(int uniqueId) {
		this.uniqueId = uniqueId;
	}
}
