/*
 * Builds a plain-text ACTION_SEND intent. Its subject is the classified's title, and its text adds
 * a second line with the localized number label and the id. The intent is wrapped in a chooser so
 * that the user picks the receiving app.
 */
package com.ixbelio.android.sahibinden.share;

import android.app.Activity;
import android.content.Intent;

import com.ixbelio.android.sahibinden.Classes.ClassifiedDetail;
import com.ixbelio.android.sahibinden.R;

/**
 * Lets the user send a classified's title and number to another app.
 */
public class Share {

	final Activity act;
	final ClassifiedDetail ilan;

	public Share(Activity act, ClassifiedDetail ilan) {
		this.act = act;
		this.ilan = ilan;
	}

	public void show() {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, ilan.getTitle());
		send.putExtra(Intent.EXTRA_TEXT, ilan.getTitle() + "\n"
				+ act.getString(R.string.IlanNumarasi) + ": " + ilan.getId());
		act.startActivity(Intent.createChooser(send, act.getString(R.string.IlaniPaylas)));
	}
}
