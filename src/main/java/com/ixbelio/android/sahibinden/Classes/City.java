/*
 * Marks an IdLabel id/label pair as a city and adds no fields.
 */
package com.ixbelio.android.sahibinden.Classes;

public class City extends IdLabel {

	private static final long serialVersionUID = 1L;
}
