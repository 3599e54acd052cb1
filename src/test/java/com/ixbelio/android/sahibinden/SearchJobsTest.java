/*
 * Drives the app's search screens end to end under Robolectric, from the home screen against a
 * local HTTP server that the base class keeps in `server`. Each test clicks views, waits for
 * asynchronous loads through AppDriver.waitUntil or settle, and checks what the screens show and
 * the SearchParameters carried in the "params" extra. No real system delivers results between
 * screens, so the helpers pick, edit, back and choose hand each picker's or editor's result to its
 * host themselves. Where a test needs it, they also move the host through pause, stop, restart and
 * resume. Location and connectivity are faked through the LocationManager and ConnectivityManager
 * shadows.
 */
package com.ixbelio.android.sahibinden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixbelio.android.sahibinden.Classes.SearchParameters;
import com.ixbelio.android.sahibinden.Classes.Searches;
import com.ixbelio.android.sahibinden.activities.AdresSec;
import com.ixbelio.android.sahibinden.activities.Anasayfa;
import com.ixbelio.android.sahibinden.activities.AramaSonuclari;
import com.ixbelio.android.sahibinden.activities.Daralt;
import com.ixbelio.android.sahibinden.activities.Favorilerim;
import com.ixbelio.android.sahibinden.activities.FavorilerimListesi;
import com.ixbelio.android.sahibinden.activities.FiyatAraligi;
import com.ixbelio.android.sahibinden.activities.Ilandetay;
import com.ixbelio.android.sahibinden.activities.KategoriDetaylandir;
import com.ixbelio.android.sahibinden.activities.KategoriSec;
import com.ixbelio.android.sahibinden.activities.KullaniciGiris;
import com.ixbelio.android.sahibinden.activities.QueryText;
import com.ixbelio.android.sahibinden.activities.RadioSec;
import com.ixbelio.android.sahibinden.activities.Range;
import com.ixbelio.android.sahibinden.lists.ListIlSec;
import com.ixbelio.android.sahibinden.lists.ListIlceSec;
import com.ixbelio.android.sahibinden.lists.ListKategoriSec;
import com.ixbelio.android.sahibinden.lists.ListMahalleSec;
import com.ixbelio.android.sahibinden.lists.ListRadioSec;
import com.ixbelio.android.sahibinden.lists.ListUlkeSec;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Searching (text, suggestions, detailed search, results, sorting, refining, saving), from the
 * app's start against the server replacement. */
public class SearchJobsTest extends ServerTest {

	/**
	 * Titles that the server returns for two classifieds and that several tests compare against.
	 * They must match the server's data character for character, apostrophes and Turkish letters
	 * included.
	 */
	static final String MODA = "Moda'da deniz manzaralı 3+1 satılık daire", KEDI = "3 aylık tekir yavru kedi sahiplendirme";

	@Test
	public void enterOnHomeListsTheClassifiedsMatchingTheText() {
		// textSearch submits the bar's text with the Enter key and returns only once the result
		// count is shown.
		AramaSonuclari results = textSearch(AppDriver.startApp(Anasayfa.class), "daire");
		assertEquals("5 sonuç", text(results, R.id.TextView_resultcount));
		// The server's default order; a change in the server data or its default sort changes this
		// list.
		assertEquals(Arrays.asList(MODA, "Levent'te kiralık eşyalı 2+1 daire",
				"Berlin Mitte'de satılık 2+1 daire", "Bahçelievler'de satılık 4+1 daire", "Boya badana ve tadilat işleri"),
				titles(results));
	}

