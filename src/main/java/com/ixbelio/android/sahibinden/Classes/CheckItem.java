package com.ixbelio.android.sahibinden.Classes;

import java.io.Serializable;

/**
 * Custom check list item 
 * 
 * 
 */
public class CheckItem  implements Serializable{

	/**
	 * No accessors, so this field is reachable only from this package.
	 */
	String name;
	
	
}
