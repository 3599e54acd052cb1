/*
 * Models a classified-list response: a list of Classified entries plus the Paging block for that
 * list. Classified adds favorite and view counts, highest bidder, stock, cargo payment, shipping
 * estimate and note on top of ClassifiedSummary, so code that needs only summary fields can treat
 * each entry as a ClassifiedSummary.
 */
package com.ixbelio.android.sahibinden.Classes;

import java.util.List;

/**
 * 
 * Classifieds Response Entity
 * 
 * 
 */
public class Classifieds {

	/**
	 * Public as well as exposed through accessors, so callers may use either; null until set.
	 */
	public List<Classified> classifieds;
	public Paging paging;

	public List<Classified> getClassifieds() {
		return classifieds;
	}

	public void setClassifieds(List<Classified> classifieds) {
		this.classifieds = classifieds;
	}

	public Paging getPaging() {
		return paging;
	}

	public void setPaging(Paging paging) {
		this.paging = paging;
	}

	/**
	 * A non-static inner class, so each instance is bound to an enclosing Classifieds and is
	 * created through one, as in outer.new Classified().
	 */
	public class Classified extends ClassifiedSummary {

		public int favoriteCount;
		public int viewCount;
		public UserInformation highestBidder;
		public int sellerApprovalWaitingCount;
		public int stockAmount;
		public String cargoPayment;
		public double shippingEstimate;
		public String note;
		
		
		
		
		
		public int getFavoriteCount() {
			return favoriteCount;
		}
		public void setFavoriteCount(int favoriteCount) {
			this.favoriteCount = favoriteCount;
		}
		public int getViewCount() {
			return viewCount;
		}
		public void setViewCount(int viewCount) {
			this.viewCount = viewCount;
		}
		public UserInformation getHighestBidder() {
			return highestBidder;
		}
		public void setHighestBidder(UserInformation highestBidder) {
			this.highestBidder = highestBidder;
		}
		public int getSellerApprovalWaitingCount() {
			return sellerApprovalWaitingCount;
		}
		public void setSellerApprovalWaitingCount(int sellerApprovalWaitingCount) {
			this.sellerApprovalWaitingCount = sellerApprovalWaitingCount;
		}
		public int getStockAmount() {
			return stockAmount;
		}
		public void setStockAmount(int stockAmount) {
			this.stockAmount = stockAmount;
		}
		public String getCargoPayment() {
			return cargoPayment;
		}
		public void setCargoPayment(String cargoPayment) {
			this.cargoPayment = cargoPayment;
		}
		public double getShippingEstimate() {
			return shippingEstimate;
		}
		public void setShippingEstimate(double shippingEstimate) {
			this.shippingEstimate = shippingEstimate;
		}
		public String getNote() {
			return note;
		}
		public void setNote(String note) {
			this.note = note;
		}

	}

}
