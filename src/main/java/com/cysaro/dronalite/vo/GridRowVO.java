package com.cysaro.dronalite.vo;

import java.io.Serializable;

/**
 * One row of a grid control of a form: the row's text (value) and the answer given for it.
 * FormBuilderVO holds a list of these inside the serialized DataVO, so this class stays
 * Serializable. Both start as "".
 */
public class GridRowVO implements Serializable {

	private String value = "";
	private String answer = "";

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}
}
