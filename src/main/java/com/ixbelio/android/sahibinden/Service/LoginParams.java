/*
 * Holds the username and the password text that a login request is built from.
 */
package com.ixbelio.android.sahibinden.Service;

/**
 * login body. Services.login replaces the password with its hash before sending.
 */
public class LoginParams {

	private String username;
	private String password;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
