package com.ixbelio.android.sahibinden.Classes;

/**
 * A sorting the search service offers.
 */
public class SortingInfo {

	private String id;
	private String label;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
