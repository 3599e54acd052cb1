/*
 * Builds a classified search for one category, passed in through the intent as categoryId and
 * categoryName, and hands it to AramaSonuclari as a serialized SearchParameters. Picker activities
 * return their choices through onActivityResult. These choices are a deeper category for each
 * Btn_catN button, and a country, city, town and district. Each result updates the fields and the
 * buttons. The currency images, price fields, photos-only toggle and distance toggle add more
 * filters. The distance toggle drives the location listeners, which store a fix in konum. The
 * search bar starts a DoAutoCompleteSearch task on text changes of three or more characters. Its
 * rows are laid out in sections that getView finds through phraseCount.
 */
package com.ixbelio.android.sahibinden.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixbelio.android.sahibinden.Base;
import com.ixbelio.android.sahibinden.Classes.AutoCompleteResponse;
import com.ixbelio.android.sahibinden.Classes.AutoCompleteResponse.categorySuggestions;
import com.ixbelio.android.sahibinden.Classes.CategoryInfo;
import com.ixbelio.android.sahibinden.Classes.City;
import com.ixbelio.android.sahibinden.Classes.Country;
import com.ixbelio.android.sahibinden.Classes.District;
import com.ixbelio.android.sahibinden.Classes.SearchParameters;
import com.ixbelio.android.sahibinden.Classes.Town;
import com.ixbelio.android.sahibinden.Classes.phraseSuggestions;
import com.ixbelio.android.sahibinden.MyActivity;
import com.ixbelio.android.sahibinden.R;
import com.ixbelio.android.sahibinden.Service.AutoCompleteParameters;
import com.ixbelio.android.sahibinden.lists.ListIlSec;
import com.ixbelio.android.sahibinden.lists.ListIlceSec;
import com.ixbelio.android.sahibinden.lists.ListKategoriSec;
import com.ixbelio.android.sahibinden.lists.ListMahalleSec;
import com.ixbelio.android.sahibinden.lists.ListUlkeSec;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the current picks (country, city, town, district, category path, currency, location) that
 * getSearchBundle reads when a list button is pressed.
 */
