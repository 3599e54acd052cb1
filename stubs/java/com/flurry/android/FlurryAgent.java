package com.flurry.android;

import android.content.Context;

/**
 * Stand-in for the Flurry analytics agent, which no package registry serves. It records nothing
 * and returns at once; the app only starts and ends a session with it.
 */
public final class FlurryAgent {

	private FlurryAgent() {
	}

	/**
	 * Does nothing in this stub, whereas the real agent starts an analytics session for the given
	 * key.
	 */
	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}
}
