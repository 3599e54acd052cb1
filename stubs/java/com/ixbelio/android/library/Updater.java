package com.ixbelio.android.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

/**
 * Stand-in for the maker's update check library, which no package registry serves. It never
 * finds an update: it starts the main intent it is given and, when asked, finishes the caller.
 */
public class Updater extends AsyncTask<Void, Void, Boolean> {

	private final Context context;
	private final Activity caller;
	private final boolean finishCaller;
	private final Intent mainIntent;

	public Updater(Context context, Activity caller, boolean finishCaller, String applicationName,
			String userAgent, Intent mainIntent) {
		this.context = context;
		this.caller = caller;
		this.finishCaller = finishCaller;
		this.mainIntent = mainIntent;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return Boolean.FALSE;
	}

	@Override
	protected void onPostExecute(Boolean updateFound) {
		context.startActivity(mainIntent);
		if (finishCaller)
			caller.finish();
	}
}