public class KategoriDetaylandir extends MyActivity {
	AlertDialog alert_gecersiz, alert_ok, alert_hata;
	/**
	 * Static, so every instance of this screen shares it. It stays -1 until an autocomplete answer
	 * that has categories arrives, and the adapter's getView reads it to place the section
	 * headers.
	 */
	private static int phraseCount = -1;
	ProgressDialog myProgressDialog;
	Country country;
	City city;
	Town town;
	/**
	 * Latest location fix. It is null until GeoUpdateHandler or getLast sets it, and it is only
	 * used when the distance toggle is checked.
	 */
	Location konum;
	District district;
	private LocationManager locationManager;
	private LocationListener LlistenerGps;
	private LocationListener LlistenerNetwork;
	boolean gps_enabled = false;
	boolean network_enabled = false;
	String categoryId, categoryName;
	Boolean result = null;
	/**
	 * Used inside the adapter's getView, where this would mean the adapter.
	 */
	Context act = this;
	/**
	 * These bundles carry the parent id to each picker: ulkeId for the city list, ilId for the
	 * town list and ilceId for the district list. onActivityResult fills them in after each pick.
	 */
	Bundle bundle_il = new Bundle();
	Bundle bundle_ilce = new Bundle();
	Bundle bundle_mahalle = new Bundle();
	Bundle bundle_kategory = new Bundle();
	/**
	 * Currency code sent with the search. The click handlers set "1" for TL (the default), "2" for
	 * USD, "3" for EUR and "4" for GBP.
	 */
	String currencyType = "1";
	/**
	 * Category path, one entry per chosen level. Index 0 is the category from the intent, and
	 * index N is the pick made in Btn_catN.
	 */
	List<CategoryInfo> CategoryInfoList = new ArrayList<CategoryInfo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kategori_detaylandir);
		// The intent must carry these extras. SetButtons calls equalsIgnoreCase on categoryId, so
		// a missing categoryId throws there.
		categoryId = getIntent().getExtras().getString("categoryId");
		categoryName = getIntent().getExtras().getString("categoryName");

		bs.doAll();
		// Runs after categoryId and categoryName are read, because SetButtons puts them in the
		// title, the header text and the first category picker's bundle.
		SetButtons();
		setSearchBar();
		// SetButtons only registers listeners that use locationManager later, when the toggle is
		// checked, so fetching it here is early enough.
		locationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		// The root of the path is marked as having children, which matches Btn_cat1 opening the
		// category picker for it.
		CategoryInfo cinf = new CategoryInfo();
		cinf.setCategoryId(categoryId);
		cinf.setTitle(categoryName);
		cinf.setHasChildren("true");
		CategoryInfoList.add(cinf);
		// Country id "1" matches the ulkeId that SetButtons puts in bundle_il, so the city picker
		// starts with this country.
		country = new Country();
		country.setId("1");
		country.setLabel(getResources().getString(R.string.Turkiye));
		focusUp();

	}

	/**
	 * Scrolls to the top and moves focus off the inputs each time the screen starts, not only on
	 * creation.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		focusUp();

	}

	/**
	 * Shows a cancellable wait dialog, then starts the providers. Cancelling removes both
	 * listeners and falls back to the last known location.
	 */
	private void startLocationListener() {
		myProgressDialog = ProgressDialog
				.show(this,
						"Konum Bekleniyor",
						getResources()
								.getString(R.string.LutfenBekleyiniz), true);
		myProgressDialog.setCancelable(true);
		myProgressDialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				stopNavi();
				getLast();

			}
		});
		startNavi();
	}

	/**
	 * Registers one GeoUpdateHandler per enabled provider. If neither is enabled, it closes the
	 * dialog at once and uses getLast instead.
	 */
	private void startNavi() {
		// exceptions will be thrown if provider is not permitted.
		try {
			gps_enabled = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
		}
		try {
			network_enabled = locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex) {
		}
		// A minimum time and distance of 0 asks for every fix the provider delivers; the handler
		// removes itself after the first usable one.
		if (gps_enabled) {
			LlistenerGps = new GeoUpdateHandler();
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
					0, 0, LlistenerGps);
		}
		if (network_enabled) {
			LlistenerNetwork = new GeoUpdateHandler();
			locationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 0, 0, LlistenerNetwork);
		}
		if (!network_enabled && !gps_enabled) {
			if (myProgressDialog != null)
				myProgressDialog.dismiss();
			getLast();
		}

	}

	/** Removes both location listeners, so no provider keeps running for this screen. */
	private void stopNavi() {
		if (LlistenerGps != null)
			locationManager.removeUpdates(LlistenerGps);
		if (LlistenerNetwork != null)
			locationManager.removeUpdates(LlistenerNetwork);
	}

	/**
	 * Removes the listeners so no location updates are delivered after the screen is gone.
	 */
	@Override
	protected void onDestroy() {
		stopNavi();
		super.onDestroy();
	}

	/**
	 * Shared by the GPS and network registrations. Each registration gets its own instance.
	 */
	public class GeoUpdateHandler implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
			// A fix is accepted only while the mobile network or wifi is connected or connecting
			// (Base's check, which takes a missing one as not connected); any other fix is ignored
			// and updates continue.
			if (Base.IsInternetConnectionAvalible(KategoriDetaylandir.this)) {
				// The coordinates are scaled to millionths of a degree only for the log line; for
				// example 41.015 becomes 41015000.
				int lat = (int) (location.getLatitude() * 1E6);
				int lng = (int) (location.getLongitude() * 1E6);
				int acc = (int) (location.getAccuracy());
				Log.d("message", "" + lat + "__" + lng);

				konum = location;
				// Removes only this listener. When both providers were started, the other one
				// stays registered until stopNavi, and a later fix from it replaces konum again.
				locationManager.removeUpdates(this);
				if (myProgressDialog != null)
					myProgressDialog.dismiss();
				KategoriDetaylandir.this.onResume();
			}

		}

		@Override
		public void onProviderDisabled(String provider) {
			Log.d("message", "onProviderDisabled");

		}

		@Override
		public void onProviderEnabled(String provider) {
			Log.d("message", "onProviderEnabled");
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			Log.d("message", "onStatusChanged");
		}

	}

	/**
	 * Prefers the network provider's cached fix over GPS. If both are null, any earlier konum is
	 * kept.
	 */
	private void getLast() {
		Location lastKnown = locationManager
				.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (lastKnown == null)
			lastKnown = locationManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);

		if (lastKnown != null) {

			konum = lastKnown;
		}

		if (myProgressDialog != null)
			myProgressDialog.dismiss();

		// Unchecking the toggle fires its listener, which disables the seek bar again and stops
		// the location updates; it does not restart location.
		if (konum == null) {
			SeekBar s = (SeekBar) findViewById(R.id.seekBar1);
			s.setEnabled(false);
			ToggleButton toggleButton_3km = (ToggleButton) findViewById(R.id.toggleButton_3km);
			toggleButton_3km.setChecked(false);
		}

	}

	/**
	 * Resets all four currency images to their normal state. Each click handler calls this first
	 * and then highlights its own image, so only the last one tapped shows the hover image.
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
	 * Wires every control on the screen and sets the starting state of the location and category
	 * buttons.
	 */
	private void SetButtons() {
		final ImageView imageView_tl = (ImageView) findViewById(R.id.imageView_tl);
		imageView_tl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				colseAll();

				imageView_tl
						.setImageResource(R.drawable.btn_currency_tl_hover);

				currencyType = "1";

			}
		});
		final ImageView ImageView_euro = (ImageView) findViewById(R.id.ImageView_euro);
		ImageView_euro.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				colseAll();

				ImageView_euro
						.setImageResource(R.drawable.btn_currency_eur_hover);
				currencyType = "3";
			}
		});

		final ImageView ImageView_gbp = (ImageView) findViewById(R.id.ImageView_gbp);
		ImageView_gbp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				colseAll();

				ImageView_gbp
						.setImageResource(R.drawable.btn_currency_gbp_hover);
				currencyType = "4";
			}
		});

		final ImageView ImageView_usd = (ImageView) findViewById(R.id.ImageView_usd);
		ImageView_usd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				colseAll();

				ImageView_usd
						.setImageResource(R.drawable.btn_currency_usd_hover);
				currencyType = "2";
			}
		});

		Button btn_kategoriler_header = (Button) findViewById(R.id.btn_kategoriler_header);
		btn_kategoriler_header.setOnClickListener(bs
				.getClickListener(Anasayfa.class));

		// The last argument of each getClickListener call is the request code that
		// onActivityResult switches on: 1 for country, 2 for city, 3 for town and 4 for district.
		Button Btn_ulkeSecin = (Button) findViewById(R.id.Btn_ulkeSecin);
		Btn_ulkeSecin.setOnClickListener(bs.getClickListener(ListUlkeSec.class,
				null, false, false, 1));

		Button Btn_ilsecin = (Button) findViewById(R.id.Btn_ilsecin);
		Btn_ilsecin.setOnClickListener(bs.getClickListener(ListIlSec.class,
				bundle_il, false, false, 2));

		Button Btn_ilcesecin = (Button) findViewById(R.id.Btn_ilcesecin);
		Btn_ilcesecin.setOnClickListener(bs.getClickListener(
				ListIlceSec.class, bundle_ilce, false, false, 3));

		Button Btn_mahallesecin = (Button) findViewById(R.id.Btn_mahallesecin);
		Btn_mahallesecin.setOnClickListener(bs.getClickListener(
				ListMahalleSec.class, bundle_mahalle, false, false, 4));

		// Starting state: the country shows Turkey, the city button waits for a pick, and the town
		// and district buttons stay hidden until the level above is chosen.
		Btn_ulkeSecin.setText(getResources().getString(R.string.Turkiye));
		Btn_ulkeSecin.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.btn_list_arrow_top_x));
		Btn_ulkeSecin.setTextColor(getResources().getColor(R.color.BlackColor));
		bundle_il.putString("ulkeId", "1");
		Btn_ilsecin.setVisibility(View.VISIBLE);
		Btn_ilsecin.setText(R.string.Ilsecin);
		Btn_ilsecin.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.btn_list_arrow_bottom_x));
		Btn_ilcesecin.setVisibility(View.GONE);
		Btn_mahallesecin.setVisibility(View.GONE);

		// The picker learns the parent category and the slot it fills (buttonId 1). Its result
		// comes back with resultCode 1, which onActivityResult treats as a category pick whatever
		// the request code, even though 4 is also used for districts.
		bundle_kategory.putString("categoryId", categoryId);
		bundle_kategory.putInt("buttonId", 1);
		Button Btn_cat1 = (Button) findViewById(R.id.Btn_cat1);
		Btn_cat1.setOnClickListener(bs.getClickListener(ListKategoriSec.class,
				bundle_kategory, false, false, 4));

		// The top and bottom list buttons share this listener, so both run the same search.
		final OnClickListener listener_listele = new OnClickListener() {

			@Override
			public void onClick(View v) {

				bs.startNewIntent(AramaSonuclari.class, getSearchBundle());

			}
		};
		Button Btn_listele = (Button) findViewById(R.id.Btn_listele);
		Btn_listele.setOnClickListener(listener_listele);

		Button button_listelealt = (Button) findViewById(R.id.button_listelealt);
		button_listelealt.setOnClickListener(listener_listele);

		final ScrollView ScrollView_kategoriDetay = (ScrollView) findViewById(R.id.ScrollView_kategoriDetay);
		// Posted so the scroll runs after the layout has been measured; an immediate fullScroll
		// could act on an empty layout.
		ScrollView_kategoriDetay.post(new Runnable() {

			@Override
			public void run() {
				ScrollView_kategoriDetay.fullScroll(View.FOCUS_UP);

			}
		});
		// Prefixes the layout's own text with the category name.
		TextView textView_detaylandirin = (TextView) findViewById(R.id.textView_detaylandirin);
		textView_detaylandirin.setText(categoryName + " "
				+ textView_detaylandirin.getText());

		TextView TextView_title = (TextView) findViewById(R.id.TextView_title);
		TextView_title.setText(categoryName);
		// The seek bar stays disabled until the distance toggle is checked.
		final SeekBar s = (SeekBar) findViewById(R.id.seekBar1);
		s.setEnabled(false);
		final ToggleButton toggleButton_3km = (ToggleButton) findViewById(R.id.toggleButton_3km);
		toggleButton_3km
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checking the toggle starts a new location request each time, and a new
						// progress dialog with it; unchecking stops the request.
						if (toggleButton_3km.isChecked()) {
							s.setEnabled(true);
							startLocationListener();

						} else {
							s.setEnabled(false);
							stopNavi();
						}
					}
				});

		s.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				TextView textView_km = (TextView) findViewById(R.id.textView_km);
				// The label is one more than the progress, so progress 0 shows "1" km;
				// getSearchBundle uses the same +1 for the distance.
				textView_km.setText(String.valueOf(s.getProgress() + 1));

			}

		});

		// The distance row is only made visible for category id 3518; for any other category, the
		// visibility set in the layout applies.
		if (categoryId.equalsIgnoreCase("3518"))
			findViewById(R.id.LinearLayout_kmyakinimdaara).setVisibility(
					View.VISIBLE);

		final EditText EditText_enyuksekfiyat = (EditText) findViewById(R.id.EditText_enyuksekfiyat);
		final EditText EditText_endusukfiyat = (EditText) findViewById(R.id.EditText_endusukfiyat);

		// The cursor stays hidden until the field is tapped.
		EditText_enyuksekfiyat.setCursorVisible(false);
		EditText_enyuksekfiyat.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				EditText_enyuksekfiyat.setCursorVisible(true);

			}
		});

		EditText_endusukfiyat.setCursorVisible(false);
		EditText_endusukfiyat.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				EditText_endusukfiyat.setCursorVisible(true);

			}
		});

	}

	/**
	 * Reads the screen state and packs it into a SearchParameters stored under "params". The
	 * result is the same for both list buttons.
	 */
	private Bundle getSearchBundle() {
		Bundle bdl = new Bundle();
		EditText edittext_ara = (EditText) findViewById(R.id.Textview_Search);
		EditText EditText_enyuksekfiyat = (EditText) findViewById(R.id.EditText_enyuksekfiyat);
		EditText EditText_endusukfiyat = (EditText) findViewById(R.id.EditText_endusukfiyat);

		int endusukfiyat = 0;
		// An empty field counts as 0. Text that Integer.parseInt cannot read, such as a value
		// above 2147483647, throws.
		if (EditText_endusukfiyat.getText().toString().length() > 0)
			endusukfiyat = Integer.parseInt(EditText_endusukfiyat.getText()
					.toString());

		int enyuksekfiyat = 0;
		if (EditText_enyuksekfiyat.getText().toString().length() > 0)
			enyuksekfiyat = Integer.parseInt(EditText_enyuksekfiyat.getText()
					.toString());

		if (endusukfiyat > enyuksekfiyat) {
			EditText_enyuksekfiyat.setText(String.valueOf(enyuksekfiyat));
		}

		ToggleButton tbtn = (ToggleButton) findViewById(R.id.ToggleButton_sadecefotograflilar);
		SeekBar seekBar1 = (SeekBar) findViewById(R.id.seekBar1);
		ToggleButton toggleButton_3km = (ToggleButton) findViewById(R.id.toggleButton_3km);

		SearchParameters params = new SearchParameters();

		// Price bounds are sent only if at least one of them is non-zero. For example, a min of
		// 100 with an empty max sends min "100" and max "0".
		if (endusukfiyat != 0 || enyuksekfiyat != 0) {
			params.setMax(String.valueOf(enyuksekfiyat));
			params.setMin(String.valueOf(endusukfiyat));
		}
		// City, town and district are null until they are picked, and a new pick at a higher level
		// sets the lower ones back to null.
		params.setCity(city);
		params.setCountry(country);
		params.setCurrencyType(currencyType);
		params.setTown(town);
		params.setDistrict(district);
		params.setCategory(categoryId);

		// When the photos-only toggle is on, the check list ends with a "hasPhoto" entry.
		if (tbtn.isChecked()) {
			while (params.getCheckList().indexOf("hasPhoto") > 0)
				params.getCheckList().remove("hasPhoto");
			params.getCheckList().add("hasPhoto");

		}
		if (konum != null && toggleButton_3km.isChecked()) {
			params.setLat(String.valueOf(konum.getLatitude()));
			params.setLon(String.valueOf(konum.getLongitude()));
			// The distance is in meters and matches the km label: progress 0 gives 1000, progress
			// 4 shows "5" and sends 5000. It is sent only once a location is known, while the
			// option is on.
			params.setDistanceMax(String
					.valueOf((seekBar1.getProgress() + 1) * 1000));
		}
		// The query text comes from the same AutoCompleteTextView that setSearchBar sets up.
		params.setQueryText(edittext_ara.getText().toString());
		// The whole category path is sent, from the intent's category to the deepest pick.
		params.setCategoriList(CategoryInfoList);

		bdl.putSerializable("params", params);
		return bdl;

	}

	/**
	 * Buttons are found by name as Btn_cat1, Btn_cat2 and so on. The picked slot shows the title.
	 * Every later slot is hidden, and if the category has children, the next slot is shown as a
	 * new picker. For example, a pick with children in slot 2 hides Btn_cat3 onward, then shows
	 * Btn_cat3 as "Seciniz" with buttonId 3.
	 */
	private void addCategoryButton(String id, String title, String hasChildren,
			int buttonId) {

		int siraOnceki1 = buttonId + 1;

		// getIdentifier returns 0 when no such id exists, which ends the hiding loop at the first
		// missing Btn_catN. The package name is given literally here.
		int resIDOnceki1 = getResources().getIdentifier(
				"Btn_cat" + siraOnceki1, "id",
				"com.ixbelio.android.sahibinden");

		while (resIDOnceki1 != 0) {
			Button Btn_catOnceki = (Button) findViewById(resIDOnceki1);
			Btn_catOnceki.setVisibility(View.GONE);
			siraOnceki1++;
			resIDOnceki1 = getResources()
					.getIdentifier("Btn_cat" + siraOnceki1, "id",
							"com.ixbelio.android.sahibinden");

		}

		Bundle bdl = new Bundle();
		int sira = buttonId + 1;

		int siraOnceki = buttonId;
		int resIDOnceki = getResources().getIdentifier(
				"Btn_cat" + siraOnceki, "id",
				"com.ixbelio.android.sahibinden");
		Button Btn_catOnceki = (Button) findViewById(resIDOnceki);
		Btn_catOnceki.setText(title);
		// Slot 1 keeps the top-arrow background, and deeper slots get the center one.
		if (siraOnceki != 1)
			Btn_catOnceki.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_list_arrow_center_x));
		else
			Btn_catOnceki.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_list_arrow_top_x));
		Btn_catOnceki.setTextColor(getResources().getColor(R.color.BlackColor));

		// When hasChildren is "true", the layout must define Btn_cat(buttonId+1); otherwise
		// findViewById returns null and the calls below throw.
		int resID = getResources().getIdentifier("Btn_cat" + sira, "id",
				"com.ixbelio.android.sahibinden");
		Button Btn_cat = (Button) findViewById(resID);

		if (hasChildren.equalsIgnoreCase("true")) {
			bdl.putString("categoryId", id);
			bdl.putInt("buttonId", sira);
			Btn_cat.setOnClickListener(bs.getClickListener(
					ListKategoriSec.class, bdl, false, false, 4));
			Btn_cat.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_list_arrow_bottom_x));
			Btn_cat.setTextColor(getResources().getColor(R.color.BlueColor));

			Btn_cat.setVisibility(View.VISIBLE);
			Btn_cat.setText(getResources().getString(R.string.Seciniz));
		} else {
			Btn_catOnceki.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_list_arrow_bottom_x));
			Btn_catOnceki.setTextColor(getResources().getColor(
					R.color.BlackColor));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case 1: { // kategori
			Bundle bdl1 = data.getExtras();
			CategoryInfo categoryInfo = (CategoryInfo) bdl1
					.getSerializable("CategoryInfo");
			// The categoryId field follows the deepest pick; the local variable of the same name
			// holds the same value for the code below.
			categoryId = categoryInfo.getCategoryId();
			String categoryId = categoryInfo.getCategoryId();
			String categoryTitle = categoryInfo.getTitle();
			String hasChildren = categoryInfo.getHasChildren();
			int buttonId = bdl1.getInt("buttonId");
			addCategoryButton(categoryId, categoryTitle, hasChildren, buttonId);

			// Trims the path to buttonId entries and then appends the pick. For example, with a
			// path of [root, X, Y] and a new pick Z in Btn_cat2 (buttonId 2), Y is removed and the
			// path becomes [root, X, Z].
			int i = buttonId;
			while (i < CategoryInfoList.size()) {
				CategoryInfoList.remove(i);
			}
			CategoryInfo c = new CategoryInfo();
			c.setCategoryId(categoryId);
			c.setTitle(categoryTitle);
			c.setHasChildren(hasChildren);
			CategoryInfoList.add(c);

			break;
		}
		// Location picks come back with resultCode 2, and the level is told apart by the request
		// code.
		case 2: {

			Bundle bdl = data.getExtras();
			Button Btn_ulkeSecin = (Button) findViewById(R.id.Btn_ulkeSecin);
			Button Btn_ilsecin = (Button) findViewById(R.id.Btn_ilsecin);
			Button Btn_ilcesecin = (Button) findViewById(R.id.Btn_ilcesecin);
			Button Btn_mahallesecin = (Button) findViewById(R.id.Btn_mahallesecin);

			// The requestCode is the last argument given to getClickListener in SetButtons: 1
			// country, 2 city, 3 town, 4 district. Each level shows the next button, hides the
			// ones below it and clears their picks.
			switch (requestCode) {
			case 1:
				country = (Country) bdl.getSerializable("Country");
				city = null;
				town = null;
				district = null;
				Btn_ulkeSecin.setText(country.getLabel());
				Btn_ulkeSecin.setTextColor(getResources().getColor(
						R.color.BlackColor));
				Btn_ilsecin.setTextColor(getResources().getColor(
						R.color.BlueColor));
				Btn_ilsecin.setVisibility(View.VISIBLE);
				Btn_ilsecin.setText(R.string.Ilsecin);

				Btn_ilcesecin.setVisibility(View.GONE);
				Btn_mahallesecin.setVisibility(View.GONE);
				Btn_mahallesecin.setVisibility(View.GONE);
				bundle_il.putString("ulkeId", country.getId());
				Btn_ilsecin
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.btn_list_arrow_bottom_x));

				break;
			case 2:

				city = (City) bdl.getSerializable("City");
				town = null;
				district = null;

				Btn_ilsecin.setText(city.getLabel());
				Btn_ilsecin.setTextColor(getResources().getColor(
						R.color.BlackColor));
				Btn_ilcesecin.setTextColor(getResources().getColor(
						R.color.BlueColor));
				Btn_ilcesecin.setVisibility(View.VISIBLE);
				Btn_ilcesecin.setText(R.string.Ilcesecin);
				Btn_mahallesecin.setVisibility(View.GONE);
				Btn_mahallesecin.setVisibility(View.GONE);

				bundle_ilce.putString("ilId", city.getId());
				Btn_ilsecin.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btn_list_arrow_center_x));
				Btn_ilcesecin.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.btn_list_arrow_bottom_x));

				break;
			case 3:

				town = (Town) bdl.getSerializable("Town");
				district = null;
				Btn_ilcesecin.setTextColor(getResources().getColor(
						R.color.BlackColor));
				Btn_ilcesecin.setText(town.getLabel());
				Btn_mahallesecin.setTextColor(getResources().getColor(
						R.color.BlueColor));
				Btn_mahallesecin.setVisibility(View.VISIBLE);
				Btn_mahallesecin.setText(R.string.Mahallesecin);
				bundle_mahalle.putString("ilceId", town.getId());
				Btn_ilcesecin.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btn_list_arrow_center_x));
				Btn_mahallesecin.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.btn_list_arrow_bottom_x));

				break;

			// The district is the deepest level, so there are no buttons below it to reset.
			case 4:

				district = (District) bdl.getSerializable("District");

				Btn_mahallesecin.setTextColor(getResources().getColor(
						R.color.BlackColor));
				Btn_mahallesecin.setText(district.getLabel());
				Btn_mahallesecin.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.btn_list_arrow_bottom_x));

				break;
			}

			break;
		}
		}
		// The base class is called after the fields and buttons are updated.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Scrolls to the top and gives focus to linearLayout2, so no input field holds focus when the
	 * screen appears.
	 */
	private void focusUp() {
		final ScrollView ScrollView_kategoriDetay = (ScrollView) findViewById(R.id.ScrollView_kategoriDetay);
		ScrollView_kategoriDetay.fullScroll(View.FOCUS_UP);

		LinearLayout linearLayout2 = (LinearLayout) findViewById(R.id.linearLayout2);
		linearLayout2.requestFocus();
	}

	// //// AUTO COMPLATE!!!!!!!!!!!!!!!!!!!!!!!!!!!!
	private ArrayAdapter<String> mAutoCompleteAdapter;
	/**
	 * Shared by the key listener, the TextWatcher, the autocomplete task and the searches it
	 * starts.
	 */
	private AutoCompleteTextView mSearchbar;

	private void setSearchBar() {
		mSearchbar = (AutoCompleteTextView) findViewById(R.id.Textview_Search);

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides any soft keyboard for the search bar's window.
		imm.hideSoftInputFromWindow(mSearchbar.getWindowToken(), 0);

		// Pressing Enter (on the down event) searches the typed text alone; the price, place and
		// category filters are not sent.
		mSearchbar.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
				boolean retBool = false;
				if (arg1 == KeyEvent.KEYCODE_ENTER
						&& arg2.getAction() == KeyEvent.ACTION_DOWN) {
					searchClassified();
					retBool = true;
				}

				return retBool;
			}
		});
		// With P phrases and C categories, the rows are laid out as follows. Row 0 is the
		// "Kelimeler" header, rows 1 to P are phrases, row P+1 is the "Kategoriler" header and
		// rows P+2 to P+1+C are categories. When P is 0, row 0 is the "Kategoriler" header and the
		// categories start at row 1.
		mAutoCompleteAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_expandable_list_item_1) {

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				final String item = getItem(position);
				View row;
				if (convertView == null) {
					LayoutInflater inflater = (LayoutInflater) act
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					row = inflater.inflate(
							android.R.layout.simple_expandable_list_item_1,
							null);
				} else {
					row = convertView;
				}

				TextView tv = (TextView) row.findViewById(android.R.id.text1);
				// Without phrases (phraseCount == 0) there is no "Kelimeler" header: slot 0 is the
				// "Kategoriler" header.
				if (position == 0 && phraseCount != 0) {
					row.setBackgroundColor(Color.GRAY);
					tv.setTextColor(Color.WHITE);
					tv.setText("Kelimeler");
					row.setPadding(0, 0, 0, 0);

				} else if (position == (phraseCount == 0 ? 0 : phraseCount + 1)) {
					row.setPadding(0, 0, 0, 0);

					row.setBackgroundColor(Color.GRAY);
					tv.setTextColor(Color.WHITE);
					tv.setText("Kategoriler");

				} else {
					final float scale = getResources().getDisplayMetrics().density;
					final float GESTURE_THRESHOLD_DP = 5.0f;
					// Converts 5 dp to pixels, with rounding. At density 2.0, 5*2+0.5 = 10.5 gives
					// 10 px; at density 1.5, 7.5+0.5 = 8.0 gives 8 px.
					int paddingLeft = (int) (GESTURE_THRESHOLD_DP * scale + 0.5f);

					row.setPadding(paddingLeft, 0, 0, 0);

					row.setBackgroundColor(Color.WHITE);
					tv.setTextColor(Color.BLACK);
					tv.setText(item);
					Drawable drw = act.getResources().getDrawable(
							R.drawable.auto_complate_back);
					row.setBackgroundDrawable(drw);

					// Category rows map back to rslt's category list. For example, with P=3, row 5
					// gives 5-3-1 = 1, then minus 1 for the phrase header = 0, which is the first
					// category.
					if (position > phraseCount && phraseCount != -1) {
						row.setOnClickListener(new OnClickListener() {

							public void onClick(View v) {
								int index = position - phraseCount - 1;
								if (phraseCount > 0) {
									index = index - 1;
								}
								int categoryID = rslt.getCategorySuggestions()
										.get(index).getCategoryId();
								searchClassified2(String.valueOf(categoryID),
										null);
							}
						});

					} else {
						row.setOnClickListener(new OnClickListener() {

							public void onClick(View v) {
								searchClassified2(null, item);
							}
						});

					}
				}

				return row;
			}

		};
		// Suggestions drop down from three characters, matching the length check in
		// afterTextChanged.
		mSearchbar.setThreshold(3);
		mSearchbar.setAdapter(mAutoCompleteAdapter);

		mSearchbar.addTextChangedListener(new TextWatcher() {
			// Reset on every change and read by afterTextChanged, which runs right after
			// onTextChanged for the same edit.
			boolean shouldAutoComplete = true;

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				shouldAutoComplete = true;

				// do not auto complete if user selects from auto complete list
				for (int position = 0; position < mAutoCompleteAdapter
						.getCount(); position++) {
					if (mAutoCompleteAdapter.getItem(position)
							.equalsIgnoreCase(s.toString())) {
						shouldAutoComplete = false;
						break;
					}
				}
				// The clear button's listener is set again on every change. Clearing leaves the
				// text empty, which is too short to start a lookup.
				Button btn_aramatextsil = (Button) findViewById(R.id.btn_aramatextsil);
				btn_aramatextsil.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mSearchbar.setText(null);
					}
				});

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				if (shouldAutoComplete) {
					if (mSearchbar.getText().toString().length() > 2) {
						// Cancels the previous lookup, so a slower, older answer does not replace
						// the rows. AsyncTask does not run onPostExecute for a cancelled task.
						if (completeSearch != null) {
							completeSearch.cancel(true);
						}
						// A new task is created each time because an AsyncTask can only be
						// executed once.
						completeSearch = new DoAutoCompleteSearch();
						if (findViewById(R.id.progressBar_search) != null) {
							findViewById(R.id.progressBar_search)
									.setVisibility(View.VISIBLE);
						}
						completeSearch.execute(s.toString());
					}
				}
			}
		});

	}

	/**
	 * Searches with only the query text in SearchParameters.
	 */
	private void searchClassified() {

		Bundle bdl = new Bundle();
		SearchParameters params = new SearchParameters();

		params.setQueryText(mSearchbar.getText().toString());

		bdl.putSerializable("params", params);
		bs.startNewIntent(AramaSonuclari.class, bdl);

	}

	/**
	 * Sends only the values that are non-null and non-empty. Category rows pass an id and phrase
	 * rows pass their text.
	 */
	private void searchClassified2(String category, String searchText) {

		Bundle bdl = new Bundle();
		SearchParameters params = new SearchParameters();
		if (searchText != null && searchText.length() > 0)
			params.setQueryText(searchText);
		if (category != null && category.length() > 0)

			params.setCategory(category);

		bdl.putSerializable("params", params);
		bs.startNewIntent(AramaSonuclari.class, bdl);

	}

	/**
	 * The answer that the current adapter rows came from. Category clicks look up ids in it by row
	 * position.
	 */
	AutoCompleteResponse rslt;

	private class DoAutoCompleteSearch extends
			AsyncTask<String, Void, ArrayList<String>> {
		// The answer and its phrase count stay with the task until onPostExecute hands them to
		// rslt and phraseCount on the UI thread, together with the rows they describe.
		AutoCompleteResponse found;
		int phrases;

		/**
		 * Reads the search bar directly instead of params. It returns null when the text is under
		 * three characters or equals lastSearchText, and onPostExecute then leaves the rows as
		 * they are.
		 */
		protected ArrayList<String> doInBackground(String... params) {
			ArrayList<String> list = null;
			if (mSearchbar.getText().toString().length() > 2
					&& !lastSearchText.equalsIgnoreCase(mSearchbar.getText()
							.toString())) {
				list = new ArrayList<String>();
				// Recorded before the request, so the same text is not requested again even when
				// the answer is null.
				lastSearchText = mSearchbar.getText().toString();
				AutoCompleteParameters parameters = new AutoCompleteParameters();
				parameters.setPartialPhrase(mSearchbar.getText().toString());
				found = service.getAutoComplete(parameters);

				phrases = -1;

				if (found != null && found.getPhraseSuggestions() != null
						&& found.getPhraseSuggestions().size() > 0) {

					// The first phrase is added twice. The first copy fills row 0, which getView
					// draws as the "Kelimeler" header.
					list.add(found.getPhraseSuggestions().get(0).getPhrase());
					for (phraseSuggestions ph : found.getPhraseSuggestions())
						list.add(ph.getPhrase());
				}
				if (found != null && found.getCategorySuggestions() != null
						&& found.getCategorySuggestions().size() > 0) {
					// The last category name fills the "Kategoriler" header row; getView replaces
					// its text.
					list.add(found
							.getCategorySuggestions()
							.get(found.getCategorySuggestions().size() - 1)
							.getName());
					// Records the phrase count P so getView can find the category header at P+1
					// (at 0 when P is 0).
					// It stays -1 when no categories came back, and getView then treats every row
					// as a phrase.
					phrases = found.getPhraseSuggestions() == null ? 0
							: found.getPhraseSuggestions().size();
					for (categorySuggestions cs : found.getCategorySuggestions())
						list.add(cs.getName());
				}

			}
			return list;
		}

		protected void onPostExecute(ArrayList<String> result) {
			if (result != null) {
				rslt = found;
				phraseCount = phrases;
				mAutoCompleteAdapter.clear();
				for (String s : result) {
					mAutoCompleteAdapter.add(s);
				}
				// Setting the same text again makes the view react to the refreshed adapter. This
				// fires the TextWatcher once more, but the next task returns null because
				// lastSearchText already matches.
				mSearchbar.setText(mSearchbar.getText().toString());
				// Puts the cursor back at the end after setText.
				mSearchbar.setSelection(mSearchbar.getText().toString()
						.length());
			}
			// Also hidden when the text was already looked up and no new rows came.
			if (findViewById(R.id.progressBar_search) != null) {

				findViewById(R.id.progressBar_search).setVisibility(
						View.GONE);

			}
		}
	}

	/**
	 * Replaced by afterTextChanged before each lookup; this first instance is only cancelled
	 * there.
	 */
	private DoAutoCompleteSearch completeSearch = new DoAutoCompleteSearch();
	/**
	 * Text of the last lookup sent. doInBackground skips a lookup while the bar still holds this
	 * text, ignoring case.
	 */
	private String lastSearchText = "";

}
