/*
 * Wraps the search meta of a saved search. Unlike the list fields elsewhere, it is null until set.
 */
package com.ixbelio.android.sahibinden.Classes;

/**
 * getFavoriteSearchDetail response: the saved search's meta.
 */
public class SearchDetail {

	private CategorySearchMeta searchMeta;

	public CategorySearchMeta getSearchMeta() {
		return searchMeta;
	}

	public void setSearchMeta(CategorySearchMeta searchMeta) {
		this.searchMeta = searchMeta;
	}
}
