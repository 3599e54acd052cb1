/*
 * Shows the splash layout, tries a login with credentials saved in preferences on a background
 * thread, and then starts the updater with an intent for Anasayfa. autoLogin runs on the worker
 * thread and reports through handler with message 1 or 0, and handleMessage starts updateProcedure
 * for either. When Base reports a resume, neither the login nor the update is started here.
 */
package com.ixbelio.android.sahibinden.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;

import com.ixbelio.android.library.Updater;
import com.ixbelio.android.sahibinden.Base;
import com.ixbelio.android.sahibinden.Classes.MyHandler;
import com.ixbelio.android.sahibinden.Classes.SessionData;
import com.ixbelio.android.sahibinden.Classes.User;
import com.ixbelio.android.sahibinden.Enum.Screens;
import com.ixbelio.android.sahibinden.R;
import com.ixbelio.android.sahibinden.Service.LoginParams;
import com.ixbelio.android.sahibinden.Service.Services;

public class SplashScreen extends Activity {

	Base bs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		bs = new Base(this,Screens.AnaSayfa);

		Log.d(getClass().getName(), "onCreate");

		if (bs.checkIsResume()) {
			Log.d(getClass().getName(), "appresume");
		} else {
			startLogin();

		}
	}

	/**
	 * The login is a network call, so it runs off the main thread; the handler brings the outcome
	 * back to it.
	 */
	private void startLogin() {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				if (autoLogin())
					handler.sendEmptyMessage(1);
				else
					handler.sendEmptyMessage(0);
			}
		});
		thread.start();
	}


	@SuppressWarnings("rawtypes")
	private void updateProcedure(){
		Class c = Anasayfa.class;
		WebView wv = new WebView(this); // empty web view, only used to read the user agent string
		String userAgentString = wv.getSettings().getUserAgentString();
		Intent mainIntent = new Intent(this, c); // main activity
		Updater up = new Updater(this, this, true, "Sahibinden", userAgentString, mainIntent);
		up.execute();
	}

	/**
	 * Both outcomes start the update step, so a failed or skipped login still leads on to the main
	 * screen's intent.
	 */
	MyHandler handler = new MyHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				updateProcedure();
			}

			else {
				updateProcedure();
			}

		}
	};

	/**
	 * Returns false when either saved value is missing or storedLogin gives no user. On success
	 * the user is stored in a new SessionData on bs, and the password now in params is written
	 * back to preferences.
	 */
	private boolean autoLogin() {

		Services service = new Services(bs.act, bs.getKullanici());
		service.b.setHand(handler);

		boolean status = false;
		SharedPreferences settings = getSharedPreferences("account", MODE_PRIVATE);
		if (settings.getString("username", null) == null
				|| settings.getString("password", null) == null) {
			status = false;
		} else {
			String username = settings.getString("username", null);
			String password = settings.getString("password", null);

			LoginParams params = new LoginParams();
			params.setPassword(password);
			params.setUsername(username);

			User u = KullaniciGiris.storedLogin(service, params);

			if (u != null) {
				SessionData sd = new SessionData();
				sd.setUserInfo(u);
				bs.setKullanici(sd);
				// An older version's plain password is kept as its hash from now on
				settings.edit().putString("password", params.getPassword()).commit();
				status = true;
			}

		}

		return status;
	}

}
