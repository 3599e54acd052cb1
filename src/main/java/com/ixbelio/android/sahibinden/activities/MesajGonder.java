/*
 * Composes and sends a message. The intent extras supply the recipient id and name, an optional
 * subject and an optional classified id and title, such as those put by MesajDetay.cevapYaz.
 * Either send button shows a progress dialog and starts a worker thread that runs Gonder. The
 * handler closes the dialog, and on success it shows the confirmation alert, whose button returns
 * to the back intent.
 */
package com.ixbelio.android.sahibinden.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixbelio.android.sahibinden.Base;
import com.ixbelio.android.sahibinden.Classes.MyHandler;
import com.ixbelio.android.sahibinden.Enum.Screens;
import com.ixbelio.android.sahibinden.MyActivity;
import com.ixbelio.android.sahibinden.R;
import com.ixbelio.android.sahibinden.Service.SendMessageParams;

public class MesajGonder extends MyActivity {
	AlertDialog alert_gecersiz, alert_ok;
	MyHandler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mesaj_gonder);
		bs = new Base(this, Screens.AnaSayfa);
		bs.doAll();
		createAlerts();
		SetButtons();
		SetFields();
	}

	private void SetFields() {
		TextView textView_kime = (TextView) findViewById(R.id.textView_kime);
		TextView TextView_ilanbasligiNo = (TextView) findViewById(R.id.TextView_ilanbasligiNo);
		Bundle bdl = getIntent().getExtras();
		if (bdl.getString("toUserName") != null) {
			textView_kime.setText(bdl.getString("toUserName"));
		}
		// The title and id are shown together only when both are present. For example, "Araba" and
		// "123" give "Araba(123)". Otherwise the subject is shown, if there is one.
		if (bdl.getString("ilanTitle") != null && bdl.getString("ilanId") != null) {
			TextView_ilanbasligiNo.setText(bdl.getString("ilanTitle") + "(" + bdl.getString("ilanId") + ")");
		} else if (bdl.getString("MessageSubject") != null) {
			TextView_ilanbasligiNo.setText(bdl.getString("MessageSubject"));
		}
	}

	private void createAlerts() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.MesajGonderOk).setCancelable(false).setNeutralButton("Tamam", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				bs.startNewIntent(bs.getBackIntent(), false);
			}
		});
		alert_ok = builder.create();
	}

	private void doOk() {
		alert_ok.show();
	}

	private void SetButtons() {
		View.OnClickListener btnGonderListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bs.util.getMyProgressDialog().show();
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						if (Gonder()) {
							handler.sendEmptyMessage(1);
						} else {
							// Message 0 only closes the progress dialog; no error is shown from
							// here.
							handler.sendEmptyMessage(0);
						}
					}
				});
				thread.start();

			}
		};

		Button Btn_mesajgonder = (Button) findViewById(R.id.Btn_mesajgonder);
		Btn_mesajgonder.setOnClickListener(btnGonderListener);
		Button Btn_mesajgonderAlt = (Button) findViewById(R.id.Btn_mesajgonderAlt);
		Btn_mesajgonderAlt.setOnClickListener(btnGonderListener);
		// Created after the listener but before any click can run, and registered with service.b
		// so that service messages also reach it.
		handler = new MyHandler(this) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				bs.util.getMyProgressDialog().dismiss();
				if (msg.what == 1) {
					doOk();
				}
			}
		};
		service.b.setHand(handler);
	}

	private boolean Gonder() {
		Bundle bdl = getIntent().getExtras();
		EditText editText_mesaj = (EditText) findViewById(R.id.editText_mesaj);
		SendMessageParams params = new SendMessageParams();
		params.setMessage(editText_mesaj.getText().toString());
		if (bdl.getString("ilanId") != null) {
			params.setClassifiedId(bdl.getString("ilanId"));
		}
		if (bdl.getString("MessageSubject") != null) {
			params.setSubject(bdl.getString("MessageSubject"));
		}
		// The recipient is always set and is null when the extra is absent.
		params.setToUser(bdl.getString("toUser"));
		String response = service.sendMessage(params);

		// Success means only that the service returned a non-null response; its content is not
		// checked.
		return response != null;
	}
}
