/*
 * Wraps the User object of a session with one getter and setter.
 */
package com.ixbelio.android.sahibinden.Classes;

/**
 * User login session entity
 * 
 * 
 */
public class SessionData {

	User userInfo;

	

	public User getUserInfo() {
		return userInfo;
	}



	public void setUserInfo(User userInfo) {
		this.userInfo = userInfo;
	}
	
	

}
