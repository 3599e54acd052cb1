/*
 * Holds bought or sold classifieds in a list that starts empty. Each entry is a Transaction that
 * inherits every field of ClassifiedSummary unchanged.
 */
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
	public static class Transaction extends ClassifiedSummary {
	}
}
