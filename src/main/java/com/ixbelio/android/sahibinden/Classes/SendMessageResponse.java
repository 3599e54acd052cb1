/*
 * Carries the messageId string of a sent message through one getter and setter.
 */
package com.ixbelio.android.sahibinden.Classes;

/**
 * sendMessage result
 * 
 * 
 */
public class SendMessageResponse {

	String messageId;

	
	
	public String getMessageId() {
		return messageId;
	}



	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}
	
	
	
}
