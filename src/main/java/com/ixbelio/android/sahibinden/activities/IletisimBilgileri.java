/*
 * Shows a seller's contact details for a listing and lets the user call the seller, send a
 * message, browse the seller's listings, open the listing, or add or remove the seller as a
 * favorite. onCreate reads the seller, listing id and title from the intent extras and then builds
 * the view, the call dialog, the buttons and the result dialogs in that order. The favorite toggle
 * calls the service on a background thread and reports back through a handler, which shows a
 * success or failure dialog. The isFavorite flag is shared by the button label, the choice between
 * adding and removing, and the dialog texts.
 */
package com.ixbelio.android.sahibinden.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixbelio.android.sahibinden.Base;
import com.ixbelio.android.sahibinden.Classes.MyHandler;
import com.ixbelio.android.sahibinden.Classes.SearchParameters;
import com.ixbelio.android.sahibinden.Classes.UserInformation;
import com.ixbelio.android.sahibinden.Enum.Screens;
import com.ixbelio.android.sahibinden.MyActivity;
import com.ixbelio.android.sahibinden.R;

public class IletisimBilgileri extends MyActivity {

	AlertDialog phoneCallAlert;
	MyHandler handler;
	UserInformation seller;
	String ilanId = "", ilanTitle = "";
	/**
	 * True when the seller was last read as a favorite or was flipped by doOk. It stays false when
	 * bs.getKullanici returns null, because setFavoriText then never runs.
	 */
	boolean isFavorite = false;
	Boolean result = null;

