/*
 * Tests the rules under the detail screens: date formatting, which background each row gets by its
 * position, how many photo slots and dots are made, and how the three screens answer a favorite
 * toggle the server refuses. Several tests change the server's state from a second Services client
 * behind a screen's back. The screen's next toggle then no longer matches the server and must be
 * reported as failed. Screens are opened directly by intent or through the DetailJobsTest helpers,
 * while server, data and restartWith come from ServerTest.
 */
package com.ixbelio.android.sahibinden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixbelio.android.sahibinden.Service.Services;
import com.ixbelio.android.sahibinden.activities.Ilandetay;
import com.ixbelio.android.sahibinden.activities.IletisimBilgileri;
import com.ixbelio.android.sahibinden.activities.ImageSlider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The rules under the detail jobs: dates, row positions, photo slots, favorite answers and state, loading. */
public class DetailRulesTest extends ServerTest {

	@Test
	public void formatDateReadsServerDatesAndReturnsOtherTextAsItIs() {
		// A full timestamp becomes day, month name and year, and the time of day is dropped.
		assertEquals("11 Haziran 2012", Base.FormatDate("2012-06-11T10:15:00Z"));
		// days that not every month or year has (the setters start from 1 January 2000)
		assertEquals("29 Şubat 2012", Base.FormatDate("2012-02-29T23:59:59Z"));
		assertEquals("31 Mayıs 2012", Base.FormatDate("2012-05-31T13:00:00Z"));
		// Text that is not a full timestamp comes back unchanged, even a date without a time.
		assertEquals("dün akşam", Base.FormatDate("dün akşam"));
		assertEquals("2012-06-11", Base.FormatDate("2012-06-11"));
	}

	@Test
	public void rowPositionsForSeveralAndForOneAttribute() {
		// four attributes and two condensed sections: number on top, date and attributes in the
		// middle, the last attribute at the bottom; condensed rows top then bottom
		Ilandetay several = detail("10000008");
		assertEquals(Arrays.asList(R.drawable.btn_list_top_x, R.drawable.btn_list_center, R.drawable.btn_list_center,
				R.drawable.btn_list_center, R.drawable.btn_list_center, R.drawable.btn_list_bottom),
				backgrounds(several, R.id.linearLayout_main));
		assertEquals(Arrays.asList(R.drawable.btn_list_top, R.drawable.btn_list_bottom),
				backgrounds(several, R.id.linearLayout_condensed));
		assertEquals(Arrays.asList(R.drawable.btn_list_arrow_top_x, R.drawable.btn_list_arrow_bottom_x),
				backgrounds(several, R.id.LinearLayout_iletisim_ara));

		// one attribute: its row is "single", which the main rows draw like "center"; the one
		// condensed section is a single row
		Ilandetay one = detail("10000012");
		assertEquals(Arrays.asList(R.drawable.btn_list_top_x, R.drawable.btn_list_center, R.drawable.btn_list_center),
				backgrounds(one, R.id.linearLayout_main));
		assertEquals(Arrays.asList(R.drawable.btn_default_single), backgrounds(one, R.id.linearLayout_condensed));
	}

	@Test
	public void flipperAndDotsKeepOneSlotPerPhoto() {
		Ilandetay d = detail("10000012");
		ViewFlipper flipper = d.findViewById(R.id.viewFlipper1);
		assertEquals(1, flipper.getChildCount());
		assertEquals(1, ((ViewGroup) d.findViewById(R.id.linearLayout_dots)).getChildCount());
		assertEquals(0, DetailJobsTest.litDot(d));
		assertEquals(View.GONE, d.findViewById(R.id.layout_noimage).getVisibility());
		ImageSlider slider = DetailJobsTest.openSlider(d);
		assertEquals(1, ((ViewGroup) slider.findViewById(R.id.viewFlipper1)).getChildCount());
		assertEquals(1, ((ViewGroup) slider.findViewById(R.id.linearLayout_dots)).getChildCount());

		// With no photos there are no slots: the no-image panel shows and the photo strip and dots
		// are hidden.
		Ilandetay none = detail("10000003");
		assertEquals(0, ((ViewGroup) none.findViewById(R.id.viewFlipper1)).getChildCount());
		assertEquals(0, ((ViewGroup) none.findViewById(R.id.linearLayout_dots)).getChildCount());
		assertEquals(View.VISIBLE, none.findViewById(R.id.layout_noimage).getVisibility());
		assertEquals(View.GONE, none.findViewById(R.id.linearLayout4).getVisibility());
		assertEquals(View.GONE, none.findViewById(R.id.linearLayout_dots).getVisibility());
	}

