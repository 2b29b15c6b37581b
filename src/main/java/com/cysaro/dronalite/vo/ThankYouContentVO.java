package com.cysaro.dronalite.vo;

import java.io.Serializable;

/**
 * The title and text shown after a form is sent (thankyou_content). DataVO holds one and is
 * serialized, so this class stays Serializable. Both start as "".
 */
public class ThankYouContentVO implements Serializable {

	private String title = "";
	private String text = "";

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
