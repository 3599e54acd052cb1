/*
 * Covers start and navigation: home's category buttons and tabs without a session, the options
 * menu and about screen, and the back key's use of the app's own intent history. It also covers
 * reopening the last screen, the wait dialog shown around a picker, a plus sign in typed text, and
 * a saved search that was removed or cannot be reached. Every test runs with the server ServerTest
 * starts. The history is read from bs.util.getIntents(), the intent list the app keeps for its
 * back handling.
 */
package com.ixbelio.android.sahibinden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixbelio.android.sahibinden.Service.Services;
import com.ixbelio.android.sahibinden.activities.Anasayfa;
import com.ixbelio.android.sahibinden.activities.AramaSonuclari;
import com.ixbelio.android.sahibinden.activities.Favorilerim;
import com.ixbelio.android.sahibinden.activities.FavorilerimListesi;
import com.ixbelio.android.sahibinden.activities.Hakkinda;
import com.ixbelio.android.sahibinden.activities.KategoriDetaylandir;
import com.ixbelio.android.sahibinden.lists.ListUlkeSec;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

/** Start, options menu, about, back key; what typed text and the start rest on. */
public class StartAndMenuTest extends ServerTest {

	@Test
	public void startWithoutCredentialsShowsHomeWithCategoriesAndTabs() {
		Anasayfa home = AppDriver.startApp(Anasayfa.class);
		int[] categories = { R.id.btn_main_menu_emlak, R.id.btn_main_menu_vasita, R.id.btn_main_menu_alisveris,
				R.id.btn_main_menu_ismakine, R.id.btn_main_menu_hayvanlar, R.id.btn_main_menu_kariyer,
				R.id.btn_main_menu_hizmet };
		for (int id : categories)
			assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
		assertEquals("Emlak", ((Button) home.findViewById(R.id.btn_main_menu_emlak)).getText().toString());
		for (int id : new int[] { R.id.btn_BanaOzel, R.id.btn_Kategoriler, R.id.btn_Favorilerim, R.id.btn_Mesajlar })
			assertTrue(home.findViewById(id).hasOnClickListeners());
		assertEquals(home.getString(R.string.Login), ((Button) home.findViewById(R.id.btn_uyegirisi)).getText().toString());
		assertFalse(home.bs.isUserLogedin());
	}

