/*
 * Marks an IdLabel id/label pair as a district and adds no fields.
 */
package com.ixbelio.android.sahibinden.Classes;

public class District extends IdLabel {

	private static final long serialVersionUID = 1L;
}
