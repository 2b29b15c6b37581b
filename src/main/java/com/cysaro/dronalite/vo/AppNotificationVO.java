package com.cysaro.dronalite.vo;

/**
 * One notice of app_notification_table for a micro app that has not been opened yet: its data and
 * its notice id.
 */
public class AppNotificationVO {

	private String notiAppData;
	private int notiId;

	public void setNotiAppData(String notiAppData) {
		this.notiAppData = notiAppData;
	}

	public void setNotiId(int notiId) {
		this.notiId = notiId;
	}
}
