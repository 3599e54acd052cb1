/*
 * Holds one suggested phrase. The lower-case class name is used as it stands in the list type of
 * AutoCompleteResponse.
 */
package com.ixbelio.android.sahibinden.Classes;

/**
 * A phrase suggested by the autocomplete service.
 */
public class phraseSuggestions {

	private String phrase;

	public String getPhrase() {
		return phrase;
	}

	public void setPhrase(String phrase) {
		this.phrase = phrase;
	}
}
