/*
 * Pins down how search input turns into requests and screens: the query string Services builds
 * from SearchParameters, Base's price texts, the params ListRadioSec hands back for a multi-choice
 * element, and suggestion rows with their header rows. It also checks how suggestions, result
 * pages, saved searches and the refine screen behave when answers arrive late. Tests that talk to
 * the network start a ClassifiedsServer through AppDriver and stop it in a finally block, so a
 * failed assertion cannot leave the port taken. Where timing matters, background() swaps
 * Robolectric's AsyncTask executor for a PausedExecutorService, which holds an answer until the
 * test releases it.
 */
package com.ixbelio.android.sahibinden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixbelio.android.sahibinden.Classes.Element;
import com.ixbelio.android.sahibinden.Classes.EnumValues;
import com.ixbelio.android.sahibinden.Classes.RadioSelection;
import com.ixbelio.android.sahibinden.Classes.RangeInfo;
import com.ixbelio.android.sahibinden.Classes.SearchParameters;
import com.ixbelio.android.sahibinden.Enum.Screens;
import com.ixbelio.android.sahibinden.Service.Services;
import com.ixbelio.android.sahibinden.activities.Anasayfa;
import com.ixbelio.android.sahibinden.activities.AramaSonuclari;
import com.ixbelio.android.sahibinden.activities.Daralt;
import com.ixbelio.android.sahibinden.activities.Favorilerim;
import com.ixbelio.android.sahibinden.activities.FavorilerimListesi;
import com.ixbelio.android.sahibinden.activities.FiyatAraligi;
import com.ixbelio.android.sahibinden.activities.KategoriDetaylandir;
import com.ixbelio.android.sahibinden.lists.ListRadioSec;
import com.ixbelio.android.server.ClassifiedsServer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The rules the search jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class SearchRulesTest {

	@Test
	public void searchQueryCarriesChecksRadiosAndRanges() {
		SearchParameters p = new SearchParameters();
		p.setCategory("3517");
		p.getCheckList().addAll(Arrays.asList("hasPhoto", "hasMap"));
		p.getRadio_List().add(radio("fuel", "2"));
		p.getRadio_List().add(radio("color", "1,3"));
		p.getRange_List().add(range("km", "0", "100000"));
		p.getRange_List().add(range("year", "2005", ""));
		// Services gets a bare Activity and null for the user. getSearchQuery is private and is
		// reached by reflection, so renaming it breaks this test only at run time.
		Services services = new Services(Robolectric.buildActivity(Activity.class).get(), null);
		// The expected order is language, then category, then each check as name=true in insertion
		// order. Radios follow as name=value, and a multi value stays one comma-joined string
		// ("1,3"). Each range then gives name_min and name_max, and an empty max still yields
		// "year_max=" with nothing after it.
		assertEquals("language=tr&category=3517&hasPhoto=true&hasMap=true&fuel=2&color=1,3&km_min=0&km_max=100000&year_min=2005&year_max=",
				ReflectionHelpers.callInstanceMethod(services, "getSearchQuery", ClassParameter.from(SearchParameters.class, p)));
	}

	@Test
	public void formatCurrencyPerCurrencyAndForNoPrice() {
		Base bs = new Base(Robolectric.buildActivity(Activity.class).get(), Screens.AnaSayfa);
		// The expected strings fix the rules for each currency. TL puts the sign first, uses a dot
		// for thousands and a comma for decimals. USD uses a comma for thousands. EUR uses a dot
		// and puts the sign after a no-break space. GBP always shows two decimals, while TL drops
		// them for a whole amount (68500.0 gives no ",00") but keeps them for 1250.5.
		assertEquals("₺68.500", bs.FormatCurrency(68500.0, "TL", false));
		assertEquals("$18,500", bs.FormatCurrency(18500.0, "USD", false));
		assertEquals("32.000\u00a0€", bs.FormatCurrency(32000.0, "EUR", false));
		assertEquals("£27,500.00", bs.FormatCurrency(27500.0, "GBP", false));
		assertEquals("₺1.250,50", bs.FormatCurrency(1250.5, "TL", false));
		// A zero amount is never formatted as a price. The boolean argument picks between the two
		// fixed texts, and true gives "Sahiplendirme".
		assertEquals("Belirtilmemiş", bs.FormatCurrency(0.0, "TL", false));
		assertEquals("Sahiplendirme", bs.FormatCurrency(0.0, "TL", true));
	}

	@Test
	public void listRadioSecKeepsSeveralCheckedRowsAndClearsTheFilterForAll() {
		// Rows 1 and 3 are Beyaz and Gri. The result keeps both fuel and color in the radio list
		// and joins the checked ids and labels with commas in row order, giving "1,3" and
		// "Beyaz,Gri".
		SearchParameters several = checkRows(1, 3);
		assertEquals(2, several.getRadio_List().size());
		RadioSelection chosen = several.getRadioSelectionFromName("color");
		assertEquals(Arrays.asList("1,3", "Beyaz,Gri"), Arrays.asList(chosen.getSelectedValue(), chosen.getSelectedLabel()));

		// Row 0 is the empty-id "Tümü" row. With it among the clicks, the color selection is
		// removed rather than stored, so only fuel is left.
		SearchParameters all = checkRows(0, 2);
		assertNull(all.getRadioSelectionFromName("color"));
		assertEquals(1, all.getRadio_List().size());
	}

	@Test
	public void suggestionRowsPutHeadersAboveWordsAndCategories() {
		ClassifiedsServer server = AppDriver.startServer();
		try {
			AppDriver.startApp(Anasayfa.class).findViewById(R.id.btn_main_menu_emlak).performClick();
			KategoriDetaylandir search = AppDriver.next(KategoriDetaylandir.class);
			AutoCompleteTextView bar = (AutoCompleteTextView) search.findViewById(R.id.Textview_Search);
			// Each group of hits gets a header row above it: words under "Kelimeler" and category
			// paths under "Kategoriler". A group with no hits gets no header, as the answers for
			// "yam" and "arsa" show.
			assertEquals(Arrays.asList("Kelimeler", "kedi", "Kategoriler", "Hayvanlar Alemi > Evcil Hayvanlar > Kedi"),
					SearchJobsTest.suggestions(bar, "ked"));
			assertEquals(Arrays.asList(true, false, true, false), headers(bar));
			assertEquals(Arrays.asList("Kelimeler", "yamaha"), SearchJobsTest.suggestions(bar, "yam"));
			assertEquals(Arrays.asList(true, false), headers(bar));
			assertEquals(Arrays.asList("Kategoriler", "Emlak > Arsa"), SearchJobsTest.suggestions(bar, "arsa"));
			assertEquals(Arrays.asList(true, false), headers(bar));

			// Row 1 is the category row only because the "arsa" answer had no word group. Tapping
			// it opens the results for that category's id.
			SearchJobsTest.row(bar, 1).performClick();
			AramaSonuclari results = AppDriver.next(AramaSonuclari.class);
			assertEquals("3620", ((SearchParameters) results.getIntent().getSerializableExtra("params")).getCategory());
		} finally {
			server.stop();
		}
	}

	@Test
	public void aSuggestionTappedWhileANewerSearchIsAnsweredKeepsItsRowsAndOpensItsCategory() {
		withServer(() -> {
			AutoCompleteTextView bar = (AutoCompleteTextView) AppDriver.startApp(Anasayfa.class).findViewById(R.id.Textview_Search);
			assertEquals(Arrays.asList("Kategoriler", "Vasıta > Arazi, SUV & Pickup"), SearchJobsTest.suggestions(bar, "araz"));
			// Executor calls made from here on only queue tasks. This lets the answer for the
			// shorter text "ara" be delivered at a chosen moment.
			PausedExecutorService background = background();
			bar.setText("ara");
			background.runAll();
			// the answer for "ara" (a word and two categories) is in; the rows for "araz" are still shown
			assertEquals("Kategoriler", SearchJobsTest.text(SearchJobsTest.row(bar, 0), android.R.id.text1));
			// Row 1 must still open the category of the "araz" list the user sees (3531). In the
			// newer answer, row 1 would be the word row under "Kelimeler".
			SearchJobsTest.row(bar, 1).performClick();
			assertEquals("3531", ((SearchParameters) AppDriver.nextStarted().getSerializableExtra("params")).getCategory());
		});
	}

	@Test
	public void resultRowsChangeOnlyWithTheirNotificationWhileTheListIsScrolled() {
		withServer(() -> {
			AramaSonuclari results = SearchJobsTest.textSearch(AppDriver.startApp(Anasayfa.class), "");
			ListView list = (ListView) results.findViewById(R.id.listview);
			PausedExecutorService background = background();
			// Selecting row 19 makes the list ask for the next page. The wait makes sure that load
			// is queued before runAll, which would otherwise run nothing.
			list.setSelection(19);
			AppDriver.waitUntil("the next page's load", background::hasQueuedTasks);
			background.runAll();
			// the page's answer is in while the user scrolls on
			list.onKeyDown(KeyEvent.KEYCODE_PAGE_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PAGE_DOWN));
			// The key press makes the ListView lay itself out again. Android's ListView throws an
			// IllegalStateException when the adapter's count has changed without
			// notifyDataSetChanged, so reaching 21 rows shows that the new rows came with their
			// notification.
			AppDriver.waitUntil("the next rows", () -> list.getAdapter().getCount() == 21);
		});
	}

	@Test
	public void aSavedSearchRerunFromFavoritesTakesTheChosenSorting() {
		withServer(() -> {
			DetailJobsTest.loggedInHome().findViewById(R.id.btn_Favorilerim).performClick();
			AppDriver.next(Favorilerim.class).findViewById(R.id.btn_favoriaramalarim).performClick();
			ListView searches = AppDriver.next(FavorilerimListesi.class).findViewById(R.id.listview);
			AppDriver.waitUntil("the saved searches", () -> searches.getAdapter() != null && searches.getAdapter().getCount() == 2);
			SearchJobsTest.row(searches, 0).performClick();
			AramaSonuclari results = SearchJobsTest.loaded(AppDriver.next(AramaSonuclari.class));
			String moda = SearchJobsTest.MODA, bahce = "Bahçelievler'de satılık 4+1 daire", berlin = "Berlin Mitte'de satılık 2+1 daire";
			// Before any sorting, the rerun shows the rows in the order the server returned them.
			assertEquals(Arrays.asList(moda, berlin, bahce), SearchJobsTest.titles(results));
			// The actions button opens a list dialog. Item 0 there leads to a second list, and
			// item 1 of that list must reorder the rows from moda, berlin, bahce to bahce, moda,
			// berlin.
			results.findViewById(R.id.Btn_islemler).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
			AppDriver.waitUntil("Fiyat Artan", () -> SearchJobsTest.titles(results).equals(Arrays.asList(bahce, moda, berlin)));
		});
	}

	@Test
	public void refiningASavedSearchKeepsAnEditedPrice() {
		withServer(() -> {
			Anasayfa home = DetailJobsTest.loggedInHome();
			// no screen opens the refine screen with a saved search's id yet; it is started as its callers would
			ActivityController<Daralt> ctl = Robolectric.buildActivity(Daralt.class, new Intent(home, Daralt.class).putExtra("searchId", "301")).setup();
			// The refine rows for saved search 301 arrive asynchronously, so the test waits until
			// the "Fiyat" row exists before editing it.
			AppDriver.waitUntil("the refine rows", () -> SearchJobsTest.labels(ctl.get()).contains("Fiyat"));
			FiyatAraligi price = SearchJobsTest.edit(ctl, "Fiyat", FiyatAraligi.class);
			((TextView) price.findViewById(R.id.EditText_endusukfiyat)).setText("100000");
			((TextView) price.findViewById(R.id.EditText_enyuksekfiyat)).setText("500000");
			SearchJobsTest.back(ctl, price);
			// The row joins min and max with " - " and appends TL. It must show the values just
			// typed rather than falling back to those stored with saved search 301.
			assertEquals("100000 - 500000 TL", SearchJobsTest.value(ctl.get(), "Fiyat"));
		});
	}

	// ---- helpers ----

	/** Runs a test with the server replacement up on the app's port. */
	static void withServer(Runnable test) {
		ClassifiedsServer server = AppDriver.startServer();
		try {
			test.run();
		} finally {
			server.stop();
		}
	}

	/** Holds the app's AsyncTasks back from here on until the test runs them. */
	static PausedExecutorService background() {
		PausedExecutorService background = new PausedExecutorService();
		// From here on, AsyncTasks the app starts queue on this executor and run only when the
		// test calls runAll or a similar method.
		ShadowPausedAsyncTask.overrideExecutor(background);
		return background;
	}

	/** Which suggestion rows are drawn as headers (grey, not clickable). */
	static java.util.List<Boolean> headers(AutoCompleteTextView bar) {
		java.util.List<Boolean> out = new java.util.ArrayList<>();
		for (int i = 0; i < bar.getAdapter().getCount(); i++) {
			View row = SearchJobsTest.row(bar, i);
			// A row counts as a header only when its background is a ColorDrawable of exactly
			// Color.GRAY. The assertion also requires that exactly the non-grey rows have a click
			// listener, so a header that reacts to taps fails here, and so does a word row that
			// doesn't.
			boolean grey = row.getBackground() instanceof ColorDrawable && ((ColorDrawable) row.getBackground()).getColor() == Color.GRAY;
			assertEquals(!grey, row.hasOnClickListeners());
			out.add(grey);
		}
		return out;
	}

	/** Opens the list editor of the multi-choice "color" element (Beyaz already chosen), checks the rows and goes back. */
	static SearchParameters checkRows(int... rows) {
		Element color = new Element();
		color.setName("color");
		color.setMultiSelect(true);
		// Positions in this array are the row indexes the tests pass to checkRows: 0 is the
		// empty-id "Tümü" row, 1 Beyaz, 2 Siyah, 3 Gri.
		for (String[] v : new String[][] { { "", "Tümü" }, { "1", "Beyaz" }, { "2", "Siyah" }, { "3", "Gri" } }) {
			EnumValues e = new EnumValues();
			e.setId(v[0]);
			e.setLabel(v[1]);
			color.getEnumValues().add(e);
		}
		SearchParameters p = new SearchParameters();
		// The incoming params already hold fuel=2 and color=1. This shows whether an unrelated
		// radio survives and how the existing color choice is replaced.
		p.getRadio_List().add(radio("fuel", "2"));
		p.getRadio_List().add(radio("color", "1"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListRadioSec.class);
		intent.putExtra("params", p);
		intent.putExtra("element", color);
		ListRadioSec list = AppDriver.launch(intent);
		// performItemClick needs the adapter, which the screen sets only some time after it
		// starts.
		AppDriver.waitUntil("the rows", () -> list.getListAdapter() != null);
		for (int r : rows)
			list.getListView().performItemClick(null, r, r);
		// Back is what returns the edited params: the screen must set result code 1 and put them
		// in the "params" extra.
		list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(list).getResultCode());
		return (SearchParameters) shadowOf(list).getResultIntent().getSerializableExtra("params");
	}

	static RadioSelection radio(String name, String value) {
		RadioSelection r = new RadioSelection();
		r.setParameterName(name);
		r.setSelectedValue(value);
		return r;
	}

	static RangeInfo range(String name, String min, String max) {
		RangeInfo r = new RangeInfo();
		r.setName(name);
		r.setMin(min);
		r.setMax(max);
		return r;
	}
}
