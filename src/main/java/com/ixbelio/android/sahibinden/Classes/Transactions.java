package com.ixbelio.android.sahibinden.Classes;

import java.util.ArrayList;
import java.util.List;

/**
 * getTransactions response.
 */
public class Transactions {

	private List<Transaction> transactions = new ArrayList<Transaction>();

	public List<Transaction> getTransactions() {
		return transactions;
	}

	public void setTransactions(List<Transaction> transactions) {
		this.transactions = transactions;
	}

	/**
	 * A bought or sold classified.
	 */
	public static class Transaction {

		private String id;
		private String title;
		private double price;
		private String currency;
		private String imageUrl;
		private List<CategoryBreadcrumb> categoryBreadcrumb = new ArrayList<CategoryBreadcrumb>();

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public double getPrice() {
			return price;
		}

		public void setPrice(double price) {
			this.price = price;
		}

		public String getCurrency() {
			return currency;
		}

		public void setCurrency(String currency) {
			this.currency = currency;
		}

		public String getImageUrl() {
			return imageUrl;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public List<CategoryBreadcrumb> getCategoryBreadcrumb() {
			return categoryBreadcrumb;
		}

		public void setCategoryBreadcrumb(List<CategoryBreadcrumb> categoryBreadcrumb) {
			this.categoryBreadcrumb = categoryBreadcrumb;
		}
	}
}
