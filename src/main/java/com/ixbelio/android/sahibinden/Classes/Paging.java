/*
 * Paging block of a list response, holding page size, total result count and offset as public int
 * fields with matching accessors; unset values read as 0.
 */
package com.ixbelio.android.sahibinden.Classes;

public class Paging {
	public int pagingSize;
	public int totalResults;
	public int pagingOffset;
	
	
	
	public int getPagingSize() {
		return pagingSize;
	}
	public void setPagingSize(int pagingSize) {
		this.pagingSize = pagingSize;
	}
	public int getTotalResults() {
		return totalResults;
	}
	public void setTotalResults(int totalResults) {
		this.totalResults = totalResults;
	}
	public int getPagingOffset() {
		return pagingOffset;
	}
	public void setPagingOffset(int pagingOffset) {
		this.pagingOffset = pagingOffset;
	}
	
	
	
}
