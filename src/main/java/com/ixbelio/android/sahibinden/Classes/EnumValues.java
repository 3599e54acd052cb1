package com.ixbelio.android.sahibinden.Classes;

import java.io.Serializable;

/**
 * One choice of a search element.
 */
public class EnumValues implements Serializable {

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
