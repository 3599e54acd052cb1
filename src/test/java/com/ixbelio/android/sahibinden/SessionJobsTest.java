/*
 * Drives login, logout and the unread badge through the screens, against the server ServerTest
 * starts. It checks what lands in the "account" SharedPreferences and what the server answers for
 * a session token. submitLogin goes from home to KullaniciGiris and submits, and loginToHome then
 * expects a new Anasayfa. popupText waits for a showing AlertDialog titled "Uyarı" and returns its
 * message. serverGet bypasses the app to ask the server directly whether a token still works.
 */
package com.ixbelio.android.sahibinden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixbelio.android.sahibinden.activities.Anasayfa;
import com.ixbelio.android.sahibinden.activities.KullaniciGiris;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Auto-login, unread badge, login, logout, error popup. */
public class SessionJobsTest extends ServerTest {

	/** From home, the login button opens the login screen; types the credentials and submits. */
	private KullaniciGiris submitLogin(String user, String password) {
		Anasayfa home = AppDriver.startApp(Anasayfa.class);
		home.findViewById(R.id.btn_uyegirisi).performClick();
		KullaniciGiris login = AppDriver.next(KullaniciGiris.class);
		((EditText) login.findViewById(R.id.editTextKullaniciAdi)).setText(user);
		((EditText) login.findViewById(R.id.editTextSifre)).setText(password);
		login.findViewById(R.id.btn_Giris).performClick();
		return login;
	}

	private Anasayfa loginToHome(String user, String password) {
		submitLogin(user, password);
		return AppDriver.next(Anasayfa.class);
	}

	/** Taps the logout button on home and waits until home shows the login button again. */
	private static void logout(Anasayfa home) {
		home.findViewById(R.id.btn_uyegirisi).performClick();
		// The wait ends only when both hold: the in-memory user is gone and the button shows
		// R.string.Login again.
		AppDriver.waitUntil("logout", () -> home.bs.getKullanici() == null && home.getString(R.string.Login)
				.equals(((Button) home.findViewById(R.id.btn_uyegirisi)).getText().toString()));
	}

