/*
 * Response holder carrying a list of CategoryInfo entries through one getter and setter.
 */
package com.ixbelio.android.sahibinden.Classes;

import java.util.List;

/**
 * get Categories Response Entity
 * 
 * 
 */
public class Categories {

	List<CategoryInfo> c;
	
	public List<CategoryInfo> getC() {
		return c;
	}

	public void setC(List<CategoryInfo> c) {
		this.c = c;
	}
	
	
	
}
