/*
 * Holds one page of a classified search response: the summary entries, their Paging block, the
 * attributeInfo strings, the sorting options with the id of the current sort, and the last update
 * time kept as a string. Fields are package-private, so code outside this package reaches them
 * only through the accessors.
 */
package com.ixbelio.android.sahibinden.Classes;

import java.util.List;

/**
 * Search Classified Result Entity
 * 
 * 
 */
public class SearchClassifiedResult {

	String[] attributeInfo;
	String lastUpdateTime;
	String currentSortingId;
	List<SortingInfo> sortingInfo;
	List<ClassifiedSummary> classifieds;
	Paging paging;
	
	
	
	public List<ClassifiedSummary> getClassifieds() {
		return classifieds;
	}
	public void setClassifieds(List<ClassifiedSummary> classifieds) {
		this.classifieds = classifieds;
	}
	public String getLastUpdateTime() {
		return lastUpdateTime;
	}
	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}
	public Paging getPaging() {
		return paging;
	}
	public void setPaging(Paging paging) {
		this.paging = paging;
	}
	/**
	 * Returns the array itself, so changes the caller makes to its elements show up in this
	 * object.
	 */
	public String[] getAttributeInfo() {
		return attributeInfo;
	}
	public void setAttributeInfo(String[] attributeInfo) {
		this.attributeInfo = attributeInfo;
	}
	public String getCurrentSortingId() {
		return currentSortingId;
	}
	public void setCurrentSortingId(String currentSortingId) {
		this.currentSortingId = currentSortingId;
	}
	public List<SortingInfo> getSortingInfo() {
		return sortingInfo;
	}
	public void setSortingInfo(List<SortingInfo> sortingInfo) {
		this.sortingInfo = sortingInfo;
	}
	
	
	
	
	
	
}
