/*
 * Adds nothing to IdLabel and only names the type of a sort option.
 */
package com.ixbelio.android.sahibinden.Classes;

/**
 * A sorting the search service offers.
 */
public class SortingInfo extends IdLabel {

	private static final long serialVersionUID = 1L;
}
