/*
 * End-to-end tests that drive the app's real screens against the test server. Each test starts at
 * the home screen, searches, opens a result and then acts on the detail, its menus and dialogs and
 * the screens that follow. It checks both the views and, through a second Services client using
 * the same session, what the server stored. The static helpers below are shared with
 * DetailRulesTest; they block by polling through AppDriver, so every step waits for the app's
 * background loads instead of sleeping fixed times. The expected titles, rows and counts rest on
 * the server's seed data.
 */
package com.ixbelio.android.sahibinden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ixbelio.android.sahibinden.Classes.ClassifiedSummary;
import com.ixbelio.android.sahibinden.Classes.UserInformation;
import com.ixbelio.android.sahibinden.Service.Services;
import com.ixbelio.android.sahibinden.activities.Anasayfa;
import com.ixbelio.android.sahibinden.activities.AramaSonuclari;
import com.ixbelio.android.sahibinden.activities.Ilandetay;
import com.ixbelio.android.sahibinden.activities.IletisimBilgileri;
import com.ixbelio.android.sahibinden.activities.ImageSlider;
import com.ixbelio.android.sahibinden.activities.KullaniciGiris;
import com.ixbelio.android.sahibinden.activities.MesajGonder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/** The classified's detail, its actions, the image slider and the seller's contact screen. */
public class DetailJobsTest extends ServerTest {

	@Test
	public void detailShowsTitlePlacePricePhotosRowsAndDescription() {
		Ilandetay d = openDetail(AppDriver.startApp(Anasayfa.class), "Moda");
		assertEquals("Moda'da deniz manzaralı 3+1 satılık daire", text(d, R.id.textView_title));
		assertEquals("İstanbul / Kadıköy / Moda", text(d, R.id.TextView_address));
		// contains, so the check ignores any text the screen puts around the amount.
		assertTrue(text(d, R.id.TextView_price), text(d, R.id.TextView_price).contains("450.000"));
		assertEquals("Emlak > Konut > Satılık Daire", text(d, R.id.textView_navigation).trim());

		// four photos, four dots, the main one (the third) first; swipes move photo and dot
		ViewFlipper flipper = d.findViewById(R.id.viewFlipper1);
		assertEquals(4, flipper.getChildCount());
		assertEquals(4, ((ViewGroup) d.findViewById(R.id.linearLayout_dots)).getChildCount());
		assertEquals(2, flipper.getDisplayedChild());
		assertEquals(2, litDot(d));
		ImageView main = d.findViewById(R.id.ImageView3);
		// The tag holds the photo's address, which proves the right slot got the right image even
		// before it is drawn.
		assertTrue(String.valueOf(main.getTag()).endsWith("/images/10000008_3.png"));
		// The drawable is set only after the background load, hence the wait.
		AppDriver.waitUntil("the main photo", () -> main.getDrawable() != null);
		// Moving from x=200 to x=40 is a leftward swipe and advances one photo (2 to 3); 40 to 200
		// goes back, so the two below give 3, then 2, then 1.
		swipe(flipper.getCurrentView(), 200, 40);
		assertEquals(3, flipper.getDisplayedChild());
		assertEquals(3, litDot(d));
		swipe(flipper.getCurrentView(), 40, 200);
		swipe(flipper.getCurrentView(), 40, 200);
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals(1, litDot(d));

		// Row order on screen: the number and date come first, then the attributes in the server's
		// order.
		assertEquals(Arrays.asList(d.getString(R.string.IlanNumarasi) + "=10000008",
				d.getString(R.string.IlanTarihi) + "=11 Haziran 2012", "Metrekare=140", "Oda sayısı=3+1", "Isıtma=Kombi",
				"Eşyalı=Hayır"), rows(d, R.id.linearLayout_main));
		assertEquals(Arrays.asList("İç Özellikler=Ankastre mutfak,Parke", "Dış Özellikler=Otopark,Güvenlik"),
				rows(d, R.id.linearLayout_condensed));
		assertEquals(Arrays.asList(d.getString(R.string.IletisimBilgileri) + "=ayse",
				d.getString(R.string.IlanSahibiniAra) + "=0533-234-56-78"), rows(d, R.id.LinearLayout_iletisim_ara));

		// The description is rendered as HTML, so the tags vanish from the plain text.
		d.findViewById(R.id.btn_ilanaciklamasi).performClick();
		AlertDialog description = ShadowAlertDialog.getLatestAlertDialog();
		String html = ((TextView) description.findViewById(R.id.textView_ilanaciklama)).getText().toString();
		assertTrue(html, html.contains("Denize 100 metre, 3+1 geniş daire.") && html.contains("Kapalı otopark"));
		assertFalse(html.contains("<b>"));
		description.dismiss();

		// the call row asks first; the contact row opens the seller's screen
		ViewGroup contact = d.findViewById(R.id.LinearLayout_iletisim_ara);
		// Child 2 is the call row; child 1, between the two rows, is a separator.
		contact.getChildAt(2).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		assertEquals(d.getString(R.string.AramaYapilsinmi), shadowOf(ask).getMessage().toString());
		// Declining starts no call, so the next start taken below must be the seller screen.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		contact.getChildAt(0).performClick();
		IletisimBilgileri seller = AppDriver.next(IletisimBilgileri.class);
		assertEquals("ayse", text(seller, R.id.textView_kullaniciadi));
		// nobody is logged in: the buttons that need a session are off
		assertFalse(seller.findViewById(R.id.btn_favorilereekle).isEnabled());
		assertFalse(seller.findViewById(R.id.btn_mesajgonder).isEnabled());
	}

