/*
 * Pairs the logged-in member's UserInformation with the session token. Both stay null until set.
 */
package com.ixbelio.android.sahibinden.Classes;

/**
 * login response: the user's information and the session token that later requests carry.
 */
public class User {

	private UserInformation user;
	private String token;

	public UserInformation getUser() {
		return user;
	}

	public void setUser(UserInformation user) {
		this.user = user;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