	@Test
	public void resultsShowRowsLoadMoreWhileScrollingAndOpenTheDetail() {
		Anasayfa home = AppDriver.startApp(Anasayfa.class);
		// An empty text matches all 21 classifieds, but the first page of the list holds only 20
		// rows.
		AramaSonuclari results = textSearch(home, "");
		assertEquals("21 sonuç", text(results, R.id.TextView_resultcount));
		ListView list = (ListView) results.findViewById(R.id.listview);
		assertEquals(20, list.getAdapter().getCount());
		List<String> titles = titles(results);
		// The row is found by its title rather than by a fixed position, so the test does not
		// depend on where the server places it.
		View audi = row(list, titles.indexOf("Audi A3 Sportback 1.6 TDI"));
		// The price shows the currency sign and dots grouping the thousands, e.g. 68500 shown as
		// ₺68.500.
		assertEquals("₺68.500", text(audi, R.id.textView_price_currency));
		assertEquals(2, ((ViewGroup) audi.findViewById(R.id.LinearLayout_icons)).getChildCount());
		ImageView photo = (ImageView) audi.findViewById(R.id.imageView_image);
		// The photo arrives asynchronously, so the wait polls the ImageView until its bitmap has
		// the colour of the server's image at pixel (1, 1).
		AppDriver.waitUntil("the photo", () -> ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(1, 1) == 0xffc0392b);
		// Rows without a price show a text in the price field instead: one for an adoption
		// classified, another when no price was given.
		assertEquals("Sahiplendirme", text(row(list, titles.indexOf(KEDI)), R.id.textView_price_currency));
		assertEquals("Belirtilmemiş", text(row(list, titles.indexOf("Yarı zamanlı muhasebe işi arıyorum")), R.id.textView_price_currency));

		// Selecting index 19, the last loaded row, brings the list to its end; this fetches the
		// next page, and the wait ends when the 21st row is in the adapter.
		list.setSelection(19);
		AppDriver.waitUntil("the next rows", () -> list.getAdapter().getCount() == 21);

		row(list, 0).findViewById(R.id.linearLayout_sonucitem).performClick();
		// The detail screen is checked only through the intent that starts it; its id extra is the
		// id of the first row's classified.
		Intent detail = AppDriver.nextStarted();
		assertEquals(Ilandetay.class.getName(), detail.getComponent().getClassName());
		assertEquals("10000013", detail.getStringExtra("textView_Id"));

		// Returns home through the categories button; a search that matches nothing then shows the
		// empty-state layout and a count of 0.
		results.findViewById(R.id.btn_Kategoriler).performClick();
		AramaSonuclari none = textSearch(AppDriver.next(Anasayfa.class), "zeplin");
		assertEquals("0 sonuç", text(none, R.id.TextView_resultcount));
		assertEquals(View.VISIBLE, none.findViewById(R.id.linearLayout_norecord).getVisibility());
	}

	@Test
	public void suggestionsFromThreeLettersSearchThePhraseOrTheCategory() {
		Anasayfa home = AppDriver.startApp(Anasayfa.class);
		AutoCompleteTextView bar = (AutoCompleteTextView) home.findViewById(R.id.Textview_Search);
		// Two letters start no lookup: after 300 ms the adapter is still empty.
		bar.setText("ke");
		AppDriver.settle(300);
		assertEquals(0, bar.getAdapter().getCount());
		// The rows form two sections, each led by a header row: "Kelimeler" for phrases and
		// "Kategoriler" for categories. Row 1 is therefore the first phrase and row 3 the first
		// category.
		assertEquals(Arrays.asList("Kelimeler", "kedi", "Kategoriler", "Hayvanlar Alemi > Evcil Hayvanlar > Kedi"),
				suggestions(bar, "ked"));

		// Tapping a phrase row runs a text search for that phrase.
		row(bar, 1).performClick();
		AramaSonuclari byPhrase = loaded(AppDriver.next(AramaSonuclari.class));
		assertEquals(Arrays.asList(KEDI), titles(byPhrase));

		byPhrase.findViewById(R.id.btn_Kategoriler).performClick();
		AutoCompleteTextView again = (AutoCompleteTextView) AppDriver.next(Anasayfa.class).findViewById(R.id.Textview_Search);
		// A fresh home screen gets the same layout, so row 3 is again the first category below the
		// header at index 2.
		assertEquals("Kategoriler", suggestions(again, "ked").get(2));
		row(again, 3).performClick();
		AramaSonuclari byCategory = loaded(AppDriver.next(AramaSonuclari.class));
		// A category suggestion sends its category id in SearchParameters instead of a text.
		assertEquals("4273", ((SearchParameters) byCategory.getIntent()
				.getSerializableExtra("params")).getCategory());
		assertEquals(Arrays.asList(KEDI), titles(byCategory));
	}

	@Test
	public void eachSortChoiceReordersTheResultsAsTheServerSorts() {
		AramaSonuclari results = textSearch(AppDriver.startApp(Anasayfa.class), "daire");
		String moda = MODA, levent = "Levent'te kiralık eşyalı 2+1 daire",
				berlin = "Berlin Mitte'de satılık 2+1 daire", bahce = "Bahçelievler'de satılık 4+1 daire",
				boya = "Boya badana ve tadilat işleri";
		// One expected order per sort item, in the dialog's item order. These are the orders the
		// server answers with; nothing here computes them.
		String[][] orders = { { berlin, moda, bahce, levent, boya }, { boya, levent, bahce, moda, berlin },
				{ moda, levent, berlin, bahce, boya }, { boya, bahce, berlin, levent, moda } };
		for (int choice = 0; choice < 4; choice++) {
			// The operations button opens a dialog whose item 0 opens the sort dialog. Each click
			// makes a new dialog, so the latest one is fetched each time.
			results.findViewById(R.id.Btn_islemler).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			ShadowAlertDialog sort = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
			sort.clickOnItem(choice);
			List<String> want = Arrays.asList(orders[choice]);
			// Each sort reloads from the server, so the test waits instead of asserting at once;
			// the item's label describes the wait.
			AppDriver.waitUntil(sort.getItems()[choice].toString(), () -> titles(results).equals(want));
		}
	}

