/*
 * Logs a user in and saves the account for later sessions. The Giris button shows a progress
 * dialog and starts a worker thread that runs KGiris, which reads the two text fields, calls the
 * service, stores the session through bs, and writes the username and password into the "account"
 * preferences. The worker and the UI-thread handler share the result and autoLogin fields: KGiris
 * sets result before message 1 is sent, and the handler reads it and resets it to null. The
 * handler is also registered with service.b, and it must exist before any login starts.
 */
package com.ixbelio.android.sahibinden.activities;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixbelio.android.sahibinden.Base;
import com.ixbelio.android.sahibinden.Classes.MyHandler;
import com.ixbelio.android.sahibinden.Classes.SessionData;
import com.ixbelio.android.sahibinden.Classes.User;
import com.ixbelio.android.sahibinden.Enum.Screens;
import com.ixbelio.android.sahibinden.MyActivity;
import com.ixbelio.android.sahibinden.R;
import com.ixbelio.android.sahibinden.Service.LoginParams;
import com.ixbelio.android.sahibinden.Service.Services;

public class KullaniciGiris extends MyActivity {
	AlertDialog alert_gecersiz, alert_ok;
	MyHandler handler;
	Boolean result = null;
	boolean autoLogin = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kullanici_giris);
		bs = new Base(this, Screens.AnaSayfa);
		bs.doAll();
		SetButtons();
	}

	private void doError() {

	}

	/**
	 * The progress dialog opened here is closed only by the handler, so it stays open until some
	 * message reaches that handler.
	 */
	private void loginBegin() {
		bs.util.getMyProgressDialog().show();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// KGiris runs on the worker thread, and message 1 is sent only when it returns
				// true. A failed login sends nothing from here.
				if (KGiris()) {
					handler.sendEmptyMessage(1);
				}
			}
		});
		thread.start();
	}

	private void SetButtons() {
		Button btn_Giris = (Button) findViewById(R.id.btn_Giris);
		btn_Giris.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginBegin();
			}
		});
		Button btn_Vazgec = (Button) findViewById(R.id.btn_Vazgec);
		btn_Vazgec.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bs.startNewIntent(bs.getBackIntent(), false);
			}
		});
		// Created after bs is set in onCreate, because the handler reads bs when a message
		// arrives.
		handler = new MyHandler(this) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				bs.util.getMyProgressDialog().dismiss();
				if (msg.what == 1) {
					if (result) {
						// An automatic login always goes to Anasayfa. A manual login returns to
						// the screen that opened this one, with that screen's bundle.
						if (autoLogin) {
							bs.startNewIntent(Anasayfa.class);
						} else {
							Class backActivity = bs.getBackActivity();
							bs.startNewIntent(backActivity, bs.getBackBundle());
						}
					} else {
						doError();
					}
					// Clears the shared result so that the next login starts with no outcome.
					result = null;
				}
			}
		};
		// Lets service.b post its own messages to this handler too.
		service.b.setHand(handler);
	}

	private void autoLogin() {
		SharedPreferences prefs = getSharedPreferences("account", MODE_PRIVATE);
		// Both keys must be present; if only one was ever stored, nothing is filled in and no
		// login starts.
		if (prefs.getString("username", null) != null && prefs.getString("password", null) != null) {
			String username = prefs.getString("username", null);
			String password = prefs.getString("password", null);
			TextView editTextKullaniciAdi = (TextView) findViewById(R.id.editTextKullaniciAdi);
			TextView editTextSifre = (TextView) findViewById(R.id.editTextSifre);
			editTextKullaniciAdi.setText(username);
			editTextSifre.setText(password);
			// Set before loginBegin so that KGiris, on the worker thread, takes the storedLogin
			// path.
			autoLogin = true;
			loginBegin();
		}
	}

	private boolean KGiris() {
		TextView editTextKullaniciAdi = (TextView) findViewById(R.id.editTextKullaniciAdi);
		TextView editTextSifre = (TextView) findViewById(R.id.editTextSifre);

		LoginParams params = new LoginParams();
		params.setPassword(editTextSifre.getText().toString());
		params.setUsername(editTextKullaniciAdi.getText().toString());
		// A stored value goes through storedLogin; typed input goes through service.login.
		User user = autoLogin ? storedLogin(service, params) : service.login(params);
		result = user != null;
		if (result) {
			SessionData sessionData = new SessionData();
			sessionData.setUserInfo(user);
			bs.setKullanici(sessionData);
			SharedPreferences settings = getSharedPreferences("account", MODE_PRIVATE);
			SharedPreferences.Editor prefs = settings.edit();
			prefs.putString("username", editTextKullaniciAdi.getText().toString());
			// Not the password itself: the hash that the login sent, which is in params now
			prefs.putString("password", params.getPassword());
			prefs.commit();
		}

		return result;
	}

	/**
	 * Logs in with the stored password: the hash that login sends, sent as it is, or a plain
	 * password stored by an older version, which login hashes. params then holds the hash.
	 */
	static User storedLogin(Services service, LoginParams params) {
		// Matches exactly 40 characters from 0-9 and A-F. Such a value is posted as is; any other
		// value, such as a short or lowercase one, goes through service.login.
		if (params.getPassword().matches("[0-9A-F]{40}"))
			return (User) service.b.getResult("login", params, new User(), "post");
		return service.login(params);
	}

	private void getAccountCache() {
		TextView editTextKullaniciAdi = (TextView) findViewById(R.id.editTextKullaniciAdi);
		TextView editTextSifre = (TextView) findViewById(R.id.editTextSifre);

		editTextKullaniciAdi.setText("kullanici@mail.example");
		editTextSifre.setText("");
	}
}