	@Test
	public void detailActionsFavoriteAfterLoginShareCallMessageAndProfile() {
		Ilandetay d = openDetail(AppDriver.startApp(Anasayfa.class), "Linea");
		// The detail receives the classified's id as the textView_Id extra.
		assertEquals("10000003", d.getIntent().getStringExtra("textView_Id"));

		// logged out, "add to favorites" in the actions list sends to the login screen first
		d.findViewById(R.id.Btn_islemler).performClick();
		ShadowAlertDialog actions = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The label is checked first, so a reordered actions list fails clearly instead of
		// clicking the wrong item.
		assertEquals(d.getString(R.string.FavorilerimeEkle), actions.getItems()[4].toString());
		actions.clickOnItem(4);
		// After login the app goes back to the detail itself, which loads again, hence waitLoaded.
		Ilandetay in = login(AppDriver.next(KullaniciGiris.class), "ahmet", "ahmet123", Ilandetay.class);
		waitLoaded(in);
		// A second client on the same session reads favorites straight from the server,
		// independent of what the screen shows.
		Services check = new Services(in, in.bs.getKullanici());

		// onPrepareOptionsMenu sets the favorite item's title, so the menu is prepared again after
		// each toggle.
		Menu menu = prepareMenu(in);
		assertTrue(menu.findItem(R.id.favorilerime_ekle).isVisible());
		assertEquals(in.getString(R.string.FavEkle), menu.findItem(R.id.favorilerime_ekle).getTitle().toString());
		in.onOptionsItemSelected(menu.findItem(R.id.favorilerime_ekle));
		answered(in, R.string.FavoriEkleBasarili);
		assertTrue(favoriteIds(check).contains("10000003"));
		menu = prepareMenu(in);
		assertEquals(in.getString(R.string.FavCikar), menu.findItem(R.id.favorilerime_ekle).getTitle().toString());
		in.onOptionsItemSelected(menu.findItem(R.id.favorilerime_ekle));
		answered(in, R.string.FavoriCikarBasarili);
		assertFalse(favoriteIds(check).contains("10000003"));

		in.onOptionsItemSelected(menu.findItem(R.id.ilani_paylas));
		// Sharing goes through a chooser, so the started intent is the chooser and the send intent
		// is inside its EXTRA_INTENT.
		Intent chooser = AppDriver.nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String shared = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(shared, shared.contains("Fiat Linea 1.3 Multijet ekonomik") && shared.contains("10000003"));

		MenuItem call = menu.findItem(R.id.ilan_sahibini_ara);
		// The call intent carries the number as digits only, without the dashes the contact row
		// shows.
		assertCallsAfterYes(in, () -> in.onOptionsItemSelected(call), "tel:05332345678");

		in.onOptionsItemSelected(menu.findItem(R.id.mesaj_gonder));
		MesajGonder message = AppDriver.next(MesajGonder.class);
		// toUser holds the seller's user id, not the name shown on the screen.
		assertEquals("1002", message.getIntent().getStringExtra("toUser"));
		assertEquals("ayse", text(message, R.id.textView_kime));
		assertEquals("Fiat Linea 1.3 Multijet ekonomik(10000003)", text(message, R.id.TextView_ilanbasligiNo));

		// back to the detail through the history, then "profile" from the actions list
		message.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back starts the detail again as a new activity, so it is taken from the started intents
		// and waited on anew.
		Ilandetay again = AppDriver.next(Ilandetay.class);
		waitLoaded(again);
		again.findViewById(R.id.Btn_islemler).performClick();
		// Item 3 of the actions list opens the seller's profile.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		Intent profile = AppDriver.nextStarted();
		assertEquals(IletisimBilgileri.class.getName(), profile.getComponent().getClassName());
		// Here the seller goes over as a serialized object, while the slider's profile item passes
		// only the classified id.
		assertEquals("ayse", ((UserInformation) profile.getSerializableExtra("seller")).getUsername());
	}

