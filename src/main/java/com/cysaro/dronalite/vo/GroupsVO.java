package com.cysaro.dronalite.vo;

/**
 * A user group of the app. AppVO holds a list of these, stored with the meta by flexjson, which
 * needs the no-argument constructor to read them back.
 */
public class GroupsVO {

	public GroupsVO() {
	}
}
