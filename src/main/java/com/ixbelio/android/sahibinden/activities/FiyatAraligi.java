/*
 * Lets the user edit a price range and currency on a SearchParameters object passed in the
 * launching intent under "params", then hands the edited object back when the back key is pressed.
 * onCreate reads params, then SetButtons wires the four currency images, fills in the min and max
 * fields and highlights the stored currency. Each currency click resets all four images through
 * colseAll, highlights the clicked one and records its code in currencyType. On back, setBacks
 * copies the fields and currencyType into params, which is put back into the same intent and
 * returned with result code 1 before the activity finishes.
 */
package com.ixbelio.android.sahibinden.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixbelio.android.sahibinden.Base;
import com.ixbelio.android.sahibinden.Classes.SearchParameters;
import com.ixbelio.android.sahibinden.Enum.Screens;
import com.ixbelio.android.sahibinden.MyActivity;
import com.ixbelio.android.sahibinden.R;

public class FiyatAraligi extends MyActivity {
	SearchParameters params;
	Boolean result = null;
	AlertDialog alert_gecersiz, alert_ok, alert_hata;
	/**
	 * currencyType starts as "1", the code tied to the TL image, so params without a stored
	 * currency come back with "1" unless another image is clicked.
	 */
	String currencyType = "1", categoryId, categoryName;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fiyataraligi);

		params = (SearchParameters) getIntent().getExtras().getSerializable("params");

		bs = new Base(this, Screens.AnaSayfa);
		bs.doAll();


		SetButtons();
	}

	/**
	 * Puts the plain drawable back on all four currency images, so that only the image set right
	 * after this call looks selected; every click handler calls it before highlighting its own
	 * image.
	 */
	private void colseAll() {
		ImageView imageView_tl = (ImageView) findViewById(R.id.imageView_tl);
		ImageView ImageView_euro = (ImageView) findViewById(R.id.ImageView_euro);
		ImageView ImageView_gbp = (ImageView) findViewById(R.id.ImageView_gbp);
		ImageView ImageView_usd = (ImageView) findViewById(R.id.ImageView_usd);

		ImageView_usd.setImageResource(R.drawable.btn_currency_usd);
		imageView_tl.setImageResource(R.drawable.btn_currency_tl);
		ImageView_gbp.setImageResource(R.drawable.btn_currency_gbp);
		ImageView_euro.setImageResource(R.drawable.btn_currency_eur);
	}

	/**
	 * The codes used here are "1" for TL, "2" for USD, "3" for EUR and "4" for GBP, matching the
	 * drawable each handler highlights.
	 */
	private void SetButtons() {
		final ImageView imageView_tl = (ImageView) findViewById(R.id.imageView_tl);
		imageView_tl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				colseAll();
				imageView_tl.setImageResource(R.drawable.btn_currency_tl_hover);
				currencyType = "1";
			}
		});

		final ImageView ImageView_euro = (ImageView) findViewById(R.id.ImageView_euro);
		ImageView_euro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				colseAll();
				ImageView_euro.setImageResource(R.drawable.btn_currency_eur_hover);
				currencyType = "3";
			}
		});

		final ImageView ImageView_gbp = (ImageView) findViewById(R.id.ImageView_gbp);
		ImageView_gbp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				colseAll();
				ImageView_gbp.setImageResource(R.drawable.btn_currency_gbp_hover);
				currencyType = "4";
			}
		});

		final ImageView ImageView_usd = (ImageView) findViewById(R.id.ImageView_usd);
		ImageView_usd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				colseAll();
				ImageView_usd.setImageResource(R.drawable.btn_currency_usd_hover);
				currencyType = "2";
			}
		});

		EditText EditText_enyuksekfiyat = (EditText) findViewById(R.id.EditText_enyuksekfiyat);
		EditText EditText_endusukfiyat = (EditText) findViewById(R.id.EditText_endusukfiyat);
		EditText_enyuksekfiyat.setText(params.getMax());
		EditText_endusukfiyat.setText(params.getMin());

		// A stored currency replaces the default and its image is highlighted; a code other than
		// "1" to "4" is still kept in currencyType, but no image is highlighted.
		if (params.getCurrencyType() != null) {
			currencyType = params.getCurrencyType();
			if (params.getCurrencyType().equalsIgnoreCase("2")) {
				ImageView_usd.setImageResource(R.drawable.btn_currency_usd_hover);
			} else if (params.getCurrencyType().equalsIgnoreCase("4")) {
				ImageView_gbp.setImageResource(R.drawable.btn_currency_gbp_hover);
			} else if (params.getCurrencyType().equalsIgnoreCase("3")) {
				ImageView_euro.setImageResource(R.drawable.btn_currency_eur_hover);
			} else if (params.getCurrencyType().equalsIgnoreCase("1")) {
				imageView_tl.setImageResource(R.drawable.btn_currency_tl_hover);
			}
		}

	}

	private void setBacks() {
		EditText EditText_enyuksekfiyat = (EditText) findViewById(R.id.EditText_enyuksekfiyat);
		EditText EditText_endusukfiyat = (EditText) findViewById(R.id.EditText_endusukfiyat);
		// An empty field counts as 0.
		int endusukfiyat = 0;
		int yuksekfiyat = 0;
		if (EditText_endusukfiyat.getText().toString().length() > 0)
			endusukfiyat = Integer.parseInt(EditText_endusukfiyat.getText().toString());
		if (EditText_enyuksekfiyat.getText().toString().length() > 0)
			yuksekfiyat = Integer.parseInt(EditText_enyuksekfiyat.getText().toString());

		if (endusukfiyat > yuksekfiyat)
			EditText_enyuksekfiyat.setText(String.valueOf(yuksekfiyat));

		// Written on every back press: the incoming type, or the one clicked.
		params.setCurrencyType(currencyType);

		// For example, min 100 with an empty max stores min "100" and max "0". When both values are
		// 0 (both fields cleared), the price limits are removed.
		if (endusukfiyat != 0 || yuksekfiyat != 0) {
			params.setMax(String.valueOf(yuksekfiyat));
			params.setMin(String.valueOf(endusukfiyat));
		} else {
			params.setMax(null);
			params.setMin(null);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result = true;
		// The back key is handled here rather than by the default path, so setBacks runs before
		// finish; every other key goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setBacks();
			Bundle bdl = new Bundle();
			bdl.putSerializable("params", params);

			// The updated params replace the extra in the launching intent, and that intent is
			// what the caller receives.
			getIntent().putExtras(bdl);
			setResult(1, getIntent());
			finish();
		} else
			result = super.onKeyDown(keyCode, event);

		return result;
	}
}
