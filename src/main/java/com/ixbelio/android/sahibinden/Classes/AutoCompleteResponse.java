/*
 * Carries an autocomplete answer as two independent lists, typed-phrase matches and category
 * matches, which callers read through the getters.
 */
package com.ixbelio.android.sahibinden.Classes;

import java.util.ArrayList;
import java.util.List;

/**
 * getAutoComplete response: phrase suggestions and category suggestions. Both lists start
 * empty, so a response lacking one of them reads as an empty list.
 */
public class AutoCompleteResponse {

	/**
	 * The element type phraseSuggestions is a separate top-level class, while categorySuggestions
	 * is nested below. A setter given null replaces the empty default with null.
	 */
	private List<phraseSuggestions> phraseSuggestions = new ArrayList<phraseSuggestions>();
	private List<categorySuggestions> categorySuggestions = new ArrayList<categorySuggestions>();

	public List<phraseSuggestions> getPhraseSuggestions() {
		return phraseSuggestions;
	}

	public void setPhraseSuggestions(List<phraseSuggestions> phraseSuggestions) {
		this.phraseSuggestions = phraseSuggestions;
	}

	public List<categorySuggestions> getCategorySuggestions() {
		return categorySuggestions;
	}

	public void setCategorySuggestions(List<categorySuggestions> categorySuggestions) {
		this.categorySuggestions = categorySuggestions;
	}

	/**
	 * A category whose name matches the typed phrase; tapping it searches the category by its
	 * id.
	 */
	public static class categorySuggestions {

		/**
		 * Held as an int, whereas CategoryInfo and AutoCompleteParameters keep category ids as
		 * text, so a conversion is needed between them.
		 */
		private int categoryId;
		private String name;

		public int getCategoryId() {
			return categoryId;
		}

		public void setCategoryId(int categoryId) {
			this.categoryId = categoryId;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}
}
