package com.google.android.apps.analytics;

import android.content.Context;

/**
 * Stand-in for the old mobile analytics tracker, which no package registry serves. It records
 * nothing, sends nothing and never blocks.
 */
public class GoogleAnalyticsTracker {

	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public void startNewSession(String accountId, Context context) {
	}

	/**
	 * Records nothing in this stub, whereas the real tracker stores the page view until dispatch
	 * sends it.
	 */
	public void trackPageView(String page) {
	}

	public boolean dispatch() {
		return false;
	}

	public void stopSession() {
	}
}