	@Test
	public void aRefusedFavoriteToggleSaysItFailedOnTheSliderTheDetailAndTheSellerScreen() {
		Ilandetay d = DetailJobsTest.openDetail(DetailJobsTest.loggedInHome(), "Moda"); // one of ahmet's favorites, ayse's ad
		// Same session as the screens, so its changes are the user's own, yet the open screens do
		// not see them.
		Services elsewhere = new Services(d, d.bs.getKullanici());
		ImageSlider slider = DetailJobsTest.openSlider(d);
		// Removed behind the slider's back: the slider still thinks it is a favorite, so its next
		// toggle asks for a removal that the server refuses.
		elsewhere.removeFavoriteClassified("10000008");
		slider.onOptionsItemSelected(DetailJobsTest.prepareMenu(slider).findItem(R.id.favorilerime_ekle));
		DetailJobsTest.answered(slider, R.string.FavoriCikarBasarisiz);
		// The detail also still shows a favorite, so it too attempts a removal and reports
		// failure.
		d.onOptionsItemSelected(DetailJobsTest.prepareMenu(d).findItem(R.id.favorilerime_ekle));
		DetailJobsTest.answered(d, R.string.FavoriCikarBasarisiz);

		((ViewGroup) d.findViewById(R.id.LinearLayout_iletisim_ara)).getChildAt(0).performClick();
		IletisimBilgileri seller = AppDriver.next(IletisimBilgileri.class);
		// The same refusal for the seller screen, which still shows the seller as a favorite.
		elsewhere.removeFavoriteSeller("1002");
		seller.findViewById(R.id.btn_favorilereekle).performClick();
		DetailJobsTest.answered(seller, R.string.FavoriCikarBasarisiz);
	}

	@Test
	public void theSliderOffersRemovalAfterTheDetailAddedTheFavorite() {
		Ilandetay d = DetailJobsTest.openDetail(DetailJobsTest.loggedInHome(), "Yamaha");
		d.onOptionsItemSelected(DetailJobsTest.prepareMenu(d).findItem(R.id.favorilerime_ekle));
		DetailJobsTest.answered(d, R.string.FavoriEkleBasarili);
		// A slider opened after the add reads the current state, so it offers removal.
		ImageSlider slider = DetailJobsTest.openSlider(d);
		MenuItem favorite = DetailJobsTest.prepareMenu(slider).findItem(R.id.favorilerime_ekle);
		assertEquals(slider.getString(R.string.FavCikar), favorite.getTitle().toString());
		slider.onOptionsItemSelected(favorite);
		DetailJobsTest.answered(slider, R.string.FavoriCikarBasarili);
	}

