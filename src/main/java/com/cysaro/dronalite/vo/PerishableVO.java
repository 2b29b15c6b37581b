package com.cysaro.dronalite.vo;

import java.io.Serializable;

/**
 * When a content item perishes (perish_on, perish_after) and whether it is then deleted. DataVO
 * holds one and is serialized, so this class stays Serializable.
 */
public class PerishableVO implements Serializable {

	private String perishOn = "";
	private String perishAfter = "";
	private boolean delete_on_perish;

	public String getPerishOn() {
		return perishOn;
	}

	public void setPerishOn(String perishOn) {
		this.perishOn = perishOn;
	}

	public String getPerishAfter() {
		return perishAfter;
	}

	public void setPerishAfter(String perishAfter) {
		this.perishAfter = perishAfter;
	}

	public boolean isDelete_on_perish() {
		return delete_on_perish;
	}

	public void setDelete_on_perish(boolean delete_on_perish) {
		this.delete_on_perish = delete_on_perish;
	}
}
