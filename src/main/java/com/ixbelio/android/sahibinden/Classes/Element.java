/*
 * Describes one search field of a category: its query parameter name, label, input type, whether
 * several choices may be picked, range limits and the choices themselves. The chosen values travel
 * in SearchParameters as RadioSelection, RangeInfo or checkList entries.
 */
package com.ixbelio.android.sahibinden.Classes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A search element of a category's search meta. inputType is one of CATEGORY, QUERY_TEXT,
 * CHECKBOX, RADIO, COMBO, LIST, RANGE, ADDRESS, GEOLOCATION; name is the query parameter
 * name.
 */
public class Element implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String label;
	private String inputType;
	/**
	 * Defaults to false when never set.
	 */
	private boolean multiSelect;
	/**
	 * Limits are kept as text, as RangeInfo also keeps them. For a RANGE element named price, the
	 * chosen range is sent as price_min and price_max.
	 */
	private String minValue;
	private String maxValue;
	/**
	 * Choices for types such as RADIO, COMBO and LIST. It starts empty for types without choices.
	 */
	private List<EnumValues> enumValues = new ArrayList<EnumValues>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getInputType() {
		return inputType;
	}

	public void setInputType(String inputType) {
		this.inputType = inputType;
	}

	public boolean isMultiSelect() {
		return multiSelect;
	}

	public void setMultiSelect(boolean multiSelect) {
		this.multiSelect = multiSelect;
	}

	public String getMinValue() {
		return minValue;
	}

	public void setMinValue(String minValue) {
		this.minValue = minValue;
	}

	public String getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(String maxValue) {
		this.maxValue = maxValue;
	}

	public List<EnumValues> getEnumValues() {
		return enumValues;
	}

	public void setEnumValues(List<EnumValues> enumValues) {
		this.enumValues = enumValues;
	}
}
