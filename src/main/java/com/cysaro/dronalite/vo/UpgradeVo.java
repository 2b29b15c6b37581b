package com.cysaro.dronalite.vo;

/**
 * The newest version the server offers: its type, version, download link, message and deadline.
 * All start as "".
 */
public class UpgradeVo {

	private String upgrade_type = "";
	private String upgrade_version = "";
	private String upgrade_link = "";
	private String upgrade_message = "";
	private String upgrade_deadline = "";

	public String getUpgrade_type() {
		return upgrade_type;
	}

	public void setUpgrade_type(String upgrade_type) {
		this.upgrade_type = upgrade_type;
	}

	public String getUpgrade_version() {
		return upgrade_version;
	}

	public void setUpgrade_version(String upgrade_version) {
		this.upgrade_version = upgrade_version;
	}

	public String getUpgrade_link() {
		return upgrade_link;
	}

	public void setUpgrade_link(String upgrade_link) {
		this.upgrade_link = upgrade_link;
	}

	public String getUpgrade_message() {
		return upgrade_message;
	}

	public void setUpgrade_message(String upgrade_message) {
		this.upgrade_message = upgrade_message;
	}

	public String getUpgrade_deadline() {
		return upgrade_deadline;
	}

	public void setUpgrade_deadline(String upgrade_deadline) {
		this.upgrade_deadline = upgrade_deadline;
	}
}
