package com.cysaro.dronalite.vo;

import java.util.ArrayList;

/**
 * The app's stored meta: the application settings, the signed-in user, the categories and the
 * action buttons. It is kept as flexjson text in meta_data_table.
 */
public class MetaVO {

	private AppVO applicationVO;
	private UserRegistrationDetailsVO userVO;
	private ArrayList<CategoryVO> categoryarray;
	private ArrayList<CategoryVO> actionarray;
	private boolean migrationDone = false;

	/**
	 * Makes all four parts, so a fresh or reset meta (and an empty database read) can be used at
	 * once.
	 */
	public MetaVO() {
		applicationVO = new AppVO();
		userVO = new UserRegistrationDetailsVO();
		categoryarray = new ArrayList<CategoryVO>();
		actionarray = new ArrayList<CategoryVO>();
	}

	public AppVO getApplicationVO() {
		return applicationVO;
	}

	public void setApplicationVO(AppVO applicationVO) {
		this.applicationVO = applicationVO;
	}

	public UserRegistrationDetailsVO getUserVO() {
		return userVO;
	}

	public void setUserVO(UserRegistrationDetailsVO userVO) {
		this.userVO = userVO;
	}

	/**
	 * Returns the stored list itself, so changes made by callers change this object.
	 */
	public ArrayList<CategoryVO> getCategoryarray() {
		return categoryarray;
	}

	public void setCategoryarray(ArrayList<CategoryVO> categoryarray) {
		this.categoryarray = categoryarray;
	}

	/**
	 * Returns the stored list itself, so changes made by callers change this object.
	 */
	public ArrayList<CategoryVO> getActionarray() {
		return actionarray;
	}

	public void setActionarray(ArrayList<CategoryVO> actionarray) {
		this.actionarray = actionarray;
	}

	public boolean isMigrationDone() {
		return migrationDone;
	}

	public void setMigrationDone(boolean migrationDone) {
		this.migrationDone = migrationDone;
	}
}
