package com.ixbelio.android.sahibinden;

import android.app.Activity;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ListView;

import com.ixbelio.android.sahibinden.Classes.MyHandler;
import com.ixbelio.android.sahibinden.Service.Services;

/**
 * Base list screen: shows a shared, non-cancelable progress dialog and builds a service with no
 * user.
 */
public class MyListActivity extends ListActivity {

	public Services service;
	final Activity act = this;
	public ApplicationUtilities util;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// set list theme, before the list view and content are built, so that it styles them
		setTheme(R.style.ListViewStyle);
		super.onCreate(savedInstanceState);
		// The application object must be an ApplicationUtilities, or this cast throws
		// ClassCastException.
		util = (ApplicationUtilities) act.getApplication();

		// A dialog an earlier screen still shows is dismissed before this screen's own replaces
		// it, as nothing could reach it afterwards.
		if (util.getMyProgressDialog() != null && util.getMyProgressDialog().isShowing()) {
			util.getMyProgressDialog().dismiss();
		}
		createProgressDialog();
		util.getMyProgressDialog().show();

		service = new Services(this, null);
		service.b.setHand(new MyHandler(act));

		// set listview background
		final ListView lv = getListView();
		lv.setBackgroundResource(R.color.WhiteColor);
		// Transparent cache hint keeps the white background while the list scrolls.
		lv.setCacheColorHint(Color.TRANSPARENT);
	}

	private void createProgressDialog() {
		// Default Progress dailog is created
		final ProgressDialog progress = new ProgressDialog(act);
		progress.setTitle(null);
		progress.setIndeterminate(true);
		progress.setCancelable(false);
		progress.setMessage(act.getString(R.string.info_pleasewait));

		util.setMyProgressDialog(progress);
	}

}
