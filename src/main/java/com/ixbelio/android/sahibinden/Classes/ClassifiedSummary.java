/*
 * Models one row of a result list: id, title, price with currency, thumbnail URL, flag names,
 * category path, expiry date and status. Unlike ClassifiedDetail it is not Serializable, so it
 * cannot go into a Bundle as it is. Transactions.Transaction extends it unchanged.
 */
package com.ixbelio.android.sahibinden.Classes;

import java.util.ArrayList;
import java.util.List;

/**
 * A classified as it appears in result lists. flags name list icons (drawable
 * "classifiedlist_" plus the lower-cased flag). Lists start empty, so an answer without them
 * reads as empty.
 */
public class ClassifiedSummary {

	private String id;
	private String title;
	/**
	 * 0 means no price given.
	 */
	private double price;
	/**
	 * TL, USD, EUR or GBP.
	 */
	private String currency;
	private String imageUrl;
	/**
	 * Each flag becomes a drawable name: a flag ABC gives classifiedlist_abc.
	 */
	private List<String> flags = new ArrayList<String>();
	/**
	 * Same order as in ClassifiedDetail, top category first.
	 */
	private List<CategoryBreadcrumb> categoryBreadcrumb = new ArrayList<CategoryBreadcrumb>();
	private String expiryDate;
	/**
	 * Publishing state, e.g. active, passive, expired.
	 */
	private String status;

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

	public List<String> getFlags() {
		return flags;
	}

	public void setFlags(List<String> flags) {
		this.flags = flags;
	}

	public List<CategoryBreadcrumb> getCategoryBreadcrumb() {
		return categoryBreadcrumb;
	}

	public void setCategoryBreadcrumb(List<CategoryBreadcrumb> categoryBreadcrumb) {
		this.categoryBreadcrumb = categoryBreadcrumb;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
