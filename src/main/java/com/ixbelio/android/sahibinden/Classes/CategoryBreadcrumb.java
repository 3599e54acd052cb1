/*
 * Stores one step of a category path as a numeric id and a display label. It is Serializable
 * because ClassifiedDetail embeds lists of it.
 */
package com.ixbelio.android.sahibinden.Classes;

import java.io.Serializable;

/**
 * One level of a category path, from the top category down to the classified's own category.
 */
public class CategoryBreadcrumb implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * An int here, while CategoryInfo holds its id as a String.
	 */
	private int id;
	private String label;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
