/*
 * Home screen that offers category shortcuts, a free-text search box with optional server
 * suggestions, and a login or logout control. onCreate builds the shared Base helper, wires the
 * buttons and search box, then shows the login state. setButtons must run before any logout, since
 * it creates the handler that receives the logout result. Logout runs the service call on a
 * separate thread and posts its outcome to that handler, which redraws the login control. Each
 * qualifying edit starts a DoAutoCompleteSearch task, whose response and header layout are copied
 * into the activity's rslt and phraseCount fields; the dropdown rows read those fields to draw
 * headers and choose click targets.
 */
package com.ixbelio.android.sahibinden.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import com.ixbelio.android.sahibinden.Base;
import com.ixbelio.android.sahibinden.Classes.AutoCompleteResponse;
import com.ixbelio.android.sahibinden.Classes.MyHandler;
import com.ixbelio.android.sahibinden.Classes.SearchParameters;
import com.ixbelio.android.sahibinden.Classes.phraseSuggestions;
import com.ixbelio.android.sahibinden.Enum.Screens;
import com.ixbelio.android.sahibinden.MyActivity;
import com.ixbelio.android.sahibinden.R;
import com.ixbelio.android.sahibinden.Service.AutoCompleteParameters;

import java.util.ArrayList;

public class Anasayfa extends MyActivity {

	/**
	 * Kept for the anonymous adapter, where this would mean the adapter, to reach the layout
	 * inflater and resources.
	 */
	private Context act = this;
	
	/**
	 * Layout of the shown suggestion list: -1 when it has no category part, 0 when there are
	 * categories but no phrase list, otherwise the number of phrases. Written only in
	 * onPostExecute; read by the row views and category clicks.
	 */
	private static int phraseCount = -1;
	private ArrayAdapter<String> mAutoCompleteAdapter;
	/**
	 * Starts as a task that never runs, so the first edit can cancel it without a null case. Each
	 * qualifying edit replaces it, because an AsyncTask can execute only once.
	 */
	private DoAutoCompleteSearch completeSearch = new DoAutoCompleteSearch();
	private AutoCompleteTextView mSearchbar;
	/**
	 * Response behind the suggestions now shown; category row clicks look up their id here.
	 */
	AutoCompleteResponse rslt;
	AlertDialog alert_ok;
	MyHandler handler;

