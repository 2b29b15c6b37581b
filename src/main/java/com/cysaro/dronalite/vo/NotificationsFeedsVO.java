package com.cysaro.dronalite.vo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A notification item of the inbox (noti_json): its id, date, type and message, the content it is
 * about, the user it comes from and the users it names. DataVO holds one and is serialized, so this
 * class and the VOs it holds stay Serializable.
 */
public class NotificationsFeedsVO implements Serializable {

	private String mNotificationId = "";
	private String mNotificationDate = "";
	private String mNotificationType = "";
	private String mNotificationMessage = "";
	private NotificationForContentVO mNotificationForContentVO;
	private NotificationFromUserVO mNotificationFromUserVO;
	private NotificationForUserVO mNotificationForUserVO;
	private ArrayList<NotificationForUserVO> notificationForUserVOList;

	/**
	 * Strings start as "", and the nested VOs and the list start empty, so the getters return
	 * non-null.
	 */
	public NotificationsFeedsVO() {
		mNotificationForContentVO = new NotificationForContentVO();
		mNotificationFromUserVO = new NotificationFromUserVO();
		mNotificationForUserVO = new NotificationForUserVO();
		notificationForUserVOList = new ArrayList<NotificationForUserVO>();
	}

	/**
	 * Stores the arguments as given; the list of named users starts empty.
	 */
	public NotificationsFeedsVO(String mNotificationId, String mNotificationDate, String mNotificationType,
			String mNotificationMessage, NotificationForContentVO mNotificationForContentVO,
			NotificationFromUserVO mNotificationFromUserVO, NotificationForUserVO mNotificationForUserVO) {
		this.mNotificationId = mNotificationId;
		this.mNotificationDate = mNotificationDate;
		this.mNotificationType = mNotificationType;
		this.mNotificationMessage = mNotificationMessage;
		this.mNotificationForContentVO = mNotificationForContentVO;
		this.mNotificationFromUserVO = mNotificationFromUserVO;
		this.mNotificationForUserVO = mNotificationForUserVO;
		this.notificationForUserVOList = new ArrayList<NotificationForUserVO>();
	}

	public String getmNotificationId() {
		return mNotificationId;
	}

	public void setmNotificationId(String mNotificationId) {
		this.mNotificationId = mNotificationId;
	}

	public String getmNotificationDate() {
		return mNotificationDate;
	}

	public void setmNotificationDate(String mNotificationDate) {
		this.mNotificationDate = mNotificationDate;
	}

	public String getmNotificationType() {
		return mNotificationType;
	}

	public void setmNotificationType(String mNotificationType) {
		this.mNotificationType = mNotificationType;
	}

	public String getmNotificationMessage() {
		return mNotificationMessage;
	}

	public void setmNotificationMessage(String mNotificationMessage) {
		this.mNotificationMessage = mNotificationMessage;
	}

	public NotificationForContentVO getmNotificationForContentVO() {
		return mNotificationForContentVO;
	}

	public void setmNotificationForContentVO(NotificationForContentVO mNotificationForContentVO) {
		this.mNotificationForContentVO = mNotificationForContentVO;
	}

	public NotificationFromUserVO getmNotificationFromUserVO() {
		return mNotificationFromUserVO;
	}

	public void setmNotificationFromUserVO(NotificationFromUserVO mNotificationFromUserVO) {
		this.mNotificationFromUserVO = mNotificationFromUserVO;
	}

	public NotificationForUserVO getmNotificationForUserVO() {
		return mNotificationForUserVO;
	}

	public void setmNotificationForUserVO(NotificationForUserVO mNotificationForUserVO) {
		this.mNotificationForUserVO = mNotificationForUserVO;
	}

	/**
	 * Returns the stored list itself, so changes made by callers change this object.
	 */
	public ArrayList<NotificationForUserVO> getNotificationForUserVOList() {
		return notificationForUserVOList;
	}

	public void setNotificationForUserVOList(ArrayList<NotificationForUserVO> notificationForUserVOList) {
		this.notificationForUserVOList = notificationForUserVOList;
	}
}