	@Test
	public void tappingThePhotoOpensTheSliderOnThatPhotoWithDotsSwipesAndMenu() {
		Ilandetay d = openDetail(AppDriver.startApp(Anasayfa.class), "Moda");
		ViewFlipper flipper = d.findViewById(R.id.viewFlipper1);
		// The detail is moved to index 3 first, so the slider must open on that same photo.
		swipe(flipper.getCurrentView(), 200, 40);
		ImageSlider slider = openSlider(d);

		ViewFlipper big = slider.findViewById(R.id.viewFlipper1);
		assertEquals(4, big.getChildCount());
		assertEquals(4, ((ViewGroup) slider.findViewById(R.id.linearLayout_dots)).getChildCount());
		assertEquals(3, big.getDisplayedChild());
		assertEquals(3, litDot(slider));
		ImageView photo = slider.findViewById(R.id.ImageView4);
		// The slider loads the _large variant of the photo the detail showed.
		assertTrue(String.valueOf(photo.getTag()), String.valueOf(photo.getTag()).endsWith("/images/10000008_4_large.png"));
		swipe(big.getCurrentView(), 200, 40);
		// Swiping left on the last photo wraps to the first, and swiping right from the first
		// wraps back to the last.
		assertEquals(0, big.getDisplayedChild());
		assertEquals(0, litDot(slider));
		swipe(big.getCurrentView(), 40, 200);
		assertEquals(3, litDot(slider));

		Menu menu = prepareMenu(slider);
		// Logged out here, so the slider hides the favorite item.
		assertFalse(menu.findItem(R.id.favorilerime_ekle).isVisible());
		assertCallsAfterYes(slider, () -> slider.onOptionsItemSelected(menu.findItem(R.id.ilan_sahibini_ara)),
				"tel:05332345678");
		slider.onOptionsItemSelected(menu.findItem(R.id.kullanici_profiline_git));
		Intent profile = AppDriver.nextStarted();
		assertEquals(IletisimBilgileri.class.getName(), profile.getComponent().getClassName());
		assertEquals("10000008", profile.getStringExtra("ilanId"));
	}

