/*
 * Pairs a label with a value, both as text. It is Serializable so it can travel inside a
 * ClassifiedDetail section that is put into a Bundle.
 */
package com.ixbelio.android.sahibinden.Classes;

import java.io.Serializable;

/**
 * One label/value row of a classified detail section. In a "condensed" section the value is
 * "true" for the attributes that apply.
 */
public class AttributeObj implements Serializable {

	private static final long serialVersionUID = 1L;

	private String label;
	/**
	 * Kept as a string even for condensed flags, so callers compare it with the text "true".
	 */
	private String value;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
