/*
 * Marks an IdLabel id/label pair as a town and adds no fields.
 */
package com.ixbelio.android.sahibinden.Classes;

public class Town extends IdLabel {

	private static final long serialVersionUID = 1L;
}