	@Test
	public void detailedSearchWithCategoryChainPlacePriceAndPhotosListsOnlyTheMatches() {
		Anasayfa home = AppDriver.startApp(Anasayfa.class);
		home.findViewById(R.id.btn_main_menu_vasita).performClick();
		KategoriDetaylandir search = AppDriver.next(KategoriDetaylandir.class);
		// open clicks the button and builds the picker it starts; pick then hands the chosen row
		// back to search.
		ListKategoriSec cats = open(search, R.id.Btn_cat1, ListKategoriSec.class);
		assertEquals(Arrays.asList("Otomobil", "Arazi, SUV & Pickup", "Motosiklet"), rows(cats));
		// Top-level category rows hide their icon, while the brand rows one level down show one.
		assertEquals(View.GONE, cats.getListView().getAdapter().getView(0, null, cats.getListView()).findViewById(R.id.imageView_icon).getVisibility());
		pick(search, cats, "Otomobil");
		cats = open(search, R.id.Btn_cat2, ListKategoriSec.class);
		assertEquals(Arrays.asList("Audi", "BMW", "Fiat", "Ford"), rows(cats));
		View audiRow = cats.getListView().getAdapter().getView(0, null, cats.getListView());
		assertEquals(View.VISIBLE, audiRow.findViewById(R.id.imageView_icon).getVisibility());
		pick(search, cats, "Audi");
		pick(search, open(search, R.id.Btn_cat3, ListKategoriSec.class), "A3");
		// After A3 no fourth level is offered, and its button is gone.
		assertEquals(View.GONE, search.findViewById(R.id.Btn_cat4).getVisibility());

		// Place is picked from country down to neighbourhood, each picker opened after the level
		// above it has been set.
		pick(search, open(search, R.id.Btn_ulkeSecin, ListUlkeSec.class), "Türkiye");
		pick(search, open(search, R.id.Btn_ilsecin, ListIlSec.class), "İstanbul");
		pick(search, open(search, R.id.Btn_ilcesecin, ListIlceSec.class), "Kadıköy");
		pick(search, open(search, R.id.Btn_mahallesecin, ListMahalleSec.class), "Moda");
		((TextView) search.findViewById(R.id.EditText_endusukfiyat)).setText("50000");
		((TextView) search.findViewById(R.id.EditText_enyuksekfiyat)).setText("70000");
		// The TL image sets the currency, sent as currency type "1". The photos-only toggle adds
		// hasPhoto to the check list.
		search.findViewById(R.id.imageView_tl).performClick();
		search.findViewById(R.id.ToggleButton_sadecefotograflilar).performClick();
		search.findViewById(R.id.Btn_listele).performClick();

		AramaSonuclari results = loaded(AppDriver.next(AramaSonuclari.class));
		// Only one classified passes every filter: category, place, price range, currency and
		// photo.
		assertEquals(Arrays.asList("Audi A3 Sportback 1.6 TDI"), titles(results));
		SearchParameters sent = (SearchParameters) results.getIntent().getSerializableExtra("params");
		// The expected values follow the order of the getters listed below: category, then
		// country, city, town and district ids, min, max, currency and check list.
		assertEquals(Arrays.asList("3570", "1", "34", "3401", "340101", "50000", "70000", "1", "[hasPhoto]"),
				Arrays.asList(sent.getCategory(), sent.getCountry().getId(), sent.getCity().getId(), sent.getTown().getId(),
						sent.getDistrict().getId(), sent.getMin(), sent.getMax(), sent.getCurrencyType(), sent.getCheckList().toString()));
	}

	@Test
	public void nearMeSendsTheProvidersLocationAndTheChosenDistance() {
		KategoriDetaylandir search = emlakSearchNearMe();
		((SeekBar) search.findViewById(R.id.seekBar1)).setProgress(1);
		assertEquals("2", text(search, R.id.textView_km));
		search.findViewById(R.id.Btn_listele).performClick();

		AramaSonuclari results = loaded(AppDriver.next(AramaSonuclari.class));
		SearchParameters sent = (SearchParameters) results.getIntent().getSerializableExtra("params");
		// Latitude and longitude come from the fix that emlakSearchNearMe simulates, sent without
		// trailing zeros: 40.9790 becomes "40.979".
		assertEquals(Arrays.asList("40.979", "29.03", "2000"), Arrays.asList(sent.getLat(), sent.getLon(), sent.getDistanceMax()));
		assertEquals(Arrays.asList(MODA), titles(results));
	}

