/*
 * Describes a member with id, names, phone, registration date and transaction count. It is
 * Serializable because ClassifiedDetail and Messages.Message embed it and travel in Bundles. Three
 * fields are public and also have getters and setters, so both ways reach the same value.
 */
package com.ixbelio.android.sahibinden.Classes;

import java.io.Serializable;

/**
 * A member as the service describes it: the logged-in user, a seller, or a message's sender
 * or recipient. id, username and mobilePhone are read directly by the screens, so they are
 * public.
 */
public class UserInformation implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String username;
	private String firstname;
	private String lastname;
	public String mobilePhone;
	/**
	 * yyyy-MM-ddTHH:mm:ssZ, as Base.FormatDate expects.
	 */
	private String registrationDate;
	/**
	 * Stays 0 when never set, which cannot be told apart from a real count of zero.
	 */
	private int transactionCount;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getFirstname() {
		return firstname;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public String getLastname() {
		return lastname;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getRegistrationDate() {
		return registrationDate;
	}

	public void setRegistrationDate(String registrationDate) {
		this.registrationDate = registrationDate;
	}

	public int getTransactionCount() {
		return transactionCount;
	}

	public void setTransactionCount(int transactionCount) {
		this.transactionCount = transactionCount;
	}
}
