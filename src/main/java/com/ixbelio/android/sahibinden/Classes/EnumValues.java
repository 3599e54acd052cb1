/*
 * Adds nothing to the id and label pair of IdLabel.
 */
package com.ixbelio.android.sahibinden.Classes;

/**
 * One choice of a search element.
 */
public class EnumValues extends IdLabel {

	private static final long serialVersionUID = 1L;
}
