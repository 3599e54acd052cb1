/*
 * Holds a paging offset and size under the same names as Paging, and implements Serializable so it
 * can be stored with Bundle.putSerializable.
 */
package com.ixbelio.android.sahibinden.Classes;

import java.io.Serializable;

public class PagingParams implements Serializable {

	public int pagingOffset;
	public int pagingSize;
	
	
	
	public int getPagingOffset() {
		return pagingOffset;
	}
	public void setPagingOffset(int pagingOffset) {
		this.pagingOffset = pagingOffset;
	}
	public int getPagingSize() {
		return pagingSize;
	}
	public void setPagingSize(int pagingSize) {
		this.pagingSize = pagingSize;
	}
	
	
}
