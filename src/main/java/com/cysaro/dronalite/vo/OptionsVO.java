/*
 * Holds an int index, which defaults to 0, and two strings, _O and _R, which start as "", each
 * read and written through plain accessors.
 */
package com.cysaro.dronalite.vo;

import java.io.Serializable;

public class OptionsVO implements Serializable {

	private int index;
	private String _O = "", _R = "";

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String get_O() {
		return _O;
	}

	public void set_O(String _O) {
		this._O = _O;
	}

	public String get_R() {
		return _R;
	}

	public void set_R(String _R) {
		this._R = _R;
	}

}
