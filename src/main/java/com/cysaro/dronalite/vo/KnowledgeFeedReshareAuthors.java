package com.cysaro.dronalite.vo;

/**
 * A user who reshared a feed item, kept as a flexjson list in reshareAuthorList_table.
 */
public class KnowledgeFeedReshareAuthors {

	private String userId = "";
	private String userName = "";
	private String userProfileUrl = "";

	public KnowledgeFeedReshareAuthors() {
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserProfileUrl() {
		return userProfileUrl;
	}

	public void setUserProfileUrl(String userProfileUrl) {
		this.userProfileUrl = userProfileUrl;
	}
}
