/*
 * Plain bean with a single field that Gson writes as the JSON body; Gson leaves the title out when
 * it is null.
 */
package com.ixbelio.android.sahibinden.Service;

/**
 * addFavoriteSearch body: the title of the saved search (the search itself goes in the
 * query).
 */
public class SearchParamsForSave2 {

	private String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