	private static SharedPreferences account() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("account", Context.MODE_PRIVATE);
	}

	/** What login sends in place of the password: the upper-case hex SHA-1 of user + password + user. */
	private static String loginHash(String user, String password) throws Exception {
		StringBuilder hex = new StringBuilder();
		// Each byte becomes two upper-case hex digits, so the 20-byte SHA-1 gives 40 characters.
		// For example, a byte of 10 gives "0A".
		for (byte b : MessageDigest.getInstance("SHA-1").digest((user + password + user).getBytes(StandardCharsets.UTF_8)))
			hex.append(String.format("%02X", b));
		return hex.toString();
	}

	/** The text of the showing "Uyarı" popup, waiting for it. */
	static String popupText() {
		// A one-element array lets the lambda hand out the dialog it found, since a lambda can
		// only capture effectively final locals.
		AlertDialog[] popup = new AlertDialog[1];
		AppDriver.waitUntil("the error popup", () -> (popup[0] = warning()) != null);
		return shadowOf(popup[0]).getMessage().toString();
	}

	private static AlertDialog warning() {
		// Only an AlertDialog that is still showing and titled "Uyarı" counts, so a popup
		// dismissed earlier in the test is not found again.
		for (android.app.Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && d.isShowing() && "Uyarı".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())))
				return (AlertDialog) d;
		return null;
	}

	/** GET of a my/ path with a token, straight to the server; the raw answer. */
	private static String serverGet(String path, String token) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:" + AppDriver.PORT + "/" + path).openConnection();
		con.setRequestProperty("X-Session-Token", token);
		// HttpURLConnection throws from getInputStream for status 400 and above. The body for
		// those statuses is read from getErrorStream, since the tests look for the error code in
		// it.
		InputStream in = con.getResponseCode() >= 400 ? con.getErrorStream() : con.getInputStream();
		return new String(in.readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	public void loginReturnsToTheAskingScreenWithTheUsersNameAndStoresCredentials() throws Exception {
		Anasayfa home = loginToHome("ahmet", "ahmet123");
		assertEquals("Ahmet Yılmaz", ((TextView) home.findViewById(R.id.textView_username)).getText().toString());
		assertEquals(home.getString(R.string.Logout), ((Button) home.findViewById(R.id.btn_uyegirisi)).getText().toString());
		assertEquals("ahmet", account().getString("username", null));
		// not the password itself but what login sends, which logs in at the next start
		assertEquals(loginHash("ahmet", "ahmet123"), account().getString("password", null));

		// a new process: no history and no session in memory, the preferences as stored
		ApplicationUtilities app = (ApplicationUtilities) RuntimeEnvironment.getApplication();
		// An empty history keeps startApp from reopening the last screen, and a null user leaves
		// only the stored preferences to log in with.
		app.setIntents(new ArrayList<>());
		app.setKullanici(null);
		Anasayfa again = AppDriver.startApp(Anasayfa.class);
		assertEquals("Ahmet Yılmaz", ((TextView) again.findViewById(R.id.textView_username)).getText().toString());
	}

	@Test
	public void wrongPasswordShowsTheErrorAndStaysOnLogin() {
		KullaniciGiris login = submitLogin("ahmet", "yanlis");
		// The popup text is the code's string resource followed by the code in parentheses, here
		// 1000.
		assertEquals(login.getString(R.string.ErrorCode1000) + "(1000)", popupText());
		// Gives the app time to start another screen or store credentials. After the pause, none
		// of that may have happened.
		AppDriver.settle(200);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertFalse(login.isFinishing());
		assertNull(account().getString("username", null));
	}

	@Test
	public void logoutEndsTheSessionOnTheServerAndForgetsCredentials() throws Exception {
		Anasayfa home = loginToHome("ahmet", "ahmet123");
		String token = home.bs.getKullanici().getUserInfo().getToken();
		// The same token answers with a "response" body before logout and with code 1001 after it.
		// So logout must end the session on the server, not only in the app.
		assertTrue(serverGet("my/summary", token).contains("\"response\""));

		logout(home);
		assertNull(account().getString("username", null));
		assertNull(account().getString("password", null));
		assertTrue(serverGet("my/summary", token).contains("\"1001\""));
	}

	@Test
	public void storedCredentialsLogInBeforeHomeShows() throws Exception {
		// commit writes synchronously, so the values are in place before the app starts and reads
		// them.
		account().edit().putString("username", "ayse").putString("password", "ayse456").commit();
		Anasayfa home = AppDriver.startApp(Anasayfa.class);
		assertTrue(home.bs.isUserLogedin());
		assertEquals("Ayşe Demir", ((TextView) home.findViewById(R.id.textView_username)).getText().toString());
		// the plain password an older version stored is kept as what login sends
		assertEquals(loginHash("ayse", "ayse456"), account().getString("password", null));
	}

	@Test
	public void unreadBadgeShowsTheServersCountAndHidesAtZero() throws Exception {
		Anasayfa home = loginToHome("ahmet", "ahmet123");
		String summary = serverGet("my/summary", home.bs.getKullanici().getUserInfo().getToken());
		// The regex pulls the digits after "messageCount" from the raw JSON, and (?s) lets .*
		// cross line breaks. The count must be non-zero for the badge check to prove anything.
		String count = summary.replaceAll("(?s).*\"messageCount\"\\s*:\\s*(\\d+).*", "$1");
		assertFalse("0".equals(count));
		TextView badge = (TextView) home.findViewById(R.id.textview_mesajsayisi);
		AppDriver.waitUntil("the badge", () -> badge.getVisibility() == View.VISIBLE);
		assertEquals(count, badge.getText().toString());

		logout(home);
		// After logout, another user logs in on the same app. The badge must end up GONE for that
		// account, and settle gives a late answer time to show a stale count if the app got it
		// wrong.
		home.findViewById(R.id.btn_uyegirisi).performClick();
		KullaniciGiris login = AppDriver.next(KullaniciGiris.class);
		((EditText) login.findViewById(R.id.editTextKullaniciAdi)).setText("mehmet");
		((EditText) login.findViewById(R.id.editTextSifre)).setText("mehmet789");
		login.findViewById(R.id.btn_Giris).performClick();
		Anasayfa mehmetsHome = AppDriver.next(Anasayfa.class);
		assertTrue(mehmetsHome.bs.isUserLogedin());
		AppDriver.settle(500);
		assertEquals(View.GONE, mehmetsHome.findViewById(R.id.textview_mesajsayisi).getVisibility());
	}

	@Test
	public void serverErrorsAndNoConnectionShowTheirCodesText() {
		KullaniciGiris login = submitLogin("nobody", "x");
		assertEquals(login.getString(R.string.ErrorCode1000) + "(1000)", popupText());
		warning().dismiss();

		// With the server down, the same button must give the connection error 0001 and leave the
		// login screen in place. The null keeps stopServer from stopping the server again.
		server.stop();
		server = null;
		login.findViewById(R.id.btn_Giris).performClick();
		assertEquals(login.getString(R.string.ErrorCode0001) + "(0001)", popupText());
		assertNotNull(login.findViewById(R.id.btn_Giris));
	}
}
