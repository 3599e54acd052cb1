/*
 * Holds the status that updateClassified sends in its PUT body.
 */
package com.ixbelio.android.sahibinden.Service;

public class UpdateClassifiedParams {
	String status;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
