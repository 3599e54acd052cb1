/*
 * Holds process-wide state that screens share: search parameters, session data, location, sign-up
 * and city values, device identifiers, the analytics tracker, a progress dialog and an image
 * loader, each behind plain accessors that do no checking. The object lives only as long as the
 * process, so values set by one screen can be read by another until the process ends. In onCreate
 * it installs a default crash handler that schedules a relaunch of the most recently recorded
 * intent and then exits. Because that exit ends the process, every field here goes back to its
 * default (language "tr", flags false, numbers zero, references null) in the relaunched screen.
 */
package com.ixbelio.android.sahibinden;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixbelio.android.sahibinden.Classes.SearchParameters;
import com.ixbelio.android.sahibinden.Classes.SessionData;
import com.ixbelio.android.sahibinden.Helpers.ImageLoader;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.ArrayList;
import java.util.List;

public class ApplicationUtilities extends Application
{
	/**
	 * The crash handler relaunches the last element, or the launcher screen while this holds no
	 * intent.
	 */
	private List<Intent> intents=new ArrayList<Intent>();

	private SearchParameters searchParams;
	private String paramDateView;
	private String paramCitySignup;
	private String paramCityNameSignup;
	private String paramSignCity;
	private String paramReservationId;
	private String _ApplicationName;
	private String _VersionName;
	/**
	 * Stays "tr" until setLanguage is called.
	 */
	private String language = "tr";
	/**
	 * Starts false; only setFinish changes it.
	 */
	private boolean isFinish = false;
	private String _MSISDN;
	private String _OprId;
	private String _PhoneId;
	private boolean isLoc;

	public boolean isFinish() {
		return isFinish;
	}

	public void setFinish(boolean isFinish) {
		this.isFinish = isFinish;
	}

	/**
	 * Package-private, so it can be reached both directly and through the accessors; null until
	 * set.
	 */
	ProgressDialog myProgressDialog;
	GoogleAnalyticsTracker tracker;

