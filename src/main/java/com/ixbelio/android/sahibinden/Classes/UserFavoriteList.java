/*
 * Wraps a list of UserInformation sellers, exposed as a public field and through accessors.
 */
package com.ixbelio.android.sahibinden.Classes;

import java.util.List;

public class UserFavoriteList {
	
public List<UserInformation> sellers;

public List<UserInformation> getSellers() {
	return sellers;
}

public void setSellers(List<UserInformation> sellers) {
	this.sellers = sellers;
}

}
