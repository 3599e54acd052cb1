/*
 * Holds a string id and a display label. Places, search choices, sortings and detail sections
 * extend it and so are all Serializable.
 */
package com.ixbelio.android.sahibinden.Classes;

import java.io.Serializable;

/**
 * An entry the server names by id and label: a place, a choice of a search element, a sorting.
 */
public class IdLabel implements Serializable {

	private static final long serialVersionUID = 1L;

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
