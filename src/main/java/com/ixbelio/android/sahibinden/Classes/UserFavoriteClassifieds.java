/*
 * Holds one page of favorite classifieds as ClassifiedSummary rows, plus its paging. The list
 * starts empty, while paging stays null until set.
 */
package com.ixbelio.android.sahibinden.Classes;

import java.util.ArrayList;
import java.util.List;

/**
 * getFavoriteClassifieds response.
 */
public class UserFavoriteClassifieds {

	private List<ClassifiedSummary> classifieds = new ArrayList<ClassifiedSummary>();
	private Paging paging;

	public List<ClassifiedSummary> getClassifieds() {
		return classifieds;
	}

	public void setClassifieds(List<ClassifiedSummary> classifieds) {
		this.classifieds = classifieds;
	}

	public Paging getPaging() {
		return paging;
	}

	public void setPaging(Paging paging) {
		this.paging = paging;
	}
}
