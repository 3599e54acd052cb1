/*
 * Bundles the autocomplete query inputs. size is an Integer rather than an int so that leaving it
 * unset, and thus omitted, differs from asking for zero.
 */
package com.ixbelio.android.sahibinden.Service;

/**
 * getAutoComplete parameters; null ones are left out of the query.
 */
public class AutoCompleteParameters {

	private String partialPhrase;
	private String categoryId;
	private Integer size;

	public String getPartialPhrase() {
		return partialPhrase;
	}

	public void setPartialPhrase(String partialPhrase) {
		this.partialPhrase = partialPhrase;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public Integer getSize() {
		return size;
	}

	public void setSize(Integer size) {
		this.size = size;
	}
}
