/*
 * Holds the saved searches as id and title pairs in a list that starts empty. The meta of one
 * saved search comes separately as a SearchDetail.
 */
package com.ixbelio.android.sahibinden.Classes;

import java.util.ArrayList;
import java.util.List;

/**
 * getFavoriteSearches response.
 */
public class Searches {

	private List<Search> searches = new ArrayList<Search>();

	public List<Search> getSearches() {
		return searches;
	}

	public void setSearches(List<Search> searches) {
		this.searches = searches;
	}

	/**
	 * A saved search.
	 */
	public static class Search {

		private String id;
		private String title;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}
	}
}
