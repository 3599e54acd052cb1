/*
 * Models a page of message headers together with its paging. The wrapper is not Serializable, but
 * each Message is, so a single header can be put in a Bundle while the whole page cannot.
 */
package com.ixbelio.android.sahibinden.Classes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * getMessages response.
 */
public class Messages {

	private List<Message> messages = new ArrayList<Message>();
	/**
	 * Null when never set, because unlike the list it has no default.
	 */
	private Paging paging;

	public List<Message> getMessages() {
		return messages;
	}

	public void setMessages(List<Message> messages) {
		this.messages = messages;
	}

	public Paging getPaging() {
		return paging;
	}

	public void setPaging(Paging paging) {
		this.paging = paging;
	}

	/**
	 * A message header; the body is fetched separately. flags may hold NEW and IMPORTANT. A null
	 * senderUser means the message comes from the site itself.
	 */
	public static class Message implements Serializable {

		private static final long serialVersionUID = 1L;

		private String id;
		private String subject;
		/**
		 * yyyy-MM-ddTHH:mm:ssZ, as Base.FormatDate expects.
		 */
		private String messageDate;
		/**
		 * Starts empty, so checking for NEW or IMPORTANT is a contains call that never needs a
		 * null guard unless the list was set to null.
		 */
		private List<String> flags = new ArrayList<String>();
		/**
		 * Not defaulted. For a message from the site it stays null, and calling getUsername on it
		 * would throw a NullPointerException.
		 */
		private UserInformation senderUser;
		private UserInformation recipientUser;
		private String classifiedId;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getSubject() {
			return subject;
		}

		public void setSubject(String subject) {
			this.subject = subject;
		}

		public String getMessageDate() {
			return messageDate;
		}

		public void setMessageDate(String messageDate) {
			this.messageDate = messageDate;
		}

		public List<String> getFlags() {
			return flags;
		}

		public void setFlags(List<String> flags) {
			this.flags = flags;
		}

		public UserInformation getSenderUser() {
			return senderUser;
		}

		public void setSenderUser(UserInformation senderUser) {
			this.senderUser = senderUser;
		}

		public UserInformation getRecipientUser() {
			return recipientUser;
		}

		public void setRecipientUser(UserInformation recipientUser) {
			this.recipientUser = recipientUser;
		}

		public String getClassifiedId() {
			return classifiedId;
		}

		public void setClassifiedId(String classifiedId) {
			this.classifiedId = classifiedId;
		}
	}
}