	@Test
	public void nearMeSwitchedOffAndAChangedCityLeaveNoLocationTownOrDistrictInTheSearch() {
		KategoriDetaylandir search = emlakSearchNearMe();
		// Switching near me off again must leave no location or distance in the search.
		search.findViewById(R.id.toggleButton_3km).performClick();
		pick(search, open(search, R.id.Btn_ulkeSecin, ListUlkeSec.class), "Türkiye");
		pick(search, open(search, R.id.Btn_ilsecin, ListIlSec.class), "İstanbul");
		pick(search, open(search, R.id.Btn_ilcesecin, ListIlceSec.class), "Kadıköy");
		pick(search, open(search, R.id.Btn_mahallesecin, ListMahalleSec.class), "Moda");
		// Changing the city after town and district were picked drops both lower levels; the city
		// id sent is the new one.
		pick(search, open(search, R.id.Btn_ilsecin, ListIlSec.class), "Ankara");
		search.findViewById(R.id.Btn_listele).performClick();

		AramaSonuclari results = loaded(AppDriver.next(AramaSonuclari.class));
		SearchParameters sent = (SearchParameters) results.getIntent().getSerializableExtra("params");
		// Town, district, latitude and distance must all be null, checked together with the city
		// id in one list.
		assertEquals(Arrays.asList("6", null, null, null, null), Arrays.asList(sent.getCity().getId(), sent.getTown(),
				sent.getDistrict(), sent.getLat(), sent.getDistanceMax()));
		assertEquals(Arrays.asList("Bahçelievler'de satılık 4+1 daire"), titles(results));
	}

	@Test
	public void refiningShowsTheMetaRowsEachEditorReturnsItsEditAndDaraltListsTheNarrowedResults() {
		// The refine screen is built through a controller so the test can drive its lifecycle
		// while each editor is in front.
		ActivityController<Daralt> ctl = refine();
		Daralt daralt = ctl.get();
		// The rows the refine screen lists after an Emlak search, in screen order.
		assertEquals(Arrays.asList("Kategori", "Kelime", "Sadece fotoğraflı ilanlar", "Haritada yeri gösterilenler", "Fiyat",
				"Metrekare", "Oda sayısı", "Isıtma", "Eşyalı", "Adres"), labels(daralt));
		assertEquals("Emlak", value(daralt, "Kategori"));
		assertEquals("Türkiye", value(daralt, "Adres"));

		// edit opens the editor and sends Daralt to the background; back returns the editor's
		// result and resumes Daralt.
		KategoriSec kategori = edit(ctl, "Kategori", KategoriSec.class);
		assertEquals("Emlak", text(kategori, R.id.Btn_cat1));
		pick(kategori, open(kategori, R.id.Btn_cat2, ListKategoriSec.class), "Konut");
		assertEquals("Konut", text(kategori, R.id.Btn_cat2));
		back(ctl, kategori);
		assertEquals("Emlak > Konut", value(daralt, "Kategori"));

		QueryText query = edit(ctl, "Kelime", QueryText.class);
		((TextView) query.findViewById(R.id.editText1)).setText("daire");
		((ViewGroup) query.findViewById(R.id.radioGroup1)).getChildAt(1).performClick();
		back(ctl, query);
		assertEquals("daire", value(daralt, "Kelime"));

		// The photo row holds a check box that toggles in place, with no editor screen.
		row(daralt, "Sadece fotoğraflı ilanlar").performClick();
		assertEquals("true", value(daralt, "Sadece fotoğraflı ilanlar"));

		choose(ctl, "Isıtma", "Kombi");
		assertEquals("Kombi", value(daralt, "Isıtma"));
		// Several choices are joined by a comma with no spaces.
		choose(ctl, "Oda sayısı", "3+1", "4+1");
		assertEquals("3+1,4+1", value(daralt, "Oda sayısı"));

		FiyatAraligi price = edit(ctl, "Fiyat", FiyatAraligi.class);
		((TextView) price.findViewById(R.id.EditText_endusukfiyat)).setText("100000");
		((TextView) price.findViewById(R.id.EditText_enyuksekfiyat)).setText("500000");
		price.findViewById(R.id.ImageView_usd).performClick();
		back(ctl, price);
		assertEquals("100000 - 500000 $", value(daralt, "Fiyat"));
		// Opening the price editor and leaving it without changes keeps the values, so the editor
		// starts from the current edit.
		back(ctl, edit(ctl, "Fiyat", FiyatAraligi.class));
		assertEquals("100000 - 500000 $", value(daralt, "Fiyat"));
		price = edit(ctl, "Fiyat", FiyatAraligi.class);
		// Only the currency changes; both bounds stay as they were.
		price.findViewById(R.id.imageView_tl).performClick();
		back(ctl, price);
		assertEquals("100000 - 500000 TL", value(daralt, "Fiyat"));

		Range m2 = edit(ctl, "Metrekare", Range.class);
		// The area editor starts with 10000 as its upper bound.
		assertEquals("10000", text(m2, R.id.EditText_enyuksek));
		((TextView) m2.findViewById(R.id.EditText_endusuk)).setText("100");
		((TextView) m2.findViewById(R.id.EditText_enyuksek)).setText("200");
		back(ctl, m2);
		assertEquals("100 - 200", value(daralt, "Metrekare"));

		AdresSec adres = edit(ctl, "Adres", AdresSec.class);
		assertEquals("Türkiye", text(adres, R.id.Btn_ulkeSecin));
		pick(adres, open(adres, R.id.Btn_ilsecin, ListIlSec.class), "Ankara");
		pick(adres, open(adres, R.id.Btn_ilcesecin, ListIlceSec.class), "Çankaya");
		// Going back to a city drops the town picked under the other city, so the row shows only
		// country and city.
		pick(adres, open(adres, R.id.Btn_ilsecin, ListIlSec.class), "İstanbul");
		back(ctl, adres);
		assertEquals("Türkiye > İstanbul", value(daralt, "Adres"));

		// Daralt runs the narrowed search, and only one classified passes all the edits above.
		daralt.findViewById(R.id.Btn_daralt).performClick();
		assertEquals(Arrays.asList(MODA), titles(loaded(AppDriver.next(AramaSonuclari.class))));
	}

