/*
 * Marks an IdLabel id/label pair as a country and adds no fields.
 */
package com.ixbelio.android.sahibinden.Classes;

public class Country extends IdLabel {

	private static final long serialVersionUID = 1L;
}
