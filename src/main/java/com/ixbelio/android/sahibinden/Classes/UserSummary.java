/*
 * Counter bean for a user: messages, basket items, and items waiting on seller cargo, buyer
 * approval or comments. All five are public int fields with matching accessors, so an unset
 * counter reads as 0 rather than null, and a missing value cannot be told apart from a real zero.
 */
package com.ixbelio.android.sahibinden.Classes;

public class UserSummary {
 

	public int messageCount;
	public int basketCount;
	public int sellerCargoWaitingCount;
	public int buyerApprovalWaitingCount;
	public int commentWaitingCount;
	
	
	
	public int getMessageCount() {
		return messageCount;
	}
	public void setMessageCount(int messageCount) {
		this.messageCount = messageCount;
	}
	public int getBasketCount() {
		return basketCount;
	}
	public void setBasketCount(int basketCount) {
		this.basketCount = basketCount;
	}
	public int getSellerCargoWaitingCount() {
		return sellerCargoWaitingCount;
	}
	public void setSellerCargoWaitingCount(int sellerCargoWaitingCount) {
		this.sellerCargoWaitingCount = sellerCargoWaitingCount;
	}
	public int getBuyerApprovalWaitingCount() {
		return buyerApprovalWaitingCount;
	}
	public void setBuyerApprovalWaitingCount(int buyerApprovalWaitingCount) {
		this.buyerApprovalWaitingCount = buyerApprovalWaitingCount;
	}
	public int getCommentWaitingCount() {
		return commentWaitingCount;
	}
	public void setCommentWaitingCount(int commentWaitingCount) {
		this.commentWaitingCount = commentWaitingCount;
	}
	
	
	
	
	
}
