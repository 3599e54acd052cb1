/*
 * Shows one message passed in the intent extras as "folder" and a serialized Messages.Message, and
 * offers actions on it. onCreate loads the body from the service, fills the subject, date, sender
 * and flag icons, builds the confirmation alert, and wires a button that opens an action list. The
 * same actions are also in the options menu. Both sets of actions depend on whether the message
 * has a sender user; a null sender means the message came from the site, and reply, profile and
 * related-listing actions are hidden. Deleting runs on a worker thread, and the handler closes the
 * progress dialog and shows alert_ok, whose button goes back.
 */
package com.ixbelio.android.sahibinden.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbelio.android.sahibinden.Base;
import com.ixbelio.android.sahibinden.Classes.Messages;
import com.ixbelio.android.sahibinden.Classes.MyHandler;
import com.ixbelio.android.sahibinden.Classes.UserInformation;
import com.ixbelio.android.sahibinden.Enum.Screens;
import com.ixbelio.android.sahibinden.MyActivity;
import com.ixbelio.android.sahibinden.R;

public class MesajDetay extends MyActivity {

	AlertDialog alert_ok;
	String folder = "";
	Messages.Message message;
	String[] items, itemSahibinden;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mesaj_detay);
		setMenus();
		folder = getIntent().getExtras().getString("folder");
		message = (Messages.Message) getIntent().getExtras().get("message");

		bs = new Base(this, Screens.AnaSayfa);
		bs.doAll();
		prepareMessages();
		createAlerts();
		setButtons();
	}

	private void setButtons() {
		Button Btn_islemler = (Button) findViewById(R.id.Btn_islemler);
		Btn_islemler.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				showMenu();
			}
		});

	}

	private void prepareMessages() {

		TextView editText_mesaj = (TextView) findViewById(R.id.editText_mesaj);
		// Runs on the calling UI thread inside onCreate, so the screen is filled only after the
		// service answers.
		String body = service.getMessageBody(folder, message.getId());

		// A failed load (its error is shown in the popup) leaves the body empty
		if (body != null)
			editText_mesaj.setText(Html.fromHtml(body, new Base.ImageGetter(), null));
		TextView textView_subject = (TextView) findViewById(R.id.textView_subject);
		TextView textView_date = (TextView) findViewById(R.id.textView_date);
		TextView textView_from = (TextView) findViewById(R.id.textView_from);

		UserInformation senderUser = message.getSenderUser();
		textView_subject.setText(message.getSubject());
		textView_date.setText(Base.FormatDate(message.getMessageDate()));
		textView_from.setText(senderUser != null ? senderUser.getUsername() : getResources().getString(R.string.MessageFromSahibinden));
		// The flags are joined with trailing commas and then searched by substring. For example,
		// [NEW, IMPORTANT] becomes "NEW,IMPORTANT," and both icons are shown. With no flags, both
		// icons keep the visibility set in the layout.
		String flags = "";
		for (String flag : message.getFlags()) {
			flags = flags.concat(flag + ",");
		}

		ImageView imageView_new = (ImageView) findViewById(R.id.imageView_new);
		ImageView ImageView_important = (ImageView) findViewById(R.id.ImageView_important);

		if (flags.indexOf("NEW") >= 0) {
			imageView_new.setVisibility(View.VISIBLE);
		}
		if (flags.indexOf("IMPORTANT") >= 0) {
			ImageView_important.setVisibility(View.VISIBLE);
		}

	}

	private void setMenus() {
		// The dialog matches entries by their text, not by position, so labels here must equal
		// those tested in showMenu.
		items = new String[] { "Sil", "Cevap Yaz", getResources().getString(R.string.KullaniciProfilineGit), getResources().getString(R.string.IlgiliIlanaGit), "Kapat" };
		itemSahibinden = new String[] { "Sil", "Kapat" };
	}

	private String[] getMenu() {
		UserInformation sender = message.getSenderUser();
		return sender == null ? itemSahibinden : items;
	}

	private void showMenu() {
		final String[] items = getMenu();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.Seciniz));

		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// "Kapat" has no action of its own; every choice ends with the dismiss below.
				if ("Sil".equals(items[item])) {
					MesajSil();
				} else if ("Cevap Yaz".equals(items[item]) && message.getSenderUser() != null) {
					cevapYaz();
				} else if (getResources().getString(R.string.KullaniciProfilineGit).equals(items[item])) {
					kullaniciProfilineGit();
				} else if ("Kapat".equals(items[item])) {

				} else if (getResources().getString(R.string.IlgiliIlanaGit).equals(items[item])) {
					ilgiliIlanaGit();
				}
				dialog.dismiss();
			}

		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void kullaniciProfilineGit() {
		if (message.getSenderUser() != null) {
			Bundle bdl = new Bundle();
			// The profile shown is the other party: the sender for the inbox, and the recipient
			// for any other folder.
			bdl.putSerializable("seller", ("inbox".equalsIgnoreCase(folder) ? message.getSenderUser() : message.getRecipientUser()));
			bs.startNewIntent(IletisimBilgileri.class, bdl, true, true, -1);
		}
	}

	private void ilgiliIlanaGit() {
		if (message.getClassifiedId() != null) {
			Bundle bdl = new Bundle();
			bdl.putString("textView_Id", message.getClassifiedId());
			bs.startNewIntent(Ilandetay.class, bdl);
		}
	}

	private void cevapYaz() {
		Bundle bdl_mesajgonder = new Bundle();

		// The extras keys toUser, MessageSubject, toUserName and ilanId are the ones MesajGonder
		// reads. The counterpart is chosen by folder in the same way as the profile.
		bdl_mesajgonder.putString("toUser", folder.equalsIgnoreCase("inbox") ? message.getSenderUser().getId() : message.getRecipientUser().getId());
		bdl_mesajgonder.putString("MessageSubject", message.getSubject());
		bdl_mesajgonder.putString("toUserName", folder.equalsIgnoreCase("inbox") ? message.getSenderUser().getUsername() : message.getRecipientUser().getUsername());
		bdl_mesajgonder.putString("ilanId", message.getClassifiedId());
		bs.startNewIntent(MesajGonder.class, bdl_mesajgonder, true, true, -1);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_mesaj_detay, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		MenuItem cevap_yaz = menu.findItem(R.id.cevap_yaz);
		MenuItem ilgili_ilana_git = menu.findItem(R.id.ilgili_ilana_git);
		UserInformation sender = message.getSenderUser();
		// Only deleting stays available for a message with no sender, which matches the short
		// itemSahibinden list.
		if (sender == null) {
			cevap_yaz.setVisible(false);
			ilgili_ilana_git.setVisible(false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.ilgili_ilana_git:
			ilgiliIlanaGit();
			break;
		case R.id.cevap_yaz:
			cevapYaz();
			break;
		case R.id.sil:
			MesajSil();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	private void MesajSil() {
		bs.util.getMyProgressDialog().show();
		// A failure reaches this handler too, which closes the progress dialog
		service.b.setHand(handler);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Message 1, and with it the confirmation alert, follows only a successful delete.
				if (service.deleteMessage(folder, message.getId())) {
					handler.sendEmptyMessage(1);
				}
			}
		});
		thread.start();
	}

	/**
	 * Built as a field initializer, but it reads bs only when a message arrives, which is after
	 * onCreate has set it.
	 */
	MyHandler handler = new MyHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			bs.util.getMyProgressDialog().dismiss();
			if (msg.what == 1) {
				doOk();
			}
		}

	};

	private void doOk() {
		alert_ok.show();
	}

	private void createAlerts() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.MesajSilindi).setCancelable(false).setNeutralButton("Tamam", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				bs.startNewIntent(bs.getBackIntent(), false);
			}
		});
		alert_ok = builder.create();
	}

}
