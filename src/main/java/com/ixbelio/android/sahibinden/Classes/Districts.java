/*
 * Wraps the District entries of a district lookup. The list starts empty, so a reply without it
 * reads as empty.
 */
package com.ixbelio.android.sahibinden.Classes;

import java.util.ArrayList;
import java.util.List;

/**
 * getDistricts response.
 */
public class Districts {

	private List<District> districts = new ArrayList<District>();

	public List<District> getDistricts() {
		return districts;
	}

	public void setDistricts(List<District> districts) {
		this.districts = districts;
	}
}