	AlertDialog alert_ok, alert_hata;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.iletisim_bilgileri);

		// The intent must carry extras with a UserInformation under "seller"; load and
		// cratePhoneCall dereference seller without a null check.
		Bundle bdl = this.getIntent().getExtras();
		seller = (UserInformation) bdl.get("seller");
		ilanId = bdl.getString("ilanId");
		ilanTitle = bdl.getString("ilanTitle");

		// bs has to exist before the calls below, since they use bs.util and bs.act.
		bs = new Base(this, Screens.AnaSayfa);
		bs.doAll();
		load();
		cratePhoneCall();
		// SetButtons runs before createAlerts, so isFavorite has already been read when the first
		// dialog texts are chosen.
		SetButtons();
		createAlerts();
	}
	
	private void load(){
		TextView textView_kullaniciadi = (TextView)findViewById(R.id.textView_kullaniciadi);
		TextView TextView_kullaniciadi2 = (TextView)findViewById(R.id.TextView_kullaniciadi2);
		TextView textView_ceptelefonu = (TextView)findViewById(R.id.textView_ceptelefonu);
		TextView TextView_uyeliktarihi = (TextView)findViewById(R.id.TextView_uyeliktarihi);
		TextView TextView_alisverissayisi = (TextView)findViewById(R.id.TextView_alisverissayisi);
		ImageView view = (ImageView) findViewById(R.id.imageView_user);
		
		
		textView_kullaniciadi.setText(seller.getUsername());
		TextView_kullaniciadi2.setText(seller.getUsername());
		textView_ceptelefonu.setText(seller.getMobilePhone());
		String uyeliktarihi = Base.FormatDate(seller.getRegistrationDate());
		TextView_uyeliktarihi.setText(uyeliktarihi);
		TextView_alisverissayisi.setText(String.valueOf(seller.getTransactionCount()));
		
		// Mobile phone row: asks before calling the seller
		RelativeLayout LinearLayout_ceptel = (RelativeLayout) findViewById(R.id.LinearLayout_ceptel);
		LinearLayout_ceptel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				bs.util.getMyProgressDialog().show();
				// phoneCallAlert stays null when the seller has no mobile phone, so show() throws
				// here and the exception is dropped. The progress dialog is dismissed either way.
				try{
					phoneCallAlert.show();
				} catch (Exception ex){}
				if (bs.util.getMyProgressDialog() != null) {
					bs.util.getMyProgressDialog().dismiss();
				}
			}
		});
	}

	private void setFavoriText() {
		Button btn_favorilereekle = (Button) findViewById(R.id.btn_favorilereekle);
		// The service call runs on whichever thread calls this: the UI thread during onCreate and
		// the handler after a successful toggle.
		isFavorite = service.checkFavoriteSeller(seller.id);
		if (isFavorite)
			btn_favorilereekle.setText(R.string.FavoridenCikar);
		else
			btn_favorilereekle.setText(R.string.FavorilerimeEkle);
	}

	private void cratePhoneCall() {
		final Intent intent = new Intent(Intent.ACTION_CALL);
		if (seller.mobilePhone != null) {
			// Dashes are removed before dialing, for example "555-123-4567" becomes
			// "tel:5551234567".
			String phone= seller.mobilePhone.replace("-", "");
			if(phone!=null){
				final String tel = "tel:" + phone;

				DialogInterface.OnClickListener dc = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// The number is attached only when the user confirms. ACTION_CALL dials
						// directly instead of opening the dialer.
						intent.setData(Uri.parse(tel));
						startActivity(intent);
					}
				};

				AlertDialog.Builder builder = new AlertDialog.Builder(bs.act);
				builder.setMessage(R.string.AramaYapilsinmi)
						.setCancelable(false)
						.setNegativeButton(
								getResources().getString(R.string.no),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int id) {
									}
								}).setNeutralButton("Evet", dc);
				phoneCallAlert = builder.create();
			}
		}

	}

	/**
	 * The texts are chosen from isFavorite before doOk flips it. Removing a favorite therefore
	 * reports the remove outcome, not the add outcome.
	 */
	private void setAlertMessages() {

		if (isFavorite)
			alert_hata.setMessage(getResources().getString(
					R.string.FavoriCikarBasarisiz));
		else
			alert_hata.setMessage(getResources().getString(
					R.string.FavoriEkleBasarisiz));

		if (isFavorite)
			alert_ok.setMessage(getResources().getString(
					R.string.FavoriCikarBasarili));
		else
			alert_ok.setMessage(getResources().getString(
					R.string.FavoriEkleBasarili));
	}

	private void createAlerts() {

		// One builder makes both dialogs. Each create() takes the message set just before it, so
		// alert_hata gets the first (failure) message and alert_ok gets the second. setAlertMessages
		// replaces both texts before either is shown.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		if (isFavorite)
			builder.setMessage(R.string.FavoriCikarBasarisiz);
		else
			builder.setMessage(R.string.FavoriEkleBasarisiz);

		builder.setCancelable(false).setNeutralButton("Tamam",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {

					}
				});
		alert_hata = builder.create();

		if (isFavorite)
			builder.setMessage(R.string.FavoriCikarBasarili);
		else
			builder.setMessage(R.string.FavoriEkleBasarili);

		builder.setCancelable(false).setNeutralButton("Tamam",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {

					}
				});
		alert_ok = builder.create();
	}

	private void doOk() {
		setAlertMessages();
		alert_ok.show();
		// The flip comes after the message is chosen, so the next press performs the opposite
		// operation.
		isFavorite = !isFavorite;
	}

	private void doError() {
		setAlertMessages();
		alert_hata.show();
	}

	/**
	 * Runs on the worker thread started in SetButtons. A seller who is not a favorite is added,
	 * otherwise removed.
	 */
	private boolean favoriIslemi() {
		boolean result;
		if (isFavorite == false)
			result = service.addFavoriteSeller(seller.id);
		else
			result = service.removeFavoriteSeller(seller.id);
		return result;
	}

	private void SetButtons() {

		Button btn_mesajgonder = (Button) findViewById(R.id.btn_mesajgonder);
		Button btn_tumilanlar = (Button) findViewById(R.id.btn_tumilanlar);

		Bundle bdl_mesajgonder = new Bundle();
		// The message screen receives the recipient id and name along with the listing it refers
		// to.
		bdl_mesajgonder.putString("toUser", seller.id);
		bdl_mesajgonder.putString("toUserName", seller.username);
		bdl_mesajgonder.putString("ilanId", ilanId);
		bdl_mesajgonder.putString("ilanTitle", ilanTitle);
		btn_mesajgonder.setOnClickListener(bs.getClickListener(
				MesajGonder.class, bdl_mesajgonder, true, true, -1));

		Button btn_favorilereekle = (Button) findViewById(R.id.btn_favorilereekle);
		btn_favorilereekle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bs.util.getMyProgressDialog().show();
				// handler is read when run executes. It is assigned later in this method, before
				// the view can deliver any click.
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						boolean success = favoriIslemi();
						// A false result sends nothing from this thread. The dialog is then closed
						// only by a message posted through service.b.
						if (success) {
							handler.sendEmptyMessage(1);
						}
					}
				});
				thread.start();
			}
		});

		// With no value from bs.getKullanici, both buttons are disabled and the favorite state is
		// never queried.
		if (bs.getKullanici() == null) {
			btn_favorilereekle.setEnabled(false);
			btn_mesajgonder.setEnabled(false);
		} else {
			btn_favorilereekle.setEnabled(true);
			btn_mesajgonder.setEnabled(true);
			setFavoriText();
		}

		// service.b also posts to this handler. Any message other than 1 shows the error alert.
		// After a successful toggle the button label is re-read from the service; a failed
		// re-read posts here again, so it is not re-read after an error.
		handler = new MyHandler(this) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				bs.util.getMyProgressDialog().dismiss();
				if (msg.what == 1) {
					doOk();
				} else {
					doError();
				}
				result = null;
				if (msg.what == 1)
					setFavoriText();
			}
		};
		// service.b gets this handler, so its messages go through the same success and error
		// handling.
		this.service.b.setHand(handler);

		SearchParameters params = new SearchParameters();
		// The search is restricted to the seller's id, and the parameters are passed serialized to
		// AramaSonuclari.
		params.setUserId(seller.id);
		Bundle bdl_tumilanlar = new Bundle();
		bdl_tumilanlar.putSerializable("params", params);
		btn_tumilanlar.setOnClickListener(bs.getClickListener(
				AramaSonuclari.class, bdl_tumilanlar, false, false, -1));

		Button btn_ilandetay_header = (Button) findViewById(R.id.btn_ilandetay_header);
		Bundle bdl_ilandetay = new Bundle();
		// Ilandetay reads the listing id under the key "textView_Id".
		bdl_ilandetay.putString("textView_Id", ilanId);
		btn_ilandetay_header.setOnClickListener(bs
				.getClickListener(Ilandetay.class, bdl_ilandetay));
	}
}
