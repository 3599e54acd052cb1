/*
 * Same shape as CategorySearchMetaAndJson, pairing a SearchDetail with a JSONObject through plain
 * accessors.
 */
package com.ixbelio.android.sahibinden.Classes;

import org.json.JSONObject;

/**
 * for search detail Entity
 * 
 */
public class SearchDetailAndJson {

	SearchDetail c;
	JSONObject json;

	public SearchDetail getC() {
		return c;
	}

	public void setC(SearchDetail c) {
		this.c = c;
	}

	public JSONObject getJson() {
		return json;
	}

	public void setJson(JSONObject json) {
		this.json = json;
	}

}
