package com.cysaro.dronalite.vo;

/**
 * A user group of the app. AppVO holds a list of these, stored with the meta by flexjson, which
 * needs the no-argument constructor to read them back.
 */
public class GroupsVO {

	public GroupsVO() {
	}

	/** The group's id and name, as RecommendActivity lists and sends them. */
	private String group_id;
	private String group_name;

	public String getGroup_id() {
		return group_id;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public String getGroup_name() {
		return group_name;
	}

	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}
}