	@Test
	public void sellerScreenShowsContactTogglesFavoriteSellerAndListsAllAds() {
		// Logged in this time, so the seller screen enables the buttons that need a session.
		Ilandetay d = openDetail(loggedInHome(), "Moda");
		((ViewGroup) d.findViewById(R.id.LinearLayout_iletisim_ara)).getChildAt(0).performClick();
		IletisimBilgileri s = AppDriver.next(IletisimBilgileri.class);
		Services check = new Services(s, s.bs.getKullanici());

		assertEquals("ayse", text(s, R.id.TextView_kullaniciadi2));
		assertEquals("0533-234-56-78", text(s, R.id.textView_ceptelefonu));
		assertEquals("02 Kasım 2009", text(s, R.id.TextView_uyeliktarihi));
		assertEquals("2", text(s, R.id.TextView_alisverissayisi));
		assertTrue(s.findViewById(R.id.btn_mesajgonder).isEnabled());

		// ahmet already keeps ayse among his favorite sellers
		TextView favorite = s.findViewById(R.id.btn_favorilereekle);
		assertEquals(s.getString(R.string.FavoridenCikar), favorite.getText().toString());
		// Each click sends one request; by the time answered returns, the label has flipped.
		favorite.performClick();
		answered(s, R.string.FavoriCikarBasarili);
		assertEquals(s.getString(R.string.FavorilerimeEkle), favorite.getText().toString());
		// checkFavoriteSeller asks the server, confirming the change was stored and not only
		// drawn.
		assertFalse(check.checkFavoriteSeller("1002"));
		favorite.performClick();
		answered(s, R.string.FavoriEkleBasarili);
		assertEquals(s.getString(R.string.FavoridenCikar), favorite.getText().toString());
		assertTrue(check.checkFavoriteSeller("1002"));

		// The mobile phone row asks before calling, like the detail's call row.
		assertCallsAfterYes(s, () -> s.findViewById(R.id.LinearLayout_ceptel).performClick(), "tel:05332345678");

		s.findViewById(R.id.btn_tumilanlar).performClick();
		AramaSonuclari all = AppDriver.next(AramaSonuclari.class);
		// Sorting makes the check independent of the order in which the server lists the seller's
		// ads.
		assertEquals(Arrays.asList("3 aylık tekir yavru kedi sahiplendirme", "Bornova'da kiralık dükkan", "CNC torna tezgahı",
				"Fiat Linea 1.3 Multijet ekonomik", "Moda'da deniz manzaralı 3+1 satılık daire",
				"Yarı zamanlı muhasebe işi arıyorum"), sorted(resultTitles(all)));

		// The header leads back to the classified the seller screen was opened from.
		s.findViewById(R.id.btn_ilandetay_header).performClick();
		assertEquals("10000008", AppDriver.nextStarted().getStringExtra("textView_Id"));
	}

	// ---- helpers ----

	/** Types the text in home's search bar, presses Enter and opens the first result. */
	static Ilandetay openDetail(Anasayfa home, String text) {
		// Enter on the search bar starts the results screen; no search button is pressed.
		TextView bar = home.findViewById(R.id.Textview_Search);
		bar.setText(text);
		bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		AramaSonuclari results = AppDriver.next(AramaSonuclari.class);
		// Each caller's search text must match exactly one classified.
		assertEquals(1, resultTitles(results).size());
		ListView list = results.findViewById(R.id.listview);
		// Builds the first row from the adapter and clicks its inner layout rather than the list
		// item itself.
		list.getAdapter().getView(0, null, list).findViewById(R.id.linearLayout_sonucitem).performClick();
		Ilandetay d = AppDriver.next(Ilandetay.class);
		waitLoaded(d);
		return d;
	}

	/** Home after ahmet logged in through the options menu's login item. */
	static Anasayfa loggedInHome() {
		Anasayfa home = AppDriver.startApp(Anasayfa.class);
		home.onOptionsItemSelected(prepareMenu(home).findItem(R.id.uye_giris));
		return login(AppDriver.next(KullaniciGiris.class), "ahmet", "ahmet123", Anasayfa.class);
	}

	/** Taps the photo the detail shows and builds the slider it opens, once loaded. */
	static ImageSlider openSlider(Ilandetay d) {
		// A touch with no horizontal move counts as a tap, which opens the slider on the photo
		// shown.
		swipe(((ViewFlipper) d.findViewById(R.id.viewFlipper1)).getCurrentView(), 100, 100);
		ImageSlider slider = AppDriver.next(ImageSlider.class);
		// The slider keeps its content hidden until its data has loaded.
		AppDriver.waitUntil("the slider", () -> slider.findViewById(R.id.Content).getVisibility() == View.VISIBLE);
		return slider;
	}

	static void waitLoaded(Ilandetay d) {
		// The loading panel goes GONE once loading ends, and also when it fails, as
		// DetailRulesTest checks.
		AppDriver.waitUntil("the classified", () -> d.findViewById(R.id.linearLayout_loading).getVisibility() == View.GONE);
	}