	@Override 
	public void onCreate() { 
		Thread.UncaughtExceptionHandler handler;
		handler=Thread.getDefaultUncaughtExceptionHandler();
		// On a crash, schedule the last recorded intent to be relaunched and exit the process
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				Log.e("FC State","Disabled");
				// Logs the full stack trace at error level before the relaunch is set up, so it is
				// written out before the process is killed.
				Log.e("EKitap INFO:", Log.getStackTraceString(ex));
				// Last element means the most recently added intent; before any, the launcher screen.
				Intent mStartActivity=intents.isEmpty() ? getPackageManager().getLaunchIntentForPackage(getPackageName())
						: intents.get(intents.size()-1);
				// The application serves as the context, so no screen needs to exist. The flags are
				// pending-intent flags: a pending intent left from an earlier crash is replaced, so
				// the alarm carries this intent's extras.
				PendingIntent mPendingIntent = PendingIntent.getActivity(ApplicationUtilities.this, 0, 
						mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
				AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				// Fires one millisecond from now. The RTC alarm type does not wake a sleeping
				// device, so the relaunch waits until the device is awake.
				mgr.set(AlarmManager.RTC, System.currentTimeMillis()+1, mPendingIntent);
				// Must follow the alarm call: once the process exits, the system-held alarm is
				// what starts the app again, in a fresh process. The status is nonzero.
				System.exit(2);
			}
		});
		super.onCreate();
	}
	public GoogleAnalyticsTracker getTracker() {
		return tracker;
	}
	public void setTracker(GoogleAnalyticsTracker tracker) {
		this.tracker = tracker;
	}
	public SearchParameters getSearchParams() {
		return searchParams;
	}
	public void setSearchParams(SearchParameters searchParams) {
		this.searchParams = searchParams;
	}
	public ProgressDialog getMyProgressDialog() {
		return myProgressDialog;
	}
	public void setMyProgressDialog(ProgressDialog myProgressDialog) {
		this.myProgressDialog = myProgressDialog;
	}

	/**
	 * Returns the field declared further down; null until setKullanici runs.
	 */
	public SessionData getKullanici() {
		return kullanici;
	}

	/**
	 * Returns the live list, so intents that callers add to it change what the crash handler
	 * relaunches.
	 */
	public List<Intent> getIntents() {
		return intents;
	}
	/**
	 * The crash handler reads this field only when a crash happens, so the last element of
	 * whichever list was set most recently is what gets relaunched.
	 */
	public void setIntents(List<Intent> intents) {
		this.intents = intents;
	}
	public void setKullanici(SessionData kullanici) {
		this.kullanici = kullanici;
	}
	private SessionData kullanici;

	/**
	 * Both coordinates read 0.0 until they are set, which cannot be told apart from a real point
	 * at zero. locationAvailable is kept as a separate flag.
	 */
	private double userLocLongitude;
	private double userLocLatitude;
	private boolean locationAvailable;
	private boolean signUpUser;
	private int userTypeId;
	/**
	 * Public field with no accessor; null until something assigns it.
	 */
	public ImageLoader imageLoader;
	public double getUserLocLongitude() {
		return userLocLongitude;
	}

	public void setUserLocLongitude(double userLocLongitude) {
		this.userLocLongitude = userLocLongitude;
	}

	public double getUserLocLatitude() {
		return userLocLatitude;
	}

	public void setUserLocLatitude(double userLocLatitude) {
		this.userLocLatitude = userLocLatitude;
	}

	public boolean isLocationAvailable() {
		return locationAvailable;
	}

	public void setLocationAvailable(boolean locationAvailable) {
		this.locationAvailable = locationAvailable;
	}

	public boolean isSignUpUser() {
		return signUpUser;
	}

	public void setSignUpUser(boolean signUpUser) {
		this.signUpUser = signUpUser;
	}

	public int getUserTypeId() {
		return userTypeId;
	}

	public void setUserTypeId(int userTypeId) {
		this.userTypeId = userTypeId;
	}

	public String get_ApplicationName() {
		return _ApplicationName;
	}

	public void set_ApplicationName(String _ApplicationName) {
		this._ApplicationName = _ApplicationName;
	}	

	public String getLanguage() 
	{
		return language;
	}

	public void setLanguage(String language) 
	{
		this.language = language;
	}
	public String getParamReservationId() {
		return paramReservationId;
	}
	public void setParamReservationId(String paramReservationId) {
		this.paramReservationId = paramReservationId;
	}
	public String getParamSignCity() {
		return paramSignCity;
	}
	public void setParamSignCity(String paramSignCity) {
		this.paramSignCity = paramSignCity;
	}
	
	/**
	 * Separate from locationAvailable; both start false and are changed independently.
	 */
	public boolean isLoc() {
		return isLoc;
	}

	public void setLoc(boolean isLoc) {
		this.isLoc = isLoc;
	}

	public String getParamCitySignup() {
		return paramCitySignup;
	}

	public void setParamCitySignup(String paramCitySignup) {
		this.paramCitySignup = paramCitySignup;
	}

	public String getParamCityNameSignup() {
		return paramCityNameSignup;
	}

	public void setParamCityNameSignup(String paramCityNameSignup) {
		this.paramCityNameSignup = paramCityNameSignup;
	}		
	
	public String getParamDateView() {
		return paramDateView;
	}
	public void setParamDateView(String paramDateView) {
		this.paramDateView = paramDateView;
	}

	public String get_VersionName() {
		return _VersionName;
	}

	public void set_VersionName(String _VersionName) {
		this._VersionName = _VersionName;
	}

	/**
	 * The identifier and version strings from here down are null until their setters run.
	 */
	public String get_MSISDN() {
		return _MSISDN;
	}

	public void set_MSISDN(String _MSISDN) {
		this._MSISDN = _MSISDN;
	}

	public String get_OprId() {
		return _OprId;
	}

	public void set_OprId(String _OprId) {
		this._OprId = _OprId;
	}

	public String get_PhoneId() {
		return _PhoneId;
	}

	public void set_PhoneId(String _PhoneId) {
		this._PhoneId = _PhoneId;
	}

}
