/*
 * Wraps the Town entries of a town lookup in a list that starts empty.
 */
package com.ixbelio.android.sahibinden.Classes;

import java.util.ArrayList;
import java.util.List;

/**
 * getTowns response.
 */
public class Towns {

	private List<Town> towns = new ArrayList<Town>();

	public List<Town> getTowns() {
		return towns;
	}

	public void setTowns(List<Town> towns) {
		this.towns = towns;
	}
}
