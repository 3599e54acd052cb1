/*
 * Wraps the City entries of a city lookup in a list that starts empty and is null only if set so.
 */
package com.ixbelio.android.sahibinden.Classes;

import java.util.ArrayList;
import java.util.List;

/**
 * getCities response.
 */
public class Cities {

	private List<City> cities = new ArrayList<City>();

	public List<City> getCities() {
		return cities;
	}

	public void setCities(List<City> cities) {
		this.cities = cities;
	}
}
