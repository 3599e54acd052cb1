/*
 * Carries a CategorySearchMeta together with a JSONObject, so one return value can hand both to a
 * caller through plain accessors.
 */
package com.ixbelio.android.sahibinden.Classes;

import org.json.JSONObject;

/**
 * getCategoryAttribute Response Entity
 * 
 * 
 */
public class CategorySearchMetaAndJson {

	CategorySearchMeta c;
	JSONObject json;

	public CategorySearchMeta getC() {
		return c;
	}

	public void setC(CategorySearchMeta c) {
		this.c = c;
	}

	public JSONObject getJson() {
		return json;
	}

	public void setJson(JSONObject json) {
		this.json = json;
	}

}
