package com.cysaro.dronalite.vo;

import java.io.Serializable;

/**
 * A user named by a notification (noti_for_user[]). NotificationsFeedsVO holds it inside the
 * serialized DataVO, so this class stays Serializable.
 */
public class NotificationForUserVO implements Serializable {

	private String mUserId = "";
	private String mUserName = "";
	private String mUserProfileUrl = "";

	/**
	 * Leaves all three fields as "", so the getters return non-null.
	 */
	public NotificationForUserVO() {
	}

	public NotificationForUserVO(String mUserId, String mUserName, String mUserProfileUrl) {
		this.mUserId = mUserId;
		this.mUserName = mUserName;
		this.mUserProfileUrl = mUserProfileUrl;
	}

	public String getmUserId() {
		return mUserId;
	}

	public void setmUserId(String mUserId) {
		this.mUserId = mUserId;
	}

	public String getmUserName() {
		return mUserName;
	}

	public void setmUserName(String mUserName) {
		this.mUserName = mUserName;
	}

	public String getmUserProfileUrl() {
		return mUserProfileUrl;
	}

	public void setmUserProfileUrl(String mUserProfileUrl) {
		this.mUserProfileUrl = mUserProfileUrl;
	}
}