	@Test
	public void radioSecStartedLikeItsSiblingsReturnsItsChoice() {
		ActivityController<Daralt> ctl = refine();
		row(ctl.get(), "Eşyalı").performClick();
		// The row starts ListRadioSec. The same intent is redirected to RadioSec to check that it
		// reads the same extras and returns its result the same way.
		Intent sibling = AppDriver.nextStarted();
		assertEquals(ListRadioSec.class.getName(), sibling.getComponent().getClassName());
		sibling.setClass(ctl.get(), RadioSec.class);
		RadioSec radio = AppDriver.launch(sibling);
		RadioGroup group = (RadioGroup) radio.findViewById(R.id.radioGroup1);
		assertEquals("Tümü", ((TextView) group.getChildAt(0)).getText().toString());
		group.getChildAt(1).performClick();
		// The back key must be consumed, setting result code 1 and the edited params as the
		// result.
		assertTrue(pressBack(radio));
		assertEquals(1, shadowOf(radio).getResultCode());
		SearchParameters back = (SearchParameters) shadowOf(radio).getResultIntent().getSerializableExtra("params");
		// The radio button at index 1 sets the value "1" for "furnished"; index 0 is the "Tümü"
		// choice.
		assertEquals("1", back.getRadioSelectionFromName("furnished").getSelectedValue());

		ctl.pause().stop();
		// The result is delivered by hand with request code 4 while Daralt is stopped, before it
		// restarts.
		shadowOf(ctl.get()).callOnActivityResult(4, 1, shadowOf(radio).getResultIntent());
		ctl.restart().resume();
		// The row is refreshed asynchronously and shows "Evet" for the value "1".
		AppDriver.waitUntil("the choice on its row", () -> "Evet".equals(value(ctl.get(), "Eşyalı")));
	}

