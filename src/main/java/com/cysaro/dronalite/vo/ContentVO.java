/*
 * Holds two linked lists of `DataVO`, a full one and a filtered one, each returned and replaced as
 * live references.
 */
package com.cysaro.dronalite.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedList;

public class ContentVO implements Parcelable {
	LinkedList<DataVO> map = new LinkedList<DataVO>();
	LinkedList<DataVO> filtermap = new LinkedList<DataVO>();

	public LinkedList<DataVO> getMap() {
		return map;
	}

	public void setMap(LinkedList<DataVO> map) {
		this.map = map;
	}

	public LinkedList<DataVO> getFiltermap() {
		return filtermap;
	}

	public void setFiltermap(LinkedList<DataVO> filtermap) {
		this.filtermap = filtermap;
	}

	
	@Override
	public int describeContents() {
		// 0 declares that the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
