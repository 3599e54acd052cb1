/*
 * Abstract base for the app's screens. onCreate records the screen in Openbook and builds bs and
 * service, and onDestroy releases them. Analytics sessions start in onStart and stop in onDestroy,
 * each on a new background thread. The options menu shows login or logout depending on whether
 * bs.getKullanici() is null. Menu picks and the first back press go through bs.startNewIntent. bs
 * and service are usable only between onCreate and onDestroy.
 */
package com.ixbelio.android.sahibinden;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.ixbelio.android.sahibinden.Classes.MyHandler;
import com.ixbelio.android.sahibinden.Enum.Screens;
import com.ixbelio.android.sahibinden.Service.Services;
import com.ixbelio.android.sahibinden.activities.Anasayfa;
import com.ixbelio.android.sahibinden.activities.Hakkinda;
import com.flurry.android.FlurryAgent;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public abstract class MyActivity extends Activity {

	/**
	 * Account id passed to the Google Analytics tracker's startNewSession in onStart; flurID is
	 * passed to FlurryAgent.onStartSession.
	 */
	static String googleAnaliticsID = "UA-XXXXXX-X";
	static String flurID = "YOUR_FLURRY_API_KEY";

	public Base bs;
	public Services service;
	/**
	 * Used inside the anonymous Runnables, where this would name the Runnable rather than the
	 * activity.
	 */
	private Activity act = this;
	final ApplicationUtilities util = new ApplicationUtilities();
	boolean backKeydown = false;

	/**
	 * for catch back key
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// backKeydown is set here and not cleared in this class, so only the first back press goes
		// through bs.startNewIntent; later presses fall to the default Activity handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && !backKeydown) {
			backKeydown = true;
			bs.startNewIntent(bs.getBackIntent(), false);
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Keeps a static reference to the most recently created screen, replaced by each later
		// onCreate and dropped in its onDestroy.
		Openbook.currentActivity = this;
		Log.d(this.getClass().getName(), "onCreate");
		if (util.getMyProgressDialog() != null
				&& util.getMyProgressDialog().isShowing()) {
			util.getMyProgressDialog().dismiss();
		}

		// bs is built first because the Services constructor takes bs.getKullanici(); the
		// MyHandler made from bs.act is then handed to service.b.setHand.
		bs = new Base(this, Screens.AnaSayfa);
		service = new Services(this, bs.getKullanici());
		service.b.setHand(new MyHandler(bs.act));

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onLowMemory() {

		super.onLowMemory();
	}

	@Override
	protected void onResume() {
		Log.d(this.getClass().getName(), "onresume");
		super.onResume();
	}

	@Override
	public void onPause() {
		Log.d(this.getClass().getName(), "onPause");
		super.onPause();
	}

	/**
	 * Google Analytics and Flurry session start
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Log.d(this.getClass().getName(), "onStart");

		// start tracking sessions off the UI thread
		Thread thread = new Thread(new Runnable() {
			public void run() {
				
				// The tracker is fetched once per util and reused on later onStart calls of this
				// activity.
				if (util.getTracker() == null) {
					util.setTracker(GoogleAnalyticsTracker.getInstance());
				}
				
				// Each onStart opens a new session and records one page view named by the concrete
				// subclass, e.g. "Anasayfa", then dispatches.
				util.getTracker().startNewSession(googleAnaliticsID, act);
				util.getTracker().trackPageView(MyActivity.this.getClass().getSimpleName());
				util.getTracker().dispatch();

				FlurryAgent.onStartSession(act, flurID);
			}
		});
		thread.start();

	}

	/**
	 * onStop
	 */
	@Override
	protected void onStop() {
		super.onStop();
		Log.d(this.getClass().getName(), "onStop");
	}

	/**
	 * Application menu option create
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_application, menu);
		return true;
	}

	/**
	 * Application menu item change
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// Uye giris,cikis ayarlaniyor
		MenuItem uye_cikis = menu.findItem(R.id.uye_cikis);
		MenuItem uye_giris = menu.findItem(R.id.uye_giris);

		// A non-null bs.getKullanici() hides uye_giris; a null one hides uye_cikis. Returning true
		// keeps the menu shown.
		if (bs.getKullanici() != null && uye_giris != null) {
			uye_giris.setVisible(false);
		} else if (uye_cikis != null) {
			uye_cikis.setVisible(false);
		}

		return true;
	}

	/**
	 * Application menu item click
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case R.id.uye_giris:
			Class<?> activityClass = act.getClass();
			bs.startNewIntent(activityClass, act.getIntent().getExtras(), true, true, -1);

			result = true;
			break;
		case R.id.uye_cikis:
			// Cikis icin logout parametresi bundle ile gonderiliyor.Anasayfaya
			// gonderilmeli.
			final Bundle bundle = new Bundle();
			bundle.putBoolean("logout", true);
			bs.startNewIntent(Anasayfa.class, bundle);

			result = true;
			break;
		case R.id.hakkinda:
			bs.startNewIntent(Hakkinda.class);
			result = true;
			break;
		case R.id.uygulamadan_cikis:
			bs.appliationExit();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);

		}
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(this.getClass().getName(), "onDestroy");

		// Runs before bs is set to null below, since bs is the only path to the task.
		if (bs.listTask != null)
			bs.listTask.cancel(true);

		// Flurry's session is ended only when a tracker exists, which onStart's thread sets; both
		// stop calls run off the UI thread, as the start calls do.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				if (util.getTracker() != null) {
					util.getTracker().stopSession();
					FlurryAgent.onEndSession(act);
				}
			}
		});
		thread.start();

		// Dropping these references lets the helpers be collected; nothing here may touch bs or
		// service after onDestroy.
		service.b = null;
		service = null;
		bs = null;
		// Cleared only if no newer screen has taken the slot, since the next activity's onCreate
		// can run before this onDestroy.
		if (Openbook.currentActivity == this)
			Openbook.currentActivity = null;
	}
	
	/**
	 * Static holder for the current activity; set in onCreate and cleared in onDestroy above.
	 */
	public static class Openbook{
		public static Activity currentActivity= null;
		
	}

}