	@Test
	public void loggedInUserSavesTheSearchWithATitleAndRerunsItFromFavoriteSearches() {
		Anasayfa home = AppDriver.startApp(Anasayfa.class);
		home.findViewById(R.id.btn_uyegirisi).performClick();
		// Logs in with a user the server knows; the home screen that follows is the one used for
		// the search.
		Activity login = AppDriver.next(KullaniciGiris.class);
		((TextView) login.findViewById(R.id.editTextKullaniciAdi)).setText("ahmet");
		((TextView) login.findViewById(R.id.editTextSifre)).setText("ahmet123");
		login.findViewById(R.id.btn_Giris).performClick();
		AramaSonuclari results = textSearch(AppDriver.next(Anasayfa.class), "daire");

		// The options menu is built and prepared by hand on a RoboMenu, and the add-to-favorites
		// item must be visible for the logged-in user.
		Menu menu = new RoboMenu(results);
		results.onCreateOptionsMenu(menu);
		results.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.favorilerime_ekle).isVisible());
		results.onOptionsItemSelected(menu.findItem(R.id.favorilerime_ekle));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) ask.findViewById(R.id.editText1)).setText("Daireler");
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Saving talks to the server behind a progress dialog. The wait ends when a newer dialog
		// that is not a ProgressDialog appears, which is the answer.
		AppDriver.waitUntil("the answer", () -> ShadowAlertDialog.getLatestAlertDialog() != ask
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		assertEquals(results.getString(R.string.FavoriEkleBasarili),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Keeps the id of the last saved search titled "Daireler"; id stays null if there is none.
		String id = null;
		for (Searches.Search f : results.service.getFavoriteSearches().getSearches())
			id = "Daireler".equals(f.getTitle()) ? f.getId() : id;
		// The saved search's JSON carries the search text as a default value.
		assertTrue(results.service.getFavoriteSearchDetail(id).getJson().toString().contains("\"defaultValue\":[\"daire\"]"));

		// a text search has no category: the rerun searches without one
		results.findViewById(R.id.btn_Favorilerim).performClick();
		AppDriver.next(Favorilerim.class).findViewById(R.id.btn_favoriaramalarim).performClick();
		ListView searches = AppDriver.next(FavorilerimListesi.class).findViewById(R.id.listview);
		// The list of saved searches fills asynchronously, and three are expected.
		AppDriver.waitUntil("the saved searches", () -> searches.getAdapter() != null && searches.getAdapter().getCount() == 3);
		row(searches, 2).performClick();
		// Rerunning row 2 gives 21 results, the same count as the search with an empty text.
		assertEquals("21 sonuç", text(loaded(AppDriver.next(AramaSonuclari.class)), R.id.TextView_resultcount));
	}

	@Test
	public void suggestionsPickTheirCategoryWhileANewLookupLandsAndWhenAnAnswerHasNoPhraseList() throws Exception {
		Anasayfa home = AppDriver.startApp(Anasayfa.class);
		home.findViewById(R.id.btn_main_menu_emlak).performClick();
		Intent opened = AppDriver.nextStarted();
		// The intent is kept so the same detailed search can be launched again later against
		// another server.
		AutoCompleteTextView bar = (AutoCompleteTextView) AppDriver.<KategoriDetaylandir>launch(opened).findViewById(R.id.Textview_Search);
		assertEquals(Arrays.asList("Kategoriler", "Vasıta > Otomobil"), suggestions(bar, "otomo"));
		// a letter taken back: the lookup of "otom" has its answer, the rows of "otomo" are still shown
		PausedExecutorService lookups = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(lookups);
		bar.setText("otom");
		lookups.runAll();
		ShadowPausedAsyncTask.overrideExecutor(null);
		// The rows of "otomo" are still shown: the header first, then the category.
		assertEquals("Kategoriler", text(row(bar, 0), android.R.id.text1));
		row(bar, 1).performClick();
		// Tapping the category starts a search carrying that category id.
		assertEquals("3530", ((SearchParameters) AppDriver.nextStarted().getSerializableExtra("params")).getCategory());

		// a server that sends a null phrase list with its categories
		server.stop();
		HttpServer noPhrases = HttpServer.create(new InetSocketAddress("127.0.0.1", AppDriver.PORT), 0);
		// Every path gets the same JSON, with phraseSuggestions null and one category, so the
		// suggestion code must cope with a null phrase list.
		noPhrases.createContext("/", ex -> {
			byte[] answer = "{\"response\":{\"phraseSuggestions\":null,\"categorySuggestions\":[{\"categoryId\":3620,\"name\":\"Emlak > Arsa\"}]}}"
					.getBytes(StandardCharsets.UTF_8);
			// The length is the byte count of the UTF-8 body, which is what sendResponseHeaders
			// expects.
			ex.sendResponseHeaders(200, answer.length);
			ex.getResponseBody().write(answer);
			ex.close();
		});
		noPhrases.start();
		try {
			AutoCompleteTextView again = (AutoCompleteTextView) AppDriver.launch(opened).findViewById(R.id.Textview_Search);
			assertEquals(Arrays.asList("Kategoriler", "Emlak > Arsa"), suggestions(again, "arsa"));
			row(again, 1).performClick();
			assertEquals("3620", ((SearchParameters) AppDriver.nextStarted().getSerializableExtra("params")).getCategory());
			// the same answer on home
			AutoCompleteTextView onHome = (AutoCompleteTextView) home.findViewById(R.id.Textview_Search);
			// The home bar gets the same answer and shows only the category section.
			assertEquals(Arrays.asList("Kategoriler", "Emlak > Arsa"), suggestions(onHome, "arsa"));
			row(onHome, 1).performClick();
			assertEquals("3620", ((SearchParameters) AppDriver.nextStarted().getSerializableExtra("params")).getCategory());
		} finally {
			// Restores the shared server into `server` even when an assertion failed, so later
			// tests still find it.
			noPhrases.stop(0);
			server = AppDriver.startServer();
		}
	}

	@Test
	public void nearMeTakesAFixWithoutAMobileRadioAndStopsLocatingWhenCancelledSwitchedOffOrGone() {
		// GPS and network providers on, with a last known GPS location to fall back on.
		LocationManager lm = gpsOn();
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(41.0082, 28.9784));
		// a device with wifi and no mobile radio
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// No mobile network info and a connected wifi: locating must work on a device without a
		// mobile radio.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		AppDriver.startApp(Anasayfa.class).findViewById(R.id.btn_main_menu_emlak).performClick();
		ActivityController<KategoriDetaylandir> ctl = Robolectric.buildActivity(KategoriDetaylandir.class, AppDriver.nextStarted()).setup();
		View nearMe = ctl.get().findViewById(R.id.toggleButton_3km);

		nearMe.performClick();
		// Switching on starts one request on each of the GPS and network providers.
		assertEquals(2, locating(lm));
		// the user stops waiting: the last known location is taken
		ShadowDialog.getLatestDialog().cancel();
		AppDriver.settle(50);
		assertEquals(0, locating(lm));

		// The first click switches off, the second on again with a new wait dialog.
		nearMe.performClick();
		nearMe.performClick();
		Dialog wait = ShadowDialog.getLatestDialog();
		// A GPS fix closes the dialog and ends the GPS request; the network request is still
		// running, hence 1.
		shadowOf(lm).simulateLocation(fix(40.979, 29.03));
		AppDriver.settle(200);
		assertFalse(wait.isShowing());
		assertEquals(1, locating(lm));
		// switched off while the network provider has not answered yet
		nearMe.performClick();
		assertEquals(0, locating(lm));

		// waiting again when the screen goes
		nearMe.performClick();
		assertEquals(2, locating(lm));
		// Destroying the screen while it waits must remove both requests.
		ctl.pause().stop().destroy();
		assertEquals(0, locating(lm));
	}

	// ---- helpers ----

	/** Home, the detailed search of Emlak, "near me" switched on and a location from the provider. */
	static KategoriDetaylandir emlakSearchNearMe() {
		// Permissions and the provider are set up before the screen opens, so the toggle finds
		// them.
		LocationManager lm = gpsOn();
		AppDriver.startApp(Anasayfa.class).findViewById(R.id.btn_main_menu_emlak).performClick();
		KategoriDetaylandir search = AppDriver.next(KategoriDetaylandir.class);
		// The near-me panel is visible for an Emlak search.
		assertEquals(View.VISIBLE, search.findViewById(R.id.LinearLayout_kmyakinimdaara).getVisibility());
		search.findViewById(R.id.toggleButton_3km).performClick();
		shadowOf(lm).simulateLocation(fix(40.9790, 29.0300));
		// Gives the simulated fix time to reach the screen before the caller uses it.
		AppDriver.settle(200);
		return search;
	}

	/** The location service, with the app allowed to use it and its GPS provider on. */
	static LocationManager gpsOn() {
		Application app = RuntimeEnvironment.getApplication();
		// Both fine and coarse location are granted.
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		return lm;
	}

	/**
	 * A location at the given coordinates, tagged as GPS and stamped with the current time.
	 */
	static Location fix(double lat, double lon) {
		Location at = new Location(LocationManager.GPS_PROVIDER);
		at.setLatitude(lat);
		at.setLongitude(lon);
		at.setTime(System.currentTimeMillis());
		return at;
	}

	/** How many location requests are running, on both providers. */
	static int locating(LocationManager lm) {
		// The sum of requests on both providers; 0 means nothing is listening any more.
		return shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).size()
				+ shadowOf(lm).getLocationRequests(LocationManager.NETWORK_PROVIDER).size();
	}

	/** Home, the detailed search of Emlak, its results, then "Aramayı Daralt" from their menu. */
	static ActivityController<Daralt> refine() {
		// An Emlak detailed search with no filters, listed at once.
		AppDriver.startApp(Anasayfa.class).findViewById(R.id.btn_main_menu_emlak).performClick();
		AppDriver.next(KategoriDetaylandir.class).findViewById(R.id.Btn_listele).performClick();
		AramaSonuclari results = loaded(AppDriver.next(AramaSonuclari.class));
		results.findViewById(R.id.Btn_islemler).performClick();
		ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// Guards the index clicked below: item 1 of the operations menu must be the refine entry.
		assertEquals(results.getString(R.string.AramayiDaralt), menu.getItems()[1].toString());
		menu.clickOnItem(1);
		Intent intent = AppDriver.nextStarted();
		assertEquals(Daralt.class.getName(), intent.getComponent().getClassName());
		// Built through a controller rather than AppDriver.next so callers can drive Daralt's
		// lifecycle.
		ActivityController<Daralt> ctl = Robolectric.buildActivity(Daralt.class, intent).setup();
		// The refine rows are filled asynchronously.
		AppDriver.waitUntil("the refine rows", () -> labels(ctl.get()).size() > 0);
		return ctl;
	}

	/** Taps a refine row and builds the editor it opens; the refine screen goes to the background. */
	static <T extends Activity> T edit(ActivityController<Daralt> ctl, String label, Class<T> editor) {
		row(ctl.get(), label).performClick();
		T e = AppDriver.next(editor);
		// Daralt is paused and stopped after the editor is built, as when the editor covers it.
		ctl.pause().stop();
		return e;
	}

	/** Presses back on an editor and hands its result to the refine screen, which comes back to the front. */
	static void back(ActivityController<Daralt> ctl, Activity editor) {
		assertTrue(pressBack(editor));
		assertEquals(1, shadowOf(editor).getResultCode());
		// receiveResult finds the request code of the started intent, here the editor's own
		// intent, so Daralt handles it as the answer to its request.
		shadowOf(ctl.get()).receiveResult(editor.getIntent(), 1, shadowOf(editor).getResultIntent());
		ctl.restart().resume();
		// Daralt rebuilds its rows after a result; the wait ends when the scroll view is shown and
		// the rows are back.
		AppDriver.waitUntil("the refine rows", () -> ctl.get().findViewById(R.id.ScrollView).getVisibility() == View.VISIBLE
				&& labels(ctl.get()).size() > 0);
	}

	/** Checks the rows with these labels in the list editor of a refine row and goes back. */
	static void choose(ActivityController<Daralt> ctl, String label, String... choices) {
		ListRadioSec list = edit(ctl, label, ListRadioSec.class);
		List<String> rows = rows(list);
		for (String c : choices)
			list.getListView().performItemClick(null, rows.indexOf(c), rows.indexOf(c));
		back(ctl, list);
	}

	static List<String> labels(Daralt daralt) {
		List<String> out = new ArrayList<>();
		ViewGroup main = (ViewGroup) daralt.findViewById(R.id.linearLayout_main);
		// Only RelativeLayout children are rows, other children are skipped. The label is the
		// first child of a row's first child.
		for (int i = 0; i < main.getChildCount(); i++)
			if (main.getChildAt(i) instanceof RelativeLayout)
				out.add(((TextView) ((ViewGroup) ((ViewGroup) main.getChildAt(i)).getChildAt(0)).getChildAt(0)).getText().toString());
		return out;
	}

	static ViewGroup row(Daralt daralt, String label) {
		ViewGroup main = (ViewGroup) daralt.findViewById(R.id.linearLayout_main);
		// Relies on each row being followed by exactly one non-row child, so row k is child 2k:
		// the third label is child 4.
		return (ViewGroup) main.getChildAt(2 * labels(daralt).indexOf(label));
	}

	/** The value a refine row shows: its text, or "true"/"false" for a check box. */
	static String value(Daralt daralt, String label) {
		// The value view is the first child of the row's second child.
		View v = ((ViewGroup) row(daralt, label).getChildAt(1)).getChildAt(0);
		return v instanceof CheckBox ? String.valueOf(((CheckBox) v).isChecked()) : ((TextView) v).getText().toString().trim();
	}

	/** Clicks a button of host that opens a picker for a result and builds the picker. */
	static <T extends Activity> T open(Activity host, int button, Class<T> picker) {
		host.findViewById(button).performClick();
		return AppDriver.next(picker);
	}

	/** The labels of a picker's rows, once loaded. */
	static List<String> rows(ListActivity picker) {
		AppDriver.waitUntil("the rows of " + picker.getClass().getSimpleName(),
				() -> picker.getListAdapter() != null && picker.getListAdapter().getCount() > 0);
		ListView lv = picker.getListView();
		List<String> out = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			// A row is either a bare TextView or a layout holding the text1 view.
			TextView t = (TextView) (row instanceof TextView ? row : row.findViewById(R.id.text1));
			out.add(t.getText().toString());
		}
		return out;
	}

	/** Taps the row with the label in a picker and hands its result back to host, as the host system does. */
	static void pick(Activity host, ListActivity picker, String label) {
		int i = rows(picker).indexOf(label);
		ListView lv = picker.getListView();
		View row = lv.getAdapter().getView(i, null, lv);
		// Bare TextView rows go through the list's item click; other rows through the click on
		// their text1 view.
		if (row instanceof TextView)
			lv.performItemClick(row, i, i);
		else
			row.findViewById(R.id.text1).performClick();
		// A picker must finish once a row is picked, or no result would reach the host.
		assertTrue(picker.isFinishing());
		shadowOf(host).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** Types text in an autocomplete bar and returns the rows it then shows. */
	static List<String> suggestions(AutoCompleteTextView bar, String text) {
		bar.setText(text);
		// The bar's text is checked too, so rows left over from an earlier text do not end the
		// wait; settling then lets a later answer land.
		AppDriver.waitUntil("suggestions for " + text, () -> bar.getAdapter().getCount() > 0 && bar.getText().toString().equals(text));
		AppDriver.settle(200);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < bar.getAdapter().getCount(); i++)
			out.add(text(row(bar, i), android.R.id.text1));
		return out;
	}

	static View row(AdapterView<?> list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	static View row(AutoCompleteTextView bar, int i) {
		// The bar's parent is passed as the parent view group for building the row.
		return bar.getAdapter().getView(i, null, (ViewGroup) bar.getParent());
	}

	static AramaSonuclari textSearch(Anasayfa home, String text) {
		TextView bar = (TextView) home.findViewById(R.id.Textview_Search);
		bar.setText(text);
		// Only the key-down event is dispatched; the search must start on it.
		bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		return loaded(AppDriver.next(AramaSonuclari.class));
	}

	static AramaSonuclari loaded(AramaSonuclari results) {
		// The count text stays empty until the results have loaded.
		AppDriver.waitUntil("the results", () -> text(results, R.id.TextView_resultcount).length() > 0);
		return results;
	}

	static List<String> titles(AramaSonuclari results) {
		ListView list = (ListView) results.findViewById(R.id.listview);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			out.add(text(list.getAdapter().getView(i, null, list), R.id.textView_title));
		return out;
	}

	static boolean pressBack(Activity a) {
		// Returns whether the activity handled the back key itself.
		return a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
