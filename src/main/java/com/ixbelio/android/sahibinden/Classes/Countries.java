/*
 * Wraps the Country entries of a country lookup. The list starts empty, so a reply without it
 * reads as empty.
 */
package com.ixbelio.android.sahibinden.Classes;

import java.util.ArrayList;
import java.util.List;

/**
 * getCountries response.
 */
public class Countries {

	private List<Country> countries = new ArrayList<Country>();

	public List<Country> getCountries() {
		return countries;
	}

	public void setCountries(List<Country> countries) {
		this.countries = countries;
	}
}
