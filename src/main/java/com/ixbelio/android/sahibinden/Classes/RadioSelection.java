/*
 * Records one single choice as a parameter name, the value sent and the label shown.
 * SearchParameters keeps these in radio_List and finds them by name, ignoring case.
 */
package com.ixbelio.android.sahibinden.Classes;

import java.io.Serializable;

/**
 * A chosen value of a RADIO, COMBO or LIST element (or the sorting), sent as
 * parameterName=selectedValue.
 */
public class RadioSelection implements Serializable {

	private static final long serialVersionUID = 1L;

	private String parameterName;
	private String selectedValue;
	/**
	 * Display text only, not part of the parameterName=selectedValue pair.
	 */
	private String selectedLabel;

	public String getParameterName() {
		return parameterName;
	}

	public void setParameterName(String parameterName) {
		this.parameterName = parameterName;
	}

	public String getSelectedValue() {
		return selectedValue;
	}

	public void setSelectedValue(String selectedValue) {
		this.selectedValue = selectedValue;
	}

	public String getSelectedLabel() {
		return selectedLabel;
	}

	public void setSelectedLabel(String selectedLabel) {
		this.selectedLabel = selectedLabel;
	}
}
