package com.ixbelio.android.sahibinden;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixbelio.android.sahibinden.activities.Anasayfa;
import com.ixbelio.android.sahibinden.activities.AramaSonuclari;
import com.ixbelio.android.server.ClassifiedsServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J3, J4, J10-J16: searching, from the app's start against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

	private ClassifiedsServer server;

	@Before
	public void startServer() {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		server = AppDriver.startServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void enterOnHomeListsTheClassifiedsMatchingTheText() {
		AramaSonuclari results = textSearch(AppDriver.startApp(Anasayfa.class), "daire");
		assertEquals("5 sonuç", text(results, R.id.TextView_resultcount));
		assertEquals(Arrays.asList("Moda'da deniz manzaralı 3+1 satılık daire", "Levent'te kiralık eşyalı 2+1 daire",
				"Berlin Mitte'de satılık 2+1 daire", "Bahçelievler'de satılık 4+1 daire", "Boya badana ve tadilat işleri"),
				titles(results));
	}

	@Test
	public void resultsShowRowsLoadMoreWhileScrollingAndOpenTheDetail() {
		Anasayfa home = AppDriver.startApp(Anasayfa.class);
		AramaSonuclari results = textSearch(home, "");
		assertEquals("21 sonuç", text(results, R.id.TextView_resultcount));
		ListView list = (ListView) results.findViewById(R.id.listview);
		assertEquals(20, list.getAdapter().getCount());
		List<String> titles = titles(results);
		View audi = row(list, titles.indexOf("Audi A3 Sportback 1.6 TDI"));
		assertEquals("₺68.500", text(audi, R.id.textView_price_currency));
		assertEquals(2, ((android.view.ViewGroup) audi.findViewById(R.id.LinearLayout_icons)).getChildCount());
		android.widget.ImageView photo = (android.widget.ImageView) audi.findViewById(R.id.imageView_image);
		AppDriver.waitUntil("the photo", () -> ((android.graphics.drawable.BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(1, 1) == 0xffc0392b);
		assertEquals("Sahiplendirme", text(row(list, titles.indexOf("3 aylık tekir yavru kedi sahiplendirme")), R.id.textView_price_currency));
		assertEquals("Belirtilmemiş", text(row(list, titles.indexOf("Yarı zamanlı muhasebe işi arıyorum")), R.id.textView_price_currency));

		list.setSelection(19);
		AppDriver.waitUntil("the next rows", () -> list.getAdapter().getCount() == 21);

		row(list, 0).findViewById(R.id.linearLayout_sonucitem).performClick();
		android.content.Intent detail = AppDriver.nextStarted();
		assertEquals(com.ixbelio.android.sahibinden.activities.Ilandetay.class.getName(), detail.getComponent().getClassName());
		assertEquals("10000013", detail.getStringExtra("textView_Id"));

		results.findViewById(R.id.btn_Kategoriler).performClick();
		AramaSonuclari none = textSearch(AppDriver.next(Anasayfa.class), "zeplin");
		assertEquals("0 sonuç", text(none, R.id.TextView_resultcount));
		assertEquals(View.VISIBLE, none.findViewById(R.id.linearLayout_norecord).getVisibility());
	}

	@Test
	public void suggestionsFromThreeLettersSearchThePhraseOrTheCategory() {
		Anasayfa home = AppDriver.startApp(Anasayfa.class);
		android.widget.AutoCompleteTextView bar = (android.widget.AutoCompleteTextView) home.findViewById(R.id.Textview_Search);
		bar.setText("ke");
		AppDriver.settle(300);
		assertEquals(0, bar.getAdapter().getCount());
		assertEquals(Arrays.asList("Kelimeler", "kedi", "Kategoriler", "Hayvanlar Alemi > Evcil Hayvanlar > Kedi"),
				suggestions(bar, "ked"));

		row(bar, 1).performClick();
		AramaSonuclari byPhrase = loaded(AppDriver.next(AramaSonuclari.class));
		assertEquals(Arrays.asList("3 aylık tekir yavru kedi sahiplendirme"), titles(byPhrase));

		row(bar, 3).performClick();
		AramaSonuclari byCategory = loaded(AppDriver.next(AramaSonuclari.class));
		assertEquals("4273", ((com.ixbelio.android.sahibinden.Classes.SearchParameters) byCategory.getIntent()
				.getSerializableExtra("params")).getCategory());
		assertEquals(Arrays.asList("3 aylık tekir yavru kedi sahiplendirme"), titles(byCategory));
	}

	@Test
	public void eachSortChoiceReordersTheResultsAsTheServerSorts() {
		AramaSonuclari results = textSearch(AppDriver.startApp(Anasayfa.class), "daire");
		String moda = "Moda'da deniz manzaralı 3+1 satılık daire", levent = "Levent'te kiralık eşyalı 2+1 daire",
				berlin = "Berlin Mitte'de satılık 2+1 daire", bahce = "Bahçelievler'de satılık 4+1 daire",
				boya = "Boya badana ve tadilat işleri";
		String[][] orders = { { berlin, moda, bahce, levent, boya }, { boya, levent, bahce, moda, berlin },
				{ moda, levent, berlin, bahce, boya }, { boya, bahce, berlin, levent, moda } };
		for (int choice = 0; choice < 4; choice++) {
			results.findViewById(R.id.Btn_islemler).performClick();
			shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			org.robolectric.shadows.ShadowAlertDialog sort = shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog());
			String label = sort.getItems()[choice].toString();
			sort.clickOnItem(choice);
			List<String> want = Arrays.asList(orders[choice]);
			AppDriver.waitUntil(label, () -> titles(results).equals(want));
		}
	}

	// ---- helpers ----

	/** Types text in an autocomplete bar and returns the rows it then shows. */
	static List<String> suggestions(android.widget.AutoCompleteTextView bar, String text) {
		bar.setText(text);
		AppDriver.waitUntil("suggestions for " + text, () -> bar.getAdapter().getCount() > 0 && bar.getText().toString().equals(text));
		AppDriver.settle(200);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < bar.getAdapter().getCount(); i++)
			out.add(text(row(bar, i), android.R.id.text1));
		return out;
	}

	static View row(android.widget.AdapterView<?> list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	static View row(android.widget.AutoCompleteTextView bar, int i) {
		return bar.getAdapter().getView(i, null, (android.view.ViewGroup) bar.getParent());
	}




	static AramaSonuclari textSearch(Anasayfa home, String text) {
		TextView bar = (TextView) home.findViewById(R.id.Textview_Search);
		bar.setText(text);
		bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		return loaded(AppDriver.next(AramaSonuclari.class));
	}

	static AramaSonuclari loaded(AramaSonuclari results) {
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

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