	/**
	 * Last text actually sent to the service; a task whose text matches it, ignoring case, makes
	 * no request.
	 */
	private String lastSearchText="";
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.anasayfa);

		bs = new Base(this,Screens.AnaSayfa);
		bs.doAll();
		setButtons();
		setLoginVisual();
		
		// The logout flag is read only when it is present, so a start without extras, or without
		// that key, just shows the page.
		if(getIntent().getExtras()!=null) {
			if(getIntent().getExtras().get("logout")!=null) {
				if(getIntent().getExtras().getBoolean("logout")) {
					LogoutStart();
				}
			}
		}
	}

	/**
	 * With a session, shows the user's full name and turns the button into logout. Without one,
	 * clears the name and opens the login screen, passing this class as backActivity. The handler
	 * calls this again after a successful logout.
	 */
	private void setLoginVisual() {
		Button btn_uyegirisi = (Button) findViewById(R.id.btn_uyegirisi);
		TextView textView_username= (TextView) findViewById(R.id.textView_username);
		
		if(bs.isUserLogedin()) {
			String NameSurname = bs.getKullanici().getUserInfo().getUser().getFirstname()+" "+bs.getKullanici().getUserInfo().getUser().getLastname();

			btn_uyegirisi.setText(R.string.Logout);
			textView_username.setText(NameSurname);
			btn_uyegirisi.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					LogoutStart();
				}
			});
		}
		else {
			btn_uyegirisi.setText(R.string.Login);
			textView_username.setText("");
			Bundle bdl = new Bundle();
			bdl.putSerializable("backActivity", Anasayfa.class);
			btn_uyegirisi.setOnClickListener(bs.getClickListener(KullaniciGiris.class,bdl));
		}
	}
	
	
	/**
	 * Shows the progress dialog, then calls logout off the main thread. The boolean outcome
	 * travels in a Message under "result", and the handler dismisses the dialog.
	 */
	private void LogoutStart() {
		bs.util.getMyProgressDialog().show();
		Runnable runnable = new Runnable() {
			@Override 
			public void run() {
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putBoolean("result", logout());
				msg.setData(data);
				handler.sendMessage(msg);
			}
		};
		Thread thread =  new Thread(runnable);
		thread.start();
	}
	
	
	/**
	 * Clears the in-memory user and the stored credentials only when the service reports success,
	 * so a failed call leaves the session as it was.
	 */
	private boolean logout() {
		boolean result = service.logout();
		if(result) {
			bs.setKullanici(null);
			removeAccountCache();
		}
		return result;
	}

	private void removeAccountCache() {
		SharedPreferences settings =  getSharedPreferences("account", MODE_PRIVATE);
		SharedPreferences.Editor prefs = settings.edit();
		// A null value removes the key in SharedPreferences. commit writes synchronously, and here
		// it runs on the logout thread, not the main thread.
		prefs.putString("username", null);
		prefs.putString("password", null);
		prefs.commit();
	}

	private void setButtons() {
		// Each category button opens KategoriDetaylandir with a fixed categoryId and its localized
		// name.
		Bundle bdl_main_menu_emlak = new Bundle();
		bdl_main_menu_emlak.putString("categoryId", "3518");
		bdl_main_menu_emlak.putString("categoryName", this.getResources().getString(R.string.Emlak));
		Button btn_main_menu_emlak = (Button) findViewById(R.id.btn_main_menu_emlak);
		btn_main_menu_emlak.setOnClickListener(bs.getClickListener(KategoriDetaylandir.class,bdl_main_menu_emlak));

		Bundle bdl_main_menu_vasita = new Bundle();
		bdl_main_menu_vasita.putString("categoryId", "3517");
		bdl_main_menu_vasita.putString("categoryName", this.getResources().getString(R.string.Vasita));
		Button btn_main_menu_vasita = (Button) findViewById(R.id.btn_main_menu_vasita);
		btn_main_menu_vasita.setOnClickListener(bs.getClickListener(KategoriDetaylandir.class,bdl_main_menu_vasita));

		Bundle bdl_main_menu_alisveris = new Bundle();
		bdl_main_menu_alisveris.putString("categoryId", "7");
		bdl_main_menu_alisveris.putString("categoryName", this.getResources().getString(R.string.Alisveris));
		Button btn_main_menu_alisveris = (Button) findViewById(R.id.btn_main_menu_alisveris);
		btn_main_menu_alisveris.setOnClickListener(bs.getClickListener(KategoriDetaylandir.class,bdl_main_menu_alisveris));

		Bundle bdl_main_menu_ismakine = new Bundle();
		bdl_main_menu_ismakine.putString("categoryId", "4595");
		bdl_main_menu_ismakine.putString("categoryName", this.getResources().getString(R.string.IsMakineleriveSanayi));
		Button btn_main_menu_ismakine = (Button) findViewById(R.id.btn_main_menu_ismakine);
		btn_main_menu_ismakine.setOnClickListener(bs.getClickListener(KategoriDetaylandir.class,bdl_main_menu_ismakine));

		Bundle bdl_main_menu_hayvanlar = new Bundle();
		bdl_main_menu_hayvanlar.putString("categoryId", "3520");
		bdl_main_menu_hayvanlar.putString("categoryName", this.getResources().getString(R.string.HayvanlarAlemi));
		Button btn_main_menu_hayvanlar = (Button) findViewById(R.id.btn_main_menu_hayvanlar);
		btn_main_menu_hayvanlar.setOnClickListener(bs.getClickListener(KategoriDetaylandir.class,bdl_main_menu_hayvanlar));

		Bundle bdl_main_menu_kariyer = new Bundle();
		bdl_main_menu_kariyer.putString("categoryId", "9");
		bdl_main_menu_kariyer.putString("categoryName", this.getResources().getString(R.string.Kariyer));
		Button btn_main_menu_kariyer = (Button) findViewById(R.id.btn_main_menu_kariyer);
		btn_main_menu_kariyer.setOnClickListener(bs.getClickListener(KategoriDetaylandir.class,bdl_main_menu_kariyer));

		Bundle bdl_main_menu_hizmet = new Bundle();
		bdl_main_menu_hizmet.putString("categoryId", "88854");
		bdl_main_menu_hizmet.putString("categoryName", this.getResources().getString(R.string.Hizmet));
		Button btn_main_menu_hizmet = (Button) findViewById(R.id.btn_main_menu_hizmet);
		btn_main_menu_hizmet.setOnClickListener(bs.getClickListener(KategoriDetaylandir.class,bdl_main_menu_hizmet));

		mSearchbar = (AutoCompleteTextView) findViewById(R.id.Textview_Search);

		// The keyboard is hidden and the cursor stays invisible until the box is tapped, so the
		// page opens without an editing caret.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mSearchbar.getWindowToken(), 0);
		mSearchbar.setCursorVisible(false);
		mSearchbar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mSearchbar.setCursorVisible(true);
			}
		});
		mSearchbar.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				// Only the key-down half of Enter starts a search, so one press does not open the
				// results twice; every other key passes through to the view.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					Anasayfa.this.searchClassified();
					handled = true;
				}
				return handled;
			}
		});
		// A string resource switches the suggestion feature on; for any value other than "1" the
		// box stays a plain search field.
		if(getResources().getString(R.string.isAutoComplete).equalsIgnoreCase("1")){
			// Items hold a placeholder at each header slot, and getView relabels it. With 3
			// phrases and 2 categories the items are header, 3 phrases, header, 2 categories, at
			// positions 0 to 6.
			mAutoCompleteAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_expandable_list_item_1) {
				@Override
				public View getView(final int position, View convertView,ViewGroup parent) {

					
					final String item=getItem(position);
					View row = convertView;

					if (row==null) {

						LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						row = inflater.inflate(android.R.layout.simple_expandable_list_item_1, null);
					}
					TextView tv = (TextView) row.findViewById(android.R.id.text1);

					// Rows are recycled through convertView, so every branch sets padding, colours
					// and text again.
					// Without phrases (phraseCount == 0) there is no "Kelimeler" header: slot 0 is
					// the "Kategoriler" header.
					if (position == 0 && phraseCount != 0) {// Kelimelerin interface daki ayarlanmasi

						row.setBackgroundColor(Color.GRAY);
						tv.setTextColor(Color.WHITE);
						tv.setText("Kelimeler");
						row.setPadding(0, 0, 0, 0);
					} else if (position == (phraseCount == 0 ? 0 : phraseCount+1)) {// Kategorilerin interface daki ayarlanmasi

						// Reached at position phraseCount + 1, which is 4 with 3 phrases, or at 0
						// when there is no phrase list. With phraseCount -1 that slot is 0, which
						// the first branch already took, so no category header appears.
						row.setPadding(0, 0, 0, 0);
						row.setBackgroundColor(Color.GRAY);
						tv.setTextColor(Color.WHITE);
						tv.setText("Kategoriler");
					} else {// Diger linklerin interface daki ayarlanmasi

						final float GESTURE_THRESHOLD_DP = 5.0f;
						final float scale = getResources().getDisplayMetrics().density;
						// Converts 5 dp to pixels and rounds: at density 1.5 this is 7.5 + 0.5,
						// giving 8 px.
						final int paddingLeft = (int)(GESTURE_THRESHOLD_DP * scale + 0.5f);
						
						row.setPadding(paddingLeft, 0, 0, 0);
						row.setBackgroundColor(Color.WHITE);
						tv.setTextColor(Color.BLACK);
						tv.setText(item);

						// This drawable replaces the white background set just above.
						Drawable drw= act.getResources().getDrawable(R.drawable.auto_complate_back);
						row.setBackgroundDrawable(drw);

						// phraseCount is -1 when no category suggestions came back, so every
						// non-header row is then a phrase row.
						if (position <= phraseCount || phraseCount == -1) {// Kelimelerin Linklerinin ayarlanmasi

							// Rows from 1 to phraseCount, or every non-header row when there are
							// no categories, search for their phrase as text.
							row.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									searchClassified2(null, item);
								}
							});
						} else {// Kategorilerin Linklerinin ayarlanmasi

							row.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Category rows sit after the phrase header, the phrases and
									// the category header, so both headers are subtracted;
									// phraseCount is 0 with no phrase list. With 3
									// phrases, position 5 gives 5 - 3 - 1 = 1, then 0 after the
									// decrement, which is the first category.
									int index = position - phraseCount - 1;
									if (phraseCount > 0) {
										index--;
									}
									int categoryID = rslt.getCategorySuggestions().get(index).getCategoryId();
									searchClassified2(String.valueOf(categoryID), null);
								}
							});
						}
					}
					return row;
				}
			};

			// The dropdown filters only from the third character, matching the length > 2 check
			// that starts a request.
			mSearchbar.setThreshold(3);
			mSearchbar.setAdapter(mAutoCompleteAdapter);
			mSearchbar.addTextChangedListener(new TextWatcher() {

				boolean shouldAutoComplete = true;
				@Override
				public void onTextChanged(CharSequence s, int start, int before,int count) {

					// When the text equals a current suggestion, ignoring case, for instance after
					// a row is picked, no new request is made.
					shouldAutoComplete = true;
					/* Kullanicinin yeni yazdigi degerle hafizadaki degerleri kontrol ediyoruz */
					for (int position = 0; position < mAutoCompleteAdapter.getCount(); position++) {
						if (mAutoCompleteAdapter.getItem(position).equalsIgnoreCase(s.toString())) {
							shouldAutoComplete = false;
							break;
						}
					}

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					/* Metnin listedeki bir oneriden gelip gelmedigini kontrol ediyoruz */
					if (shouldAutoComplete == true) {

						if (mSearchbar.getText().toString().length() > 2) {
							/* Ilk olarak servislerimiz icin yeni AsyncTask objemizi olusturuyoruz */
							if (completeSearch != null) {
								// A pending request is cancelled, so its older result never
								// reaches onPostExecute to overwrite newer suggestions.
								completeSearch.cancel(true);
							}
							completeSearch = new DoAutoCompleteSearch();

							/* Progress barimizi gosterip, QueryText degerimizi gondererek, servisi baslatiyoruz */
							if (findViewById(R.id.progressBar_search) != null) {
								findViewById(R.id.progressBar_search).setVisibility(View.VISIBLE);
							}
							completeSearch.execute(s.toString());
						}

					}

				}
			});
		}

		

		
		Button btn_aramatextsil = (Button) findViewById(R.id.btn_aramatextsil);         
		btn_aramatextsil.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Empties the box; the watcher then sees length 0 and starts no request.
				mSearchbar.setText(null);
			}
		});    
		
		// A message dialog that can only be closed with its button, which does nothing else.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.KullaniciCikisOk)
		       .setCancelable(false)
		       .setNeutralButton("Tamam", new DialogInterface.OnClickListener() {
		           public void onClick(final DialogInterface dialog, final int id) {
		           }
		       });
		alert_ok = builder.create();
		
		// Closes the progress dialog whatever the outcome, and redraws the login controls only
		// after a successful logout.
		handler = new MyHandler(this) {
			public void handleMessage(Message msg) {
				bs.util.getMyProgressDialog().dismiss();

				boolean logoutSuccess = msg.getData().getBoolean("result");
				if(logoutSuccess) {
					setLoginVisual();
				}
			}
		};
	}
	/**
	 * Fetches suggestions for the box's current text and turns them into adapter items, with a
	 * placeholder at each header slot.
	 */
	private class DoAutoCompleteSearch extends AsyncTask<String, Void, ArrayList<String>> {

		// This task's own response and row layout. doInBackground fills them and onPostExecute
		// hands them to the activity's fields, which the suggestion rows read, together with the
		// new items, so a newer or cancelled search never changes the rows already shown.
		AutoCompleteResponse rslt;
		int phraseCount = -1;

		@Override
		protected ArrayList<String> doInBackground(String... params) {
			try {
				ArrayList<String> result=null;
				//Arama Yapavagimizdan eminsek
				if(mSearchbar.getText().toString().length() > 2 && !lastSearchText.equalsIgnoreCase(mSearchbar.getText().toString()))
				{
					// Null is returned, leaving the list unchanged, when the text is too short or
					// was already requested. The text is read from the view, not from params.
					result = new ArrayList<String>();

					lastSearchText = mSearchbar.getText().toString();

					AutoCompleteParameters parameters= new AutoCompleteParameters();
					parameters.setPartialPhrase(mSearchbar.getText().toString());
					rslt = service.getAutoComplete(parameters);
					// phraseCount is reset before each request, so a response without categories
					// never keeps the layout of an earlier one.
					phraseCount = -1;
					if(rslt != null && rslt.getPhraseSuggestions() != null && rslt.getPhraseSuggestions().size() > 0){
						
						// The first phrase is added twice; the first copy fills the Kelimeler
						// header slot that getView relabels.
						result.add(rslt.getPhraseSuggestions().get(0).getPhrase());
						for (phraseSuggestions  ph : rslt.getPhraseSuggestions()) {
							result.add(ph.getPhrase());
						}
					}
					if(rslt != null && rslt.getCategorySuggestions() != null && rslt.getCategorySuggestions().size() > 0){
						// Likewise, the last category name fills the Kategoriler header slot.
						// phraseCount is set only here, so a response with phrases but no
						// categories leaves it at -1.
						result.add(rslt.getCategorySuggestions().get(rslt.getCategorySuggestions().size()-1).getName());
						// A null phrase list gives 0, so the category header takes slot 0.
						phraseCount = rslt.getPhraseSuggestions() == null ? 0 : rslt.getPhraseSuggestions().size();

						for (AutoCompleteResponse.categorySuggestions  cs : rslt.getCategorySuggestions()) {
							result.add(cs.getName());
						}
					}
				}
				return result;
			} catch (Exception e) {
				// Any failure, including one from the service call, yields null, so onPostExecute
				// only hides the spinner.
				return null;
			}
		}

		
		
		@Override
		protected void onPostExecute(ArrayList<String> result) {
			try {
				if (result != null) {
					// The task's response and layout are published together with the new items, so
					// rows and click lookups agree.
					Anasayfa.this.rslt = rslt;
					Anasayfa.phraseCount = phraseCount;
					/* Mevcut AutoCompleteAdapter imizi temizledikten sonra, servisten gelen sonuclari ekliyoruz */
					mAutoCompleteAdapter.clear();
					for (String s : result) {
						mAutoCompleteAdapter.add(s);
					}
					// Setting the same text makes the box filter again against the new items and
					// runs the watcher once more; that second task finds the text equal to
					// lastSearchText and returns null. setSelection then puts the cursor back at
					// the end.
					mSearchbar.setText(mSearchbar.getText().toString());
					mSearchbar.setSelection(mSearchbar.getText().toString().length());
				}
			} catch (Exception e) {
			}
			// Sonuc gelmese de progress bari gizliyoruz
			if (findViewById(R.id.progressBar_search) != null) {
				findViewById(R.id.progressBar_search).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Enter-key search: sends the typed text as the query to the results screen.
	 */
	private void searchClassified() 
	{
		Bundle bdl = new Bundle();
		SearchParameters params = new SearchParameters();
		params.setQueryText(mSearchbar.getText().toString());
		bdl.putSerializable("params", params);
		bs.startNewIntent(AramaSonuclari.class,bdl);
	}

	/**
	 * Used by suggestion rows, which pass either a category id or a phrase; a null or empty
	 * argument leaves that field unset.
	 */
	private void searchClassified2(String category,String searchText) 
	{
		Bundle bdl = new Bundle();
		SearchParameters params = new SearchParameters();
		if(searchText != null && searchText.length()>0){
			params.setQueryText(searchText);
		}	
		if(category != null && category.length()>0){
			params.setCategory(category);
		}
		
		bdl.putSerializable("params", params);
		bs.startNewIntent(AramaSonuclari.class,bdl);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on this screen exits through Base and consumes the key, so the default back
		// handling never runs.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			bs.appliationExit();
			return true; 
		}
		return super.onKeyDown(keyCode, event);
	}

}