	@Test
	public void optionsMenuOffersLoginWithoutSessionAndOpensAbout() {
		Anasayfa home = AppDriver.startApp(Anasayfa.class);
		Menu menu = new RoboMenu(home);
		// Both methods are called in the order Android uses, so items that depend on the session
		// are checked only after the prepare step has run.
		home.onCreateOptionsMenu(menu);
		home.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.uye_giris).isVisible());
		assertFalse(menu.findItem(R.id.uye_cikis).isVisible());

		home.onOptionsItemSelected(menu.findItem(R.id.hakkinda));
		Hakkinda about = AppDriver.next(Hakkinda.class);
		// Only checks that the about screen has laid out the common tab bar.
		assertNotNull(about.findViewById(R.id.btn_Kategoriler));
	}

	@Test
	public void aboutScreenShowsItsText() {
		Hakkinda about = AppDriver.launch(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), Hakkinda.class));
		TextView text = findText(about.getWindow().getDecorView(), about.getString(R.string.about_text));
		assertNotNull("about text shown", text);
	}

	@Test
	public void backReturnsToThePreviousScreenAndSkipsPickers() {
		Anasayfa home = AppDriver.startApp(Anasayfa.class);
		home.findViewById(R.id.btn_main_menu_emlak).performClick();
		KategoriDetaylandir search = AppDriver.next(KategoriDetaylandir.class);

		search.findViewById(R.id.Btn_ulkeSecin).performClick();
		Intent picker = AppDriver.nextStarted();
		assertEquals(ListUlkeSec.class.getName(), picker.getComponent().getClassName());

		search.findViewById(R.id.Btn_listele).performClick();
		AramaSonuclari results = AppDriver.next(AramaSonuclari.class);
		List<Intent> history = results.bs.util.getIntents();
		assertEquals(2, history.size());
		assertEquals(KategoriDetaylandir.class.getName(), history.get(0).getComponent().getClassName());

		results.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent back = AppDriver.nextStarted();
		// Back restarts the search screen with its categoryId extra rather than the picker opened
		// from it, and removes one entry from the history.
		assertEquals(KategoriDetaylandir.class.getName(), back.getComponent().getClassName());
		assertEquals("3518", back.getStringExtra("categoryId"));
		assertEquals(1, history.size());
	}

	@Test
	public void theLauncherAgainReopensTheLastScreenOfTheHistory() {
		AppDriver.startApp(Anasayfa.class).findViewById(R.id.btn_main_menu_emlak).performClick();
		AppDriver.next(KategoriDetaylandir.class);
		KategoriDetaylandir again = AppDriver.startApp(KategoriDetaylandir.class);
		// The reopened screen carries the categoryId extra of the last history entry.
		assertEquals("3518", again.getIntent().getStringExtra("categoryId"));
	}

	@Test
	public void aPickerBuiltBeforeTheWaitDialogWentLeavesNoDialogShowing() throws Exception {
		AppDriver.startApp(Anasayfa.class).findViewById(R.id.btn_main_menu_emlak).performClick();
		KategoriDetaylandir search = AppDriver.next(KategoriDetaylandir.class);
		search.findViewById(R.id.Btn_ulkeSecin).performClick();
		ProgressDialog wait = search.bs.util.getMyProgressDialog();
		assertTrue(wait.isShowing());
		// the host builds the picker before the main thread has taken up the dismiss the tap sent
		Intent picker;
		// Polls in 20 ms sleeps for up to 10000 ms, because the picker is started from work that
		// does not run on the test's thread.
		long deadline = System.currentTimeMillis() + 10000;
		while ((picker = shadowOf(search.getApplication()).getNextStartedActivity()) == null && System.currentTimeMillis() < deadline)
			Thread.sleep(20);
		SearchJobsTest.rows(AppDriver.<ListUlkeSec>launch(picker));
		// Once the picker has built its rows, the search screen's wait dialog must no longer be
		// showing.
		assertFalse(wait.isShowing());
	}

	@Test
	public void textWithAPlusReachesTheSuggestionsAndTheSearchAsTyped() {
		Anasayfa home = AppDriver.startApp(Anasayfa.class);
		AutoCompleteTextView bar = (AutoCompleteTextView) home.findViewById(R.id.Textview_Search);
		// In form-encoded URLs a plus means a space, so "3+1" must be encoded so that it reaches
		// the server unchanged. It comes back as a word and finds two titles that contain it.
		assertEquals(Arrays.asList("Kelimeler", "3+1"), SearchJobsTest.suggestions(bar, "3+1"));
		assertEquals(Arrays.asList(SearchJobsTest.MODA, "Boya badana ve tadilat işleri"),
				SearchJobsTest.titles(SearchJobsTest.textSearch(home, "3+1")));
	}

	@Test
	public void aSavedSearchRemovedElsewhereOrOutOfReachStillOpensTheResults() {
		Anasayfa home = DetailJobsTest.loggedInHome();
		ListView searches = savedSearches(home);
		// A separate Services call removes saved search 301 behind the list's back, so the row on
		// screen is stale when tapped.
		new Services(home, home.bs.getKullanici()).removeFavoriteSearch("301");
		SearchJobsTest.row(searches, 0).performClick();
		AramaSonuclari results = SearchJobsTest.loaded(AppDriver.next(AramaSonuclari.class));

		ListView left = savedSearches(results);
		// The server then goes down before a second tap. That tap must still open results, showing
		// the 0001 popup and "0 sonuç".
		server.stop();
		server = null;
		SearchJobsTest.row(left, 0).performClick();
		AramaSonuclari none = SearchJobsTest.loaded(AppDriver.next(AramaSonuclari.class));
		assertEquals(none.getString(R.string.ErrorCode0001) + "(0001)", SessionJobsTest.popupText());
		assertEquals("0 sonuç", SearchJobsTest.text(none, R.id.TextView_resultcount));
	}

	/** Opens the saved searches from the screen's Favorilerim tab and waits for the rows. */
	private static ListView savedSearches(Activity from) {
		from.findViewById(R.id.btn_Favorilerim).performClick();
		AppDriver.next(Favorilerim.class).findViewById(R.id.btn_favoriaramalarim).performClick();
		ListView list = AppDriver.next(FavorilerimListesi.class).findViewById(R.id.listview);
		AppDriver.waitUntil("the saved searches", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	/**
	 * Searches the view tree depth-first and returns the first TextView whose whole text equals
	 * the string, or null if none does. The text is compared through toString(), so styled text
	 * still matches.
	 */
	static TextView findText(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
			return (TextView) v;
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				TextView t = findText(g.getChildAt(i), text);
				if (t != null)
					return t;
			}
		}
		return null;
	}
}
