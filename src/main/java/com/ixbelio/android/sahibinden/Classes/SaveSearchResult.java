/*
 * Wraps one favoriteSearchId string with accessors; Serializable, so it can be stored in a Bundle.
 */
package com.ixbelio.android.sahibinden.Classes;

import java.io.Serializable;

/**
 * saveFavoriteSearch result
 * 
 * 
 */
public class SaveSearchResult  implements Serializable{

	String favoriteSearchId;

	public String getFavoriteSearchId() {
		return favoriteSearchId;
	}

	public void setFavoriteSearchId(String favoriteSearchId) {
		this.favoriteSearchId = favoriteSearchId;
	}
	
	
	
}
