/*
 * Stores a chosen range as text bounds under the element name, and SearchParameters finds entries
 * by name ignoring case. For example, name price with min 100 and max 500 gives price_min=100 and
 * price_max=500.
 */
package com.ixbelio.android.sahibinden.Classes;

import java.io.Serializable;

/**
 * A chosen range of a RANGE element, sent as name_min and name_max.
 */
public class RangeInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String min;
	private String max;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMin() {
		return min;
	}

	public void setMin(String min) {
		this.min = min;
	}

	public String getMax() {
		return max;
	}

	public void setMax(String max) {
		this.max = max;
	}
}
