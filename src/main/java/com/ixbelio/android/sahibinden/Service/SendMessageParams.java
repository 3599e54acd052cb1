/*
 * Plain bean with no logic. When it is posted through ServiceBase, Gson writes each field under
 * its own name as the JSON body, so renaming a field changes what the server receives. Fields left
 * null, such as an absent classified or subject, are dropped from the body by Gson's default.
 */
package com.ixbelio.android.sahibinden.Service;

/**
 * sendMessage body: the text, the recipient's user id, and optionally the classified and the
 * subject.
 */
public class SendMessageParams {

	private String message;
	private String toUser;
	private String classifiedId;
	private String subject;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getToUser() {
		return toUser;
	}

	public void setToUser(String toUser) {
		this.toUser = toUser;
	}

	public String getClassifiedId() {
		return classifiedId;
	}

	public void setClassifiedId(String classifiedId) {
		this.classifiedId = classifiedId;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}
}