	/** The titles of the rows the results screen lists, once it has loaded them. */
	static List<String> resultTitles(AramaSonuclari results) {
		ListView list = results.findViewById(R.id.listview);
		// Needs a visible list and at least one row, so an empty result times out here after ten
		// seconds.
		AppDriver.waitUntil("the results", () -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() > 0);
		List<String> titles = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			titles.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.textView_title)).getText().toString());
		return titles;
	}

	static <T extends Activity> T login(KullaniciGiris screen, String user, String password, Class<T> back) {
		((TextView) screen.findViewById(R.id.editTextKullaniciAdi)).setText(user);
		((TextView) screen.findViewById(R.id.editTextSifre)).setText(password);
		screen.findViewById(R.id.btn_Giris).performClick();
		// back names the screen the app returns to after a successful login, such as the detail or
		// home.
		return AppDriver.next(back);
	}

	static Menu prepareMenu(Activity a) {
		Menu menu = new RoboMenu(a);
		// Create, then prepare, in the order Android calls them.
		a.onCreateOptionsMenu(menu);
		a.onPrepareOptionsMenu(menu);
		return menu;
	}

	/** Waits for the result dialog with the given text and closes it as the user would. */
	static void answered(Activity a, int message) {
		String expected = a.getString(message);
		// Matches by message text, so an older dialog with another message does not end the wait.
		AppDriver.waitUntil(expected, () -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && dialog.isShowing() && shadowOf(dialog).getMessage() != null
					&& expected.equals(shadowOf(dialog).getMessage().toString());
		});
		// The result dialog is closed through its neutral button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
	}

	/** The call question shows; "yes" starts ACTION_CALL with the number. */
	static void assertCallsAfterYes(Activity a, Runnable ask, String tel) {
		ask.run();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.AramaYapilsinmi), shadowOf(dialog).getMessage().toString());
		// In the call question, yes is the neutral button; no is the negative one.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Intent call = AppDriver.nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(tel, call.getDataString());
	}

	static List<String> favoriteIds(Services check) {
		List<String> ids = new ArrayList<>();
		// null params add no query, so this lists every favorite the server holds for the session.
		for (ClassifiedSummary c : check.getFavoriteClassifieds(null).getClassifieds())
			ids.add(c.getId());
		return ids;
	}

	static List<String> sorted(List<String> list) {
		// Sorts a copy, so the caller's list keeps its order.
		List<String> copy = new ArrayList<>(list);
		java.util.Collections.sort(copy);
		return copy;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** "label=value" of each row (separators left out) in a detail container. */
	static List<String> rows(Activity a, int container) {
		ViewGroup box = a.findViewById(container);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < box.getChildCount(); i++) {
			if (!(box.getChildAt(i) instanceof ViewGroup))
				continue;
			ViewGroup row = (ViewGroup) box.getChildAt(i);
			// Each row holds a label box and a value box; the first TextView of each gives the
			// pair.
			rows.add(firstText(row.getChildAt(0)) + "=" + firstText(row.getChildAt(1)));
		}
		return rows;
	}

	private static String firstText(View v) {
		// Expects a ViewGroup whose first child is a TextView; any other layout throws
		// ClassCastException.
		return ((TextView) ((ViewGroup) v).getChildAt(0)).getText().toString();
	}

	/** The index of the one dot drawn as selected. */
	static int litDot(Activity a) {
		ViewGroup dots = a.findViewById(R.id.linearLayout_dots);
		int lit = -1;
		for (int i = 0; i < dots.getChildCount(); i++) {
			ImageView dot = (ImageView) dots.getChildAt(i);
			// A dot is lit when its drawable came from the hover resource; a second lit dot fails
			// the assert, and -1 means none is lit.
			if (shadowOf(dot.getDrawable()).getCreatedFromResId() == R.drawable.gra_gallery_slider_dott_hover) {
				assertEquals("one lit dot", -1, lit);
				lit = i;
			}
		}
		return lit;
	}

	/** A horizontal finger move over a photo (no move: a tap). */
	static void swipe(View photo, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// Both events share y=50 and the down time, so only x separates a swipe from a tap: 200 to
		// 40 moves left.
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 50, 0));
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, 50, 0));
	}
}