	@Test
	public void aRefusedToggleAfterOneThatWorkedNamesTheRefusedOneAndTheSellerScreenAnswersOnce() throws Exception {
		Ilandetay d = DetailJobsTest.openDetail(DetailJobsTest.loggedInHome(), "Yamaha"); // mehmet's ad, no favorite
		Services elsewhere = new Services(d, d.bs.getKullanici());
		ImageSlider slider = DetailJobsTest.openSlider(d);
		// Each refusal follows a toggle that worked, so the failure dialog must name the removal,
		// not the earlier add.
		toggle(slider, R.string.FavoriEkleBasarili);
		elsewhere.removeFavoriteClassified("10000007");
		toggle(slider, R.string.FavoriCikarBasarisiz);
		toggle(d, R.string.FavoriEkleBasarili);
		elsewhere.removeFavoriteClassified("10000007");
		toggle(d, R.string.FavoriCikarBasarisiz);

		((ViewGroup) d.findViewById(R.id.LinearLayout_iletisim_ara)).getChildAt(0).performClick();
		IletisimBilgileri seller = AppDriver.next(IletisimBilgileri.class);
		View favorite = seller.findViewById(R.id.btn_favorilereekle);
		favorite.performClick();
		DetailJobsTest.answered(seller, R.string.FavoriEkleBasarili);
		elsewhere.removeFavoriteSeller("1003");
		favorite.performClick();
		DetailJobsTest.answered(seller, R.string.FavoriCikarBasarisiz);

		// with the server gone, one popup and one failure dialog, not a popup for every re-read
		server.stop();
		server = null;
		favorite.performClick();
		// Runs main-looper tasks one at a time for a second, sleeping when idle so background
		// threads can post, so every dialog shown is counted.
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		int shown = ShadowDialog.getShownDialogs().size();
		for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end;)
			if (main.isIdle())
				Thread.sleep(20);
			else
				main.runOneTask();
		assertEquals(2, ShadowDialog.getShownDialogs().size() - shown);
		DetailJobsTest.answered(seller, R.string.FavoriCikarBasarisiz);
	}

	@Test
	public void aClassifiedWithoutDescriptionOpensWholeAndOneThatCannotLoadPutsTheLoadingPanelAwayAndOffersNoActions() throws Exception {
		// Removes the description of classified 10000008 from the seed data and restarts the
		// server on it.
		JsonObject data = data();
		for (JsonElement ad : data.getAsJsonArray("classifieds"))
			if (ad.getAsJsonObject().get("id").getAsString().equals("10000008"))
				ad.getAsJsonObject().remove("description");
		restartWith(data);

		Ilandetay d = DetailJobsTest.openDetail(DetailJobsTest.loggedInHome(), "Moda");
		d.findViewById(R.id.btn_ilanaciklamasi).performClick();
		AlertDialog description = ShadowAlertDialog.getLatestAlertDialog();
		// A missing description shows as empty text, and the dialog still opens.
		assertEquals("", ((TextView) description.findViewById(R.id.textView_ilanaciklama)).getText().toString());
		description.dismiss();
		// The rest of the screen still works, and the favorite removal goes through.
		toggle(DetailJobsTest.openSlider(d), R.string.FavoriCikarBasarili);

		server.stop();
		server = null;
		// With the server stopped, the detail cannot load, and the dialog shows the local
		// no-connection text followed by its code in parentheses.
		Ilandetay lost = detail("10000008");
		assertEquals(d.getString(R.string.ErrorCode0001) + "(0001)",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// onPrepareOptionsMenu returns false, so no options menu is shown.
		assertFalse(lost.onPrepareOptionsMenu(DetailJobsTest.prepareMenu(lost))); // no classified to act on
	}

	/** Adds or removes the favorite through the options menu and closes the answer. */
	private static void toggle(Activity a, int answer) {
		a.onOptionsItemSelected(DetailJobsTest.prepareMenu(a).findItem(R.id.favorilerime_ekle));
		DetailJobsTest.answered(a, answer);
	}

	private static Ilandetay detail(String id) {
		// Opens the detail directly by id, skipping the search.
		Ilandetay d = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), Ilandetay.class).putExtra("textView_Id", id));
		DetailJobsTest.waitLoaded(d);
		return d;
	}

	/** The drawable each row (separators left out) of a detail container is drawn with. */
	private static List<Integer> backgrounds(Ilandetay d, int container) {
		ViewGroup box = d.findViewById(container);
		List<Integer> ids = new ArrayList<>();
		for (int i = 0; i < box.getChildCount(); i++)
			if (!(box.getChildAt(i) instanceof ImageView))
				ids.add(shadowOf(box.getChildAt(i).getBackground()).getCreatedFromResId());
		return ids;
	}
}
