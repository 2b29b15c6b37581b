package com.cysaro.dronalite.vo;

/**
 * One row of the user list: picture URL, name and user id, plus whether the row is selected.
 * Two rows are equal when they hold the same user id, so a page that repeats a user adds no
 * second row.
 */
public class UserListRow {

	private String profilePicUrl;
	private String userName;
	private String userId;
	private boolean isSelected = false;

	public UserListRow(String profilePicUrl, String userName, String userId) {
		this.profilePicUrl = profilePicUrl;
		this.userName = userName;
		this.userId = userId;
	}

	public String getProfilePicUrl() {
		return profilePicUrl;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserId() {
		return userId;
	}

	public boolean getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof UserListRow)) {
			return false;
		}
		String otherId = ((UserListRow) o).userId;
		return userId == null ? otherId == null : userId.equals(otherId);
	}

	@Override
	public int hashCode() {
		return userId == null ? 0 : userId.hashCode();
	}
}
