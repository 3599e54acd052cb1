/*
 * Shows the hakkimizda layout and runs the same Base setup with Screens.AnaSayfa that FiyatAraligi
 * uses; it keeps no state and handles no input of its own.
 */
package com.ixbelio.android.sahibinden.activities;

import android.os.Bundle;

import com.ixbelio.android.sahibinden.Base;
import com.ixbelio.android.sahibinden.Enum.Screens;
import com.ixbelio.android.sahibinden.MyActivity;
import com.ixbelio.android.sahibinden.R;

public class Hakkinda extends MyActivity {
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.hakkimizda);

		bs = new Base(this, Screens.AnaSayfa);
		bs.doAll();

	}

}
