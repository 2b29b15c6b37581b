package com.cysaro.dronalite.vo;

import java.util.HashMap;

/**
 * The access requests that could not be sent and wait for the next DeferredHits upload, kept as
 * flexjson text in pending_access_table. map holds each request JSON under its key.
 */
public class PendingAccessVO {

	private HashMap<String, String> map = new HashMap<String, String>();

	public PendingAccessVO() {
	}

	public HashMap<String, String> getMap() {
		return map;
	}

	public void setMap(HashMap<String, String> map) {
		this.map = map;
	}
}
