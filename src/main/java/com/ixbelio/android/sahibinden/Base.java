/*
 * Wraps an activity to wire the shared bottom menu, launch other screens off the UI thread, keep a
 * back-navigation history and show a banner ad, and adds static helpers for connectivity, image
 * download, date and currency text. Every navigation path ends in a startNewIntent overload. These
 * show the progress dialog, start the target on a worker thread (or the login screen when login is
 * needed and no session exists), and post a message to the handler, which dismisses the dialog.
 * The progress dialog, session user and intent history are kept on the ApplicationUtilities
 * application object, so all Base instances in the process share them. doAll sets up the menu
 * buttons and the unread-message badge, and on the listed screens it also loads the ad.
 */
package com.ixbelio.android.sahibinden;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.ixbelio.android.sahibinden.Classes.CategoryBreadcrumb;
import com.ixbelio.android.sahibinden.Classes.MyHandler;
import com.ixbelio.android.sahibinden.Classes.SessionData;
import com.ixbelio.android.sahibinden.Classes.UserSummary;
import com.ixbelio.android.sahibinden.Enum.Screens;
import com.ixbelio.android.sahibinden.Service.Services;
import com.ixbelio.android.sahibinden.activities.Anasayfa;
import com.ixbelio.android.sahibinden.activities.AramaSonuclari;
import com.ixbelio.android.sahibinden.activities.Banaozel;
import com.ixbelio.android.sahibinden.activities.Favorilerim;
import com.ixbelio.android.sahibinden.activities.Ilandetay;
import com.ixbelio.android.sahibinden.activities.KullaniciGiris;
import com.ixbelio.android.sahibinden.activities.Mesajlar;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.Format;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Base {
	public final Activity act;
	/**
	 * Class to return to after login; taken from the launching intent's "backActivity" extra
	 * unless a constructor receives it directly.
	 */
	public Class backActivity = null;
	/**
	 * Defaults that the short overloads fill in: no extras, no login check, finish the current
	 * activity, and a request code of -1, which means startActivity rather than
	 * startActivityForResult.
	 */
	Bundle defaultBndl = null;
	Boolean defaultLoginRequired = false;
	Boolean defaultIsFinish = true;
	int defaultRequestCode = -1;
	Bundle backBundle = null;
	/**
	 * Guards startNewIntent(Intent, Boolean). It is only ever set to true, so each Base launches
	 * at most one intent through that path.
	 */
	boolean isIntentStarting = false;
	
	/**
	 * Classes whose intents are kept out of the history. isInBlackList matches them as substrings
	 * of Class.toString(), so the first entry covers every class under that package prefix.
	 */
	private String[] returnBlackList = {
			"com.ixbelio.android.sahibinden.lists",
			"com.ixbelio.android.sahibinden.activities.KullaniciGiris",
			"com.ixbelio.android.sahibinden.activities.KategoriSec",
			"com.ixbelio.android.sahibinden.activities.RadioSec",
			"com.ixbelio.android.sahibinden.activities.AdresSec",
			"com.ixbelio.android.sahibinden.activities.QueryText",
			"com.ixbelio.android.sahibinden.activities.FiyatAraligi",
			"com.ixbelio.android.sahibinden.activities.Range", };

	ConnectivityManager connectivity;
	Screens screen;
	MyHandler handler;
	public ListLoaderTask listTask;
	public ApplicationUtilities util;
	UserSummary uSum;

	// Reklam modulu icin gerekli degiskenler
	private Class[] advVisibleClasses = { Anasayfa.class,
			AramaSonuclari.class, Ilandetay.class, };
	/**
	 * Ad zone ids; getZoneId picks one by display width and it goes into the banner request.
	 */
	int zoneId48075 = 89;
	int zoneId32050 = 88;
	int zoneId24038 = 90;

	/**
	 * Page names sent with the banner request; getPageName chooses one by activity class.
	 */
	String pagenameAnasayfa = "anasayfa";
	String pagenameAramaSonuclari = "aramasonuclari";
	String pagenameilandetay = "ilandetay";

	/**
	 * util must be assigned before createProgressDialog, because the dialog is stored on it.
	 */
	public Base(Activity act, Screens screen) {
		this.act = act;
		this.screen = screen;
		this.util = (ApplicationUtilities) this.act.getApplication();
		createProgressDialog();
		this.backActivity = getBackActivity();
		createHandler();

	}

	/**
	 * Used when the back target is known; backBundle still comes from the launching intent's
	 * extras.
	 */
	public Base(Activity act, Screens screen, Class backActivity) {
		this.act = act;
		this.screen = screen;
		this.util = (ApplicationUtilities) this.act.getApplication();
		createProgressDialog();
		this.backActivity = backActivity;
		this.backBundle = getBackBundle();
		createHandler();
	}

	/**
	 * Builds a fresh indeterminate dialog that the user cannot dismiss and stores it on the
	 * application object, replacing any earlier one. startNewIntent rebuilds it before showing, so
	 * the dialog is always tied to the current activity.
	 */
	private void createProgressDialog() {
		ProgressDialog pd = new ProgressDialog(act);
		pd.setTitle(null);
		pd.setMessage(null);
		pd.setMessage(act.getString(R.string.info_pleasewait));
		pd.setIndeterminate(true);
		pd.setCancelable(false);
		util.setMyProgressDialog(pd);
	}

	private void createHandler() {
		// Every message dismisses the shared progress dialog after MyHandler's own handling,
		// whether it is the normal end-of-launch message or an error from sendError.
		handler = new MyHandler(act) {
			
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (util.getMyProgressDialog() != null)
					util.getMyProgressDialog().dismiss();
			}

		};
	}

	/**
	 * The layout must contain all four buttons, or findViewById returns null and the listener
	 * setup fails. All buttons except Kategoriler require login. The badge task runs only when a
	 * session exists.
	 */
	public void setBottomMenuButtons() {
		Button btn_BanaOzel = (Button) act.findViewById(R.id.btn_BanaOzel);
		btn_BanaOzel.setOnClickListener(getClickListener(Banaozel.class,
				true));

		Button btn_Kategoriler = (Button) act.findViewById(R.id.btn_Kategoriler);
		btn_Kategoriler.setOnClickListener(getClickListener(Anasayfa.class));

		Button btn_Favorilerim = (Button) act.findViewById(R.id.btn_Favorilerim);
		btn_Favorilerim.setOnClickListener(getClickListener(Favorilerim.class,
				true));

		Button btn_Mesajlar = (Button) act.findViewById(R.id.btn_Mesajlar);
		btn_Mesajlar.setOnClickListener(getClickListener(
				Mesajlar.class, true));

		btn_BanaOzel.setDrawingCacheEnabled(false);
		btn_Kategoriler.setDrawingCacheEnabled(false);
		btn_Favorilerim.setDrawingCacheEnabled(false);
		btn_Mesajlar.setDrawingCacheEnabled(false);
		
		if(isUserLogedin()){
			listTask = new ListLoaderTask();
			listTask.execute();
		}
		
	}

	/**
	 * The short overloads supply defaults from the fields and funnel into the five-argument form,
	 * which shows the loading dialog.
	 */
	public View.OnClickListener getClickListener(final Class activityClass, Boolean loginRequired)
	{
		return getClickListener(activityClass, defaultBndl, loginRequired, defaultIsFinish, defaultRequestCode);
	}

	public View.OnClickListener getClickListener(final Class activityClass,
			Boolean loginRequired, int requestCode) {
		return getClickListener(activityClass, defaultBndl, loginRequired,
				defaultIsFinish, requestCode);
	}

	public View.OnClickListener getClickListener(final Class activityClass,
			Boolean loginRequired, Boolean isFinish) {
		return getClickListener(activityClass, defaultBndl, loginRequired,
				isFinish, defaultRequestCode);
	}

	public View.OnClickListener getClickListener(final Class activityClass) {
		return getClickListener(activityClass, defaultBndl, defaultLoginRequired,
				defaultIsFinish, defaultRequestCode);
	}
	
	public View.OnClickListener getClickListener(final Class activityClass, final Bundle bndl,
			Boolean isFinish)
	{
		return getClickListener(activityClass, bndl, defaultLoginRequired, isFinish, defaultRequestCode);
	}
	
	public View.OnClickListener getClickListener(final Class activityClass, final Bundle bndl)
	{
		return getClickListener(activityClass, bndl, defaultLoginRequired, defaultIsFinish, defaultRequestCode);
	}

	/**
	 * The listener only captures the arguments; the launch happens on each click.
	 */
	public View.OnClickListener getClickListener(final Class activityClass,
			final Bundle bndl, final Boolean loginRequired,
			final Boolean isFinish, final int requestCode, final boolean isShowLoading) {
		View.OnClickListener ocl = new View.OnClickListener() {

			public void onClick(View v) {
				startNewIntent(activityClass, bndl, loginRequired, isFinish, requestCode, isShowLoading);

			}
		};
		return ocl;
	}

	public View.OnClickListener getClickListener(final Class activityClass,
			final Bundle bndl, final Boolean loginRequired,
			final Boolean isFinish, final int requestCode) 
	{
		return getClickListener(activityClass, bndl, loginRequired,
				isFinish, requestCode, true);
	}

	public void startNewIntent(final Class activityClass) {
		startNewIntent(activityClass, null, false, true,
				-1);
	}

	public void startNewIntent(final Class activityClass, final Bundle bndl) {
		startNewIntent(activityClass, bndl, defaultLoginRequired, defaultIsFinish, defaultRequestCode);
	}

	public void startNewIntent(final Class activityClass,
			Boolean loginRequired) {
		startNewIntent(activityClass, defaultBndl, loginRequired, defaultIsFinish, defaultRequestCode);

	}

	/**
	 * Relaunches the current activity class with its own extras and login required. With no
	 * session, startNewIntent swaps in the login screen and records this class as backActivity so
	 * the user returns here. With a session, it simply restarts the current screen.
	 */
	public void sendToLoginScreen(){
		
		startNewIntent(act.getClass(), act.getIntent().getExtras(), true, true,
				-1);
	}
	
	
	public void startNewIntent(final Class activityClass, final Bundle bndl,
			final Boolean loginRequired, final Boolean isFinish,
			final int requestCode) 
	{
		startNewIntent(activityClass, bndl, loginRequired, isFinish, requestCode, true);
	}
	
	/**
	 * Example: startNewIntent(Favorilerim.class, null, true, true, -1) while logged out shows the
	 * dialog, then the worker starts KullaniciGiris with backActivity=Favorilerim, records that
	 * intent, finishes this activity and sends message 0 to dismiss the dialog.
	 */
	public void startNewIntent(final Class activityClass, final Bundle bndl,
			final Boolean loginRequired, final Boolean isFinish,
			final int requestCode, boolean isShowLoading) {
		
		// The dialog is shown on the calling thread before the worker starts; only the handler
		// message at the end of run dismisses it.
		if(isShowLoading)
		{
			createProgressDialog();
			util.getMyProgressDialog().show();
		}
			
		Thread thr = new Thread(new Runnable() {
			public void run() 
			{
				try {

					Intent intent = new Intent(act, activityClass);
					// A null loginRequired counts as false. The redirect carries backActivity and
					// backBundle, which getBackActivity and getBackBundle read on the login
					// screen, and the original extras are still copied onto it below.
					if (loginRequired != null && loginRequired
							&& !isUserLogedin()) {
						intent = new Intent(act, KullaniciGiris.class);
						intent.putExtra("backActivity", activityClass);
						intent.putExtra("backBundle", bndl);
					}
					
					if (bndl != null)
						intent.putExtras(bndl);
					// Any request code of -1 or lower uses plain startActivity.
					if (requestCode > -1)
						act.startActivityForResult(intent, requestCode);
					else
						act.startActivity(intent);
					// The blacklist test uses the requested class, while the recorded intent is
					// the one actually started.
					if(!isInBlackList(activityClass.toString()))
					{
						addIntent(intent);
					}
				} catch (Exception e) {
					// A failed launch sends error code "0003"; that message also dismisses the
					// dialog.
					sendError("0003");
					Log.d("error", e.toString());
				}
				// Runs whether or not the launch succeeded.
				if (isFinish)
					act.finish();

				handler.sendEmptyMessage(0);
			}
		});
		thr.start();
	}

	/**
	 * Example: "class com.ixbelio.android.sahibinden.activities.RadioSec" contains an entry at
	 * index 6, so the test indexOf > 0 holds, helped by the "class " prefix.
	 */
	private boolean isInBlackList(String value) {
		boolean res = false;
		for (String str : returnBlackList) {
			if(value.indexOf(str) > 0)
			{
				res = true;
				break;
			}
		}
		return res;
	}
	
	public void startNewIntent(final Intent intent) {
		startNewIntent(intent, false);
	}
	
	/**
	 * Starts a prepared intent and then always finishes this activity, even after an error. A
	 * login redirect here carries no back extras, unlike the class-based overload.
	 */
	public void startNewIntent(final Intent intent,final Boolean loginRequired) 
	{
		if (!this.isIntentStarting) 
		{
			isIntentStarting = true;
			createProgressDialog();
			util.getMyProgressDialog().show();
			Thread thr = new Thread(new Runnable() {
				public void run() 
				{
					try{
						Intent target = intent;
						if (loginRequired != null && loginRequired && !isUserLogedin())
							target = new Intent(act, KullaniciGiris.class);
						act.startActivity(target);

					}catch (Exception e) {
						sendError("0003");
					}
					handler.sendEmptyMessage(0);
					System.runFinalization();
					act.stopService(act.getIntent());
					act.finish();
				}
			});
			thr.start();

		}
	}

	/**
	 * Skips the intent only when the last entry has the same component class, so consecutive
	 * repeats collapse: [A, B] plus B stays [A, B], but plus A becomes [A, B, A]. Every stored
	 * intent needs a component, which the class-based intents built in startNewIntent have.
	 */
	public void addIntent(Intent i) {
		List<Intent> iList = util.getIntents();
		if (iList.size() == 0
				|| !iList.get(iList.size() - 1).getComponent().getClassName().equals(i
						.getComponent().getClassName())) {
			iList.add(i);
		}
	}

	/**
	 * Pops one level. [A, B, C] returns B and leaves [A, B], so B stays recorded as the current
	 * screen. With fewer than two entries, the history is cleared and the home screen is returned.
	 */
	public Intent getBackIntent() {
		List<Intent> iList = util.getIntents();
		Intent i = null;
		if (iList.size() < 2) {
			util.setIntents(new ArrayList<Intent>());
			i = new Intent(act, Anasayfa.class);
		} else {
			i = iList.get(iList.size() - 2);
			iList.remove(iList.size() - 1);
		}

		return i;
	}

	public void setTitle(String stringTitle) {
		TextView textviewTitle = (TextView) act.findViewById(0);
		textviewTitle.setText(stringTitle);
	}

	public void setTitleImage() {
		int resID = 0;
		switch (this.screen) {
		default:
			break;
		}

		if (resID != 0)
			setTitle(act.getString(resID));
	}
	
	/**
	 * Entry point once the layout is set, since both steps look up views by id.
	 */
	public void doAll() {

		setBottomMenuButtons();
		if (isAdvWillShow())
			getAdvertisement();

	}

	/**
	 * Compares classes exactly, so a subclass of a listed activity gets no ad.
	 */
	private boolean isAdvWillShow() {
		boolean res = false;
		for (Class cls : this.advVisibleClasses) {
			if (cls == act.getClass()) {
				res = true;
				break;
			}
		}
		return res;
	}
	
	/**
	 * Blocking network call; createFromStream reads the whole response before the connection is
	 * closed. It returns null when the data cannot be decoded.
	 */
	public static Drawable drawable_from_url(String url)
			throws MalformedURLException, IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url)
				.openConnection();
		connection.setRequestProperty("User-agent", "Mozilla/4.0");
		connection.connect();
		Drawable x = Drawable.createFromStream(connection.getInputStream(),
				"test");
		connection.disconnect();
		return x;
	}

	/**
	 * Being logged in means only that a session object is stored on the application.
	 */
	public Boolean isUserLogedin() {
		return util.getKullanici() != null ? true : false;
	}

	public SessionData getKullanici() {
		return util.getKullanici();
	}

	public void setKullanici(SessionData kullanici) {
		util.setKullanici(kullanici);
	}

	/**
	 * Returns null when the intent has no extras, the key is missing or the value is not a Class,
	 * because the resulting exception is swallowed.
	 */
	public Class getBackActivity() {
		Class c = null;
		try {
			c = (Class) act.getIntent().getExtras().get("backActivity");
		} catch (Exception ex) {

		}
		return c;
	}

	public Bundle getBackBundle() {
		Bundle bundle = null;

		try {
			bundle = (Bundle) act.getIntent().getExtras().get("backBundle");
		} catch (Exception ex) {

		}
		return bundle;
	}

	/**
	 * Returns false immediately while the warning dialog is still showing; it does not wait for
	 * the user to press OK.
	 */
	public static boolean checkInternetConnection(Activity act) 
	{
		boolean result = false;
		if (!Base.IsInternetConnectionAvalible(act)) {
			new AlertDialog.Builder(act)
			.setCancelable(false)
			.setTitle(act.getString(R.string.popupheader_warning))
					.setMessage(act.getString(R.string.info_noconnstatus))
					.setPositiveButton(
							act.getString(R.string.button_ok),
							new DialogInterface.OnClickListener() {

								
								public void onClick(DialogInterface dialog,
										int whichButton) {

								dialog.dismiss();
								}
							}).show();
		} else
			result = true;
		return result;
	}

	/**
	 * A network that is still connecting counts as available; a device without mobile network (or
	 * without wifi) has no info for that type.
	 */
	public static boolean IsInternetConnectionAvalible(Activity act) {
		ConnectivityManager cm = (ConnectivityManager) act
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean TYPE_MOBILE = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(
				ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
		boolean TYPE_WIFI = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && cm
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.isConnectedOrConnecting();
		return TYPE_MOBILE || TYPE_WIFI;
	}
	
	/**
	 * Blocking download; BitmapFactory returns null when the bytes are not a decodable image. The
	 * stream is closed before the connection.
	 */
	public static Bitmap getBitmapFromUrl(String url)
		throws MalformedURLException, IOException {
		
	HttpURLConnection connection = (HttpURLConnection) new URL(url)
			.openConnection();
	connection.setRequestProperty("User-agent", "Mozilla/4.0");
	connection.connect();
	InputStream input = connection.getInputStream();
	
	Bitmap x = BitmapFactory.decodeStream(input);
	input.close();
	connection.disconnect();
	return x;
	
	
	}
	
	/**
	 * Sends a message whose bundle has error=true and the code, leaving MyHandler to react to it;
	 * the subclass then dismisses the dialog.
	 */
	private void sendError(String errorCode)
	{
		Message msg = new Message();
		Bundle bdl = new Bundle();
		bdl.putBoolean("error", true);
		bdl.putString("errorCode", errorCode);
		msg.setData(bdl);
		this.handler.sendMessage(msg);
	}
	
	/**
	 * Stores the finish flag on the application and then ends the process with exit status -1.
	 */
	public void appliationExit()
	{
		util.setFinish(true);
		System.exit(-1);
	}
	
	/**
	 * If a history exists, relaunches its last intent through the single-shot overload, which also
	 * finishes this activity. Returns true in that case so the caller can stop its own setup.
	 */
	public boolean checkIsResume()
	{
		boolean result = false;
		List<Intent> ints = this.util.getIntents();
		if(ints.size() > 0)
		{
			Log.d(getClass().getName(), ints.get(ints.size()-1).getClass().getName());
			startNewIntent(ints.get(ints.size()-1));
			result = true;
		}
		return result;
	}
	
	/**
	 * Fills the unread-message badge. The badge is hidden first, the summary is fetched off the UI
	 * thread, and the count is shown only when it is positive; for example, 3 shows "3". If the
	 * fetch fails, uSum keeps its previous value; if it is still null, the catch below leaves the
	 * badge hidden.
	 */
	class ListLoaderTask extends AsyncTask<Integer, Void, Void> {
		
        public ListLoaderTask() {
            
        }
        
        
        protected void onPreExecute() {
        	act.findViewById(R.id.textview_mesajsayisi).setVisibility(View.GONE);
        }
         
        protected Void doInBackground(Integer... params) {
                
                Services service;
                try {
                	service = new Services(act, getKullanici());
            		uSum = service.getMySummary();
                } catch (Exception e) {
                        
                }
                 
                return null;
        }
 
        @Override
        protected void onPostExecute(Void result) {
			try {
				TextView textview_mesajsayisi = (TextView) act.findViewById(R.id.textview_mesajsayisi);
				if (uSum.getMessageCount() > 0) {
					textview_mesajsayisi.setText(String.valueOf(uSum.getMessageCount()));
					textview_mesajsayisi.setVisibility(View.VISIBLE);
				} else
					textview_mesajsayisi.setVisibility(View.GONE);
			} catch (Exception e) {

			}

		}
	}

	/**
	 * Expects "year-month-dayThh:mm:ssZ" and returns "dd MMMM yyyy" with Turkish month names,
	 * dropping the time. Any parse failure returns the input unchanged; for example, fractional
	 * seconds make parseInt fail.
	 */
	public static String FormatDate(String date) {
		try {
			String pattern = "dd MMMM yyyy";

			Format formatter = new SimpleDateFormat(pattern, new Locale("tr",
					"TR"));
			String tarih = date.substring(0, date.indexOf('T'));
			// From 1 January of a leap year, so that setting the day, then the month, then the year
			// never rolls the date over into another month.
			Date parsed = new Date(2000 - 1900, 0, 1);

			String year = tarih.split("-")[0];
			String mounth = tarih.split("-")[1];
			String day = tarih.split("-")[2];

			parsed.setDate(Integer.parseInt(day));
			parsed.setMonth(Integer.parseInt(mounth) - 1);
			parsed.setYear(Integer.parseInt(year) - 1900);

			// Without a 'Z', indexOf gives -1, substring throws, and the original string is
			// returned.
			String saat = date.substring(date.indexOf('T') + 1,
					date.indexOf('Z'));

			String hh = saat.split(":")[0];
			String mm = saat.split(":")[1];
			String ss = saat.split(":")[2];

			parsed.setHours(Integer.parseInt(hh));
			parsed.setMinutes(Integer.parseInt(mm));
			parsed.setSeconds(Integer.parseInt(ss));

			date = formatter.format(parsed);

		} catch (Exception e) {

		}
		return date;

	}

	/**
	 * Maps numeric codes "1" to "4" to labels, and any other code to an empty string. A null code
	 * throws.
	 */
	public static String getCurrencyLabel(String currencyType) {
		return currencyType.equalsIgnoreCase("1") ? "TL" : currencyType
				.equalsIgnoreCase("2") ? "$" : currencyType
				.equalsIgnoreCase("3") ? "EUR" : currencyType
				.equalsIgnoreCase("4") ? "GBP" : "";
	}

	/**
	 * Zero prints a placeholder text; the pet flag picks the alternative. Other amounts use the
	 * currency format of the locale matching TL/USD/EUR/GBP. An unrecognised type leaves the
	 * locale null, getCurrencyInstance throws, and the plain Double text is returned.
	 */
	public String FormatCurrency(Double currency, String currencyType, boolean isEvcilHayvanlar) {
		String output;
		try {
			if (currency == 0) {
				if (!isEvcilHayvanlar)
					return act.getResources().getString(R.string.Belirtilmemis);
				else
					return "Sahiplendirme";

			} else {

				Locale locale = null;

				if (currencyType.equalsIgnoreCase("TL"))
					locale = new Locale("tr", "TR");
				else if (currencyType.equalsIgnoreCase("USD"))
					locale = Locale.US;
				else if (currencyType.equalsIgnoreCase("EUR"))
					locale = Locale.GERMANY;
				else if (currencyType.equalsIgnoreCase("GBP"))
					locale = Locale.UK;

				NumberFormat nf = NumberFormat.getCurrencyInstance(locale);
				output = nf.format(currency);
			}
			
		} catch (Exception ex) {
			Log.d("error", ex.toString());
			output = currency.toString();
			return output;
		}
		
		try
		{
			String replaceText = "";
			// Removes whole-unit decimals: the US format "$1,500.00" becomes "$1,500". For GBP,
			// replaceText stays empty, indexOf("") is 0, and nothing is removed.
			if (currencyType.equalsIgnoreCase("TL") || currencyType.equalsIgnoreCase("EUR"))
				replaceText = ",00";
			else if (currencyType.equalsIgnoreCase("USD"))
				replaceText = ".00";
			
			if (output.indexOf(replaceText) > 0) 
			{
				output = output.replace(replaceText, "");
			}
		}catch (Exception e) {
		}
		return output;
	}

	/**
	 * True when any breadcrumb has that id; an empty list gives false.
	 */
	public static boolean getIsEvcilHayvanlar(List<CategoryBreadcrumb> cats) {
		boolean result = false;
		for (CategoryBreadcrumb ci : cats) {
			if (ci.getId() == 4272) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Width buckets: up to 240, up to 320, and anything wider. For example, 320 pixels selects
	 * zoneId32050, while 480 and wider both use zoneId48075.
	 */
	private int getZoneId() {
		Display display = act.getWindowManager().getDefaultDisplay();
		int width = display.getWidth(); // deprecated
		int result = 0;
		if (width <= 240) {
			result = zoneId24038;
		} else if (width <= 320) {
			result = zoneId32050;
		} else if (width <= 480) {
			result = zoneId48075;
		} else
			result = zoneId48075;
		return result;
	}

	/**
	 * "default" is not reached from doAll, because isAdvWillShow admits only these three classes.
	 */
	private String getPageName() {
		
		return this.act.getClass() == Anasayfa.class ? pagenameAnasayfa
				: this.act.getClass() == AramaSonuclari.class ? pagenameAramaSonuclari
						: this.act.getClass() == Ilandetay.class ? pagenameilandetay
								: "default";
	}

	/**
	 * Writes a script that emits a second script tag asking the ad server for the zone and page
	 * name, with a random cache-buster and page details. Needs webView1 in the layout.
	 */
	public void getAdvertisement() {
		WebView webview = (WebView) act.findViewById(R.id.webView1);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);

		String data = "<body style=\"margin: 0; padding: 0\">\n"
				+ "<script type='text/javascript'><!--//<![CDATA[\n"
				+ "var m3_u = (location.protocol=='https:'?'https://banner.example/delivery/ajs.php':'http://banner.example/delivery/ajs.php');\n"
				+ "var m3_r = Math.floor(Math.random()*99999999999);\n"
				+ "if (!document.MAX_used) document.MAX_used = ',';\n"
				+ "document.write (\"<script type='text/javascript' src='\"+m3_u);\n"
				+ "document.write (\"?zoneid=" + this.getZoneId() + "&page_name="
				+ this.getPageName()
				+ "&category_id=xxx&category_level_0=xxx&category_level_1=xxx&category_level_2=xxx&category_level_3=xxx&category_level_4=xxx&category_level_5=xxx&category_level_6=xxx"
				+ "\");\n"
				+ "document.write ('&amp;cb=' + m3_r);\n"
				+ "if (document.MAX_used != ',') document.write (\"&amp;exclude=\" + document.MAX_used);\n"
				+ "document.write (document.charset ? '&amp;charset='+document.charset : (document.characterSet ? '&amp;charset='+document.characterSet : ''));\n"
				+ "document.write (\"&amp;loc=\" + escape(window.location));\n"
				+ "if (document.referrer) document.write (\"&amp;referer=\" + escape(document.referrer));\n"
				+ "if (document.context) document.write (\"&context=\" + escape(document.context));\n"
				+ "if (document.mmm_fo) document.write (\"&amp;mmm_fo=1\");\n"
				+ "document.write (\"'></script>\");\n"
				+ "//]]>--></script>\n" + "</body>";
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		
		webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		// The http base URL makes location.protocol "http:", so the script picks the plain-http
		// server address.
		webview.loadDataWithBaseURL("http://www.google.com", data, "text/html", "utf-8", "");
		webview.setWebViewClient(new MyWebViewClient());
	}
	
	/**
	 * Image source for Html.fromHtml: each image is downloaded synchronously and given its
	 * intrinsic size as bounds. Null is returned on failure, and fromHtml then renders no image.
	 */
	public static class ImageGetter implements Html.ImageGetter
	{
			public ImageGetter()
			{}
			
	        
			public Drawable getDrawable(String source) 
	        {
	          Drawable d=null;
	          try
	          {
		          d = drawable_from_url(source);
		          if(d!=null){
		        	  d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		          }
	          }
	          catch(MalformedURLException e){e.printStackTrace();}
	          catch(IOException e){e.printStackTrace();}
	          return d;
	          
	        }
	};
	
	/**
	 * The page lifecycle and error callbacks do nothing.
	 */
	private class MyWebViewClient extends WebViewClient {
		// Links inside the ad banner are not followed
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return true;
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		}

		public void onPageFinished(WebView view, String url) {
		}
		
		public void onReceivedError(WebView view, int errorCode, 
				String description, String failingUrl ) { 
		} 
	}
 }
