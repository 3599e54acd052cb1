/*
 * Drives the logged-in part of the app end to end against the test server's data: own classifieds,
 * deals, favorites, messages and replies, then status texts, paging, refused loads and reply
 * addressing. Every test starts on the home screen through login, which taps a tab that needs a
 * session, logs in and returns the screen that asked. Later screens are reached by clicking views
 * and taking the next started activity or intent from AppDriver. Lists are read from rows built
 * straight from each adapter, after loaded has waited for the load indicators to go. Dialogs are
 * driven with choose and confirm, and since server changes persist within a test, the order of
 * steps in each test matters.
 */
package com.ixbelio.android.sahibinden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixbelio.android.sahibinden.Classes.Classifieds;
import com.ixbelio.android.sahibinden.Classes.Messages;
import com.ixbelio.android.sahibinden.Classes.SessionData;
import com.ixbelio.android.sahibinden.Classes.UserInformation;
import com.ixbelio.android.sahibinden.Service.LoginParams;
import com.ixbelio.android.sahibinden.Service.SendMessageParams;
import com.ixbelio.android.sahibinden.Service.Services;
import com.ixbelio.android.sahibinden.activities.Anasayfa;
import com.ixbelio.android.sahibinden.activities.AramaSonuclari;
import com.ixbelio.android.sahibinden.activities.Banaozel;
import com.ixbelio.android.sahibinden.activities.Favorilerim;
import com.ixbelio.android.sahibinden.activities.FavorilerimListesi;
import com.ixbelio.android.sahibinden.activities.Ilandetay;
import com.ixbelio.android.sahibinden.activities.IlanlarimListesi;
import com.ixbelio.android.sahibinden.activities.IletisimBilgileri;
import com.ixbelio.android.sahibinden.activities.IslemlerimListesi;
import com.ixbelio.android.sahibinden.activities.KullaniciGiris;
import com.ixbelio.android.sahibinden.activities.MesajDetay;
import com.ixbelio.android.sahibinden.activities.MesajGonder;
import com.ixbelio.android.sahibinden.activities.Mesajlar;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The user's own area, logged in as a user of the server's data; then its rules. */
public class MyAreaTest extends ServerTest {

	// ---- my area ----

	@Test
	public void myAreaAsksLoginThenItsFiveButtonsOpenTheirLists() {
		// Landing on Banaozel through the login screen is itself the check that this tab asks for
		// login first.
		Banaozel area = login(R.id.btn_BanaOzel, Banaozel.class, "ahmet", "ahmet123");
		int[] buttons = { R.id.btn_yayindakiilanlar, R.id.Button_yayindaolmayanilanlar, R.id.Button_satistakiler,
				R.id.Button_sattiklarim, R.id.Button_aldiklarim };
		// The three arrays run in parallel by index. The two classified lists share
		// IlanlarimListesi and the three deal lists share IslemlerimListesi, told apart only by
		// the int "type" extra. So the sold button at index 3 must open IslemlerimListesi with
		// type 1.
		Class<?>[] targets = { IlanlarimListesi.class, IlanlarimListesi.class, IslemlerimListesi.class,
				IslemlerimListesi.class, IslemlerimListesi.class };
		int[] types = { 1, 0, 2, 1, 0 };
		for (int i = 0; i < buttons.length; i++) {
			if (i > 0) // the user comes back to the screen, as the history's back does
				area = AppDriver.launch(area.getIntent());
			Button b = area.findViewById(buttons[i]);
			assertEquals(View.VISIBLE, b.getVisibility());
			b.performClick();
			Intent started = AppDriver.nextStarted();
			assertEquals(targets[i].getName(), started.getComponent().getClassName());
			// The default of -1 makes a missing extra fail instead of passing for type 0.
			assertEquals(types[i], started.getIntExtra("type", -1));
		}
	}

	// ---- my classifieds ----

	@Test
	public void unpublishAndPublishMoveMyClassifiedsBetweenTheLists() {
		Banaozel area = login(R.id.btn_BanaOzel, Banaozel.class, "ahmet", "ahmet123");
		area.findViewById(R.id.btn_yayindakiilanlar).performClick();
		IlanlarimListesi published = loaded(AppDriver.next(IlanlarimListesi.class));
		assertEquals(published.getString(R.string.YayindakiIlanlarim), text(published, R.id.TextView_title));
		// Six published classifieds in server order; row 1 is #10000001, the one unpublished
		// below.
		assertEquals(Arrays.asList("#10000013", "#10000001", "#10000009", "#10000011", "#10000021", "#10000025"),
				column(published, R.id.textView_ilankodu));
		View audi = rows(published).get(1);
		assertEquals("Audi A3 Sportback 1.6 TDI", text(audi, R.id.textView_title));
		assertEquals("Durum : " + published.getString(R.string.classifiedStatus_active), text(audi, R.id.TextView_durum));
		assertEquals("Bitiş tarihi : 2012-08-10T09:30:00Z", text(audi, R.id.textView_bitistarihi));
		assertEquals("Favori : 1", text(audi, R.id.TextView_favori));
		assertEquals("Görüntülenme : 412", text(audi, R.id.TextView_Sayac));

		// The row's inner layout opens the action menu; choose fails at once if the label is not
		// among its items.
		choose(published, audi.findViewById(R.id.linearLayout_sonucitem), published.getString(R.string.YayindanKaldir));
		confirm(published.getString(R.string.YayindanKaldirOk));
		// After the confirmation the app returns to my area rather than reloading the list, so the
		// next list is opened from there.
		Banaozel back = AppDriver.next(Banaozel.class);

		back.findViewById(R.id.Button_yayindaolmayanilanlar).performClick();
		IlanlarimListesi unpublished = loaded(AppDriver.next(IlanlarimListesi.class));
		// #10000001 now heads the unpublished list, ahead of the two that were already passive or
		// sold.
		assertEquals(Arrays.asList("#10000001", "#10000004", "#10000016"), column(unpublished, R.id.textView_ilankodu));
		assertEquals(Arrays.asList("Durum : " + unpublished.getString(R.string.classifiedStatus_passive),
				"Durum : " + unpublished.getString(R.string.classifiedStatus_passive),
				"Durum : " + unpublished.getString(R.string.classifiedStatus_sold)), column(unpublished, R.id.TextView_durum));
		// Republishes row 1, #10000004, so the published list loses #10000001 and gains #10000004
		// at its end, as the next check shows.
		choose(unpublished, rows(unpublished).get(1).findViewById(R.id.linearLayout_sonucitem), unpublished.getString(R.string.Yayinla));
		confirm(unpublished.getString(R.string.YayinlaOk));

		AppDriver.next(Banaozel.class).findViewById(R.id.btn_yayindakiilanlar).performClick();
		IlanlarimListesi again = loaded(AppDriver.next(IlanlarimListesi.class));
		assertEquals(Arrays.asList("#10000013", "#10000009", "#10000011", "#10000021", "#10000025", "#10000004"),
				column(again, R.id.textView_ilankodu));
		choose(again, rows(again).get(5).findViewById(R.id.linearLayout_sonucitem), again.getString(R.string.IlanDetayiniGoster));
		Intent detail = AppDriver.nextStarted();
		assertEquals(Ilandetay.class.getName(), detail.getComponent().getClassName());
		// The list shows codes with a leading "#", but the detail screen gets the bare id.
		assertEquals("10000004", detail.getStringExtra("textView_Id"));
	}

	// ---- my deals ----

	@Test
	public void myDealsListBoughtSoldAndOnSaleAndOpenTheDetail() {
		Banaozel area = login(R.id.btn_BanaOzel, Banaozel.class, "ahmet", "ahmet123");
		area.findViewById(R.id.Button_aldiklarim).performClick();
		IslemlerimListesi bought = loaded(AppDriver.next(IslemlerimListesi.class));
		// The screen's title carries the list's name, so the three deal lists can be told apart on
		// screen.
		assertEquals(bought.getString(R.string.Aldiklarim), text(bought, R.id.textView_title));
		assertEquals(Arrays.asList("iPhone 4S 16GB beyaz"), column(bought, R.id.textView_title));

		// The back key returns to my area, which the next call picks up without a new login.
		back(bought);
		AppDriver.next(Banaozel.class).findViewById(R.id.Button_sattiklarim).performClick();
		IslemlerimListesi sold = loaded(AppDriver.next(IslemlerimListesi.class));
		assertEquals(Arrays.asList("Dizüstü bilgisayar 15.6 inç i5 8GB", "Samsung Galaxy S3 mavi"), column(sold, R.id.textView_title));
		// The price is compared with the activity's own formatter, so the check follows its
		// currency format rather than a fixed string; row 1 is the Samsung sold for 950 TL.
		assertEquals(sold.bs.FormatCurrency(950.0, "TL", false), text(rows(sold).get(1), R.id.textView_price_currency));

		back(sold);
		AppDriver.next(Banaozel.class).findViewById(R.id.Button_satistakiler).performClick();
		IslemlerimListesi onSale = loaded(AppDriver.next(IslemlerimListesi.class));
		assertEquals(Arrays.asList("Dizüstü bilgisayar 15.6 inç i5 8GB"), column(onSale, R.id.textView_title));
		// On the deal lists a plain tap on the row opens the detail, with no action menu as on my
		// classifieds.
		rows(onSale).get(0).findViewById(R.id.linearLayout_sonucitem).performClick();
		Intent detail = AppDriver.nextStarted();
		assertEquals(Ilandetay.class.getName(), detail.getComponent().getClassName());
		// 10000013 is the laptop still on sale, also first in the published list above.
		assertEquals("10000013", detail.getStringExtra("textView_Id"));
	}

	// ---- favorites ----

	@Test
	public void favoritesListClassifiedsSellersAndSearchesThatRerun() {
		Favorilerim favs = login(R.id.btn_Favorilerim, Favorilerim.class, "ahmet", "ahmet123");
		favs.findViewById(R.id.Btn_favoriilanlarim).performClick();
		FavorilerimListesi ads = loaded(AppDriver.next(FavorilerimListesi.class));
		assertEquals(Arrays.asList("Moda'da deniz manzaralı 3+1 satılık daire", "BMW 320d otomatik, bakımlı",
				"3 aylık tekir yavru kedi sahiplendirme"), column(ads, R.id.textView_title));
		// The third favorite has no price and shows this word in the price slot instead.
		assertEquals("Sahiplendirme", text(rows(ads).get(2), R.id.textView_price_currency));

		back(ads);
		AppDriver.next(Favorilerim.class).findViewById(R.id.Btn_favorisaticilarim).performClick();
		FavorilerimListesi sellers = loaded(AppDriver.next(FavorilerimListesi.class));
		assertEquals(Arrays.asList("ayse"), column(sellers, R.id.textView_name));
		// Seller rows open through their layout_row; the seller travels to the contact screen as a
		// serialized UserInformation.
		rows(sellers).get(0).findViewById(R.id.layout_row).performClick();
		Intent contact = AppDriver.nextStarted();
		assertEquals(IletisimBilgileri.class.getName(), contact.getComponent().getClassName());
		assertEquals("1002", ((UserInformation) contact.getSerializableExtra("seller")).getId());

		// The contact screen is built from its intent so its own favorites tab can be tapped; with
		// a session already, the tab opens Favorilerim directly.
		AppDriver.launch(contact).findViewById(R.id.btn_Favorilerim).performClick();
		AppDriver.next(Favorilerim.class).findViewById(R.id.btn_favoriaramalarim).performClick();
		FavorilerimListesi searches = loaded(AppDriver.next(FavorilerimListesi.class));
		assertEquals(Arrays.asList("İstanbul'da satılık daireler", "Dizel otomobiller"), column(searches, R.id.textView_subject));
		// Saved-search rows react to a click on the whole row view, unlike sellers and messages.
		rows(searches).get(0).performClick();
		AramaSonuclari results = AppDriver.next(AramaSonuclari.class);
		assertEquals("301", results.getIntent().getStringExtra("FavoriteSearchId"));
		// the saved search reruns with its category (3601, flats for sale): the active ones of the data
		AppDriver.waitUntil("results", () -> ((ListView) results.findViewById(R.id.listview)).getAdapter().getCount() == 3);
		assertEquals(Arrays.asList("Moda'da deniz manzaralı 3+1 satılık daire", "Berlin Mitte'de satılık 2+1 daire",
				"Bahçelievler'de satılık 4+1 daire"), column(results, R.id.textView_title));
	}

	// ---- messages ----

	@Test
	public void messagesListInboxAndSentWithSenderDateAndMarks() {
		// The inbox loads as soon as Mesajlar opens, so the screen from login is waited on at
		// once.
		Mesajlar box = loaded(login(R.id.btn_Mesajlar, Mesajlar.class, "ahmet", "ahmet123"));
		assertEquals(Arrays.asList("Audi A3 hakkında", "Levent'teki daire", "Üyelik bilgileriniz güncellendi", "Tekrar merhaba"),
				column(box, R.id.textView_subject));
		// The message from the site itself shows a resource label instead of a username.
		assertEquals(Arrays.asList("ayse", "mehmet", box.getString(R.string.MessageFromSahibinden), "ayse"),
				column(box, R.id.textView_from));
		// The date is shown with a Turkish month name; only the first row is checked.
		assertEquals("12 Haziran 2012", text(rows(box).get(0), R.id.textView_date));
		// New and important marks are independent: row 0 is only new, row 1 only important, row 2
		// both and row 3 neither.
		assertEquals(Arrays.asList(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE), visibility(box, R.id.imageView_new));
		assertEquals(Arrays.asList(View.GONE, View.VISIBLE, View.VISIBLE, View.GONE), visibility(box, R.id.ImageView_important));

		// Switching to the sent folder reloads the same screen in place, so loaded waits on box
		// again.
		box.findViewById(R.id.ImageView_gonderilenler).performClick();
		loaded(box);
		assertEquals(Arrays.asList("Moda'daki daire", "Nakliye fiyatı"), column(box, R.id.textView_subject));
		// In the sent folder this column shows the addressee.
		assertEquals(Arrays.asList("ayse", "mehmet"), column(box, R.id.textView_from));
		// No sent message shows the new mark.
		assertEquals(Arrays.asList(View.GONE, View.GONE), visibility(box, R.id.imageView_new));

		rows(box).get(1).findViewById(R.id.layout_row).performClick();
		MesajDetay detail = AppDriver.next(MesajDetay.class);
		assertEquals("Nakliye fiyatı", text(detail, R.id.textView_subject));
		// The body is compared trimmed, so whitespace around it in the view does not count.
		assertEquals("Kadıköy'den Levent'e 2+1 ev taşıma ne kadar olur?", text(detail, R.id.editText_mesaj).trim());
	}

	// ---- message detail ----

	@Test
	public void messageDetailShowsTheBodyDeletesAndOpensProfileAndClassified() {
		Mesajlar box = loaded(login(R.id.btn_Mesajlar, Mesajlar.class, "ahmet", "ahmet123"));
		rows(box).get(0).findViewById(R.id.layout_row).performClick();
		MesajDetay detail = AppDriver.next(MesajDetay.class);
		assertEquals("Merhaba, araç hâlâ satılık mı? Takas düşünür müsünüz?", text(detail, R.id.editText_mesaj).trim());
		assertEquals("ayse", text(detail, R.id.textView_from));
		// The new mark still shows on the detail screen of the message just opened.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.imageView_new).getVisibility());

		// "Sil" is matched as a literal label, not a resource string.
		choose(detail, detail.findViewById(R.id.Btn_islemler), "Sil");
		confirm(detail.getString(R.string.MesajSilindi));
		// After the deletion the app returns to the inbox, which now starts with mehmet's message.
		Mesajlar after = loaded(AppDriver.next(Mesajlar.class));
		assertEquals(Arrays.asList("Levent'teki daire", "Üyelik bilgileriniz güncellendi", "Tekrar merhaba"),
				column(after, R.id.textView_subject));

		rows(after).get(0).findViewById(R.id.layout_row).performClick();
		// The intent is kept so the same message can be opened more than once, since each menu
		// choice leaves the screen.
		Intent opened = AppDriver.nextStarted();
		MesajDetay fromMehmet = AppDriver.launch(opened);
		choose(fromMehmet, fromMehmet.findViewById(R.id.Btn_islemler), fromMehmet.getString(R.string.KullaniciProfilineGit));
		Intent profile = AppDriver.nextStarted();
		assertEquals(IletisimBilgileri.class.getName(), profile.getComponent().getClassName());
		assertEquals("mehmet", ((UserInformation) profile.getSerializableExtra("seller")).getUsername());

		MesajDetay again = AppDriver.launch(opened);
		choose(again, again.findViewById(R.id.Btn_islemler), again.getString(R.string.IlgiliIlanaGit));
		Intent classified = AppDriver.nextStarted();
		assertEquals(Ilandetay.class.getName(), classified.getComponent().getClassName());
		// The related classified, 10000009, is the one the message refers to.
		assertEquals("10000009", classified.getStringExtra("textView_Id"));
	}

	// ---- send message ----

	@Test
	public void aSentReplyIsConfirmedAndReachesTheOtherUsersInboxAsNew() {
		Mesajlar box = loaded(login(R.id.btn_Mesajlar, Mesajlar.class, "ahmet", "ahmet123"));
		rows(box).get(1).findViewById(R.id.layout_row).performClick();
		MesajDetay detail = AppDriver.next(MesajDetay.class);
		// Replying goes through the menu's "Cevap Yaz" item, which opens the send form.
		choose(detail, detail.findViewById(R.id.Btn_islemler), "Cevap Yaz");
		MesajGonder send = AppDriver.next(MesajGonder.class);
		assertEquals("mehmet", text(send, R.id.textView_kime));
		// The form shows the original subject in TextView_ilanbasligiNo.
		assertEquals("Levent'teki daire", text(send, R.id.TextView_ilanbasligiNo));
		((TextView) send.findViewById(R.id.editText_mesaj)).setText("Cumartesi 11:00 uygun.");
		send.findViewById(R.id.Btn_mesajgonder).performClick();
		// After this confirmation the app returns to the message detail, which the next line picks
		// up.
		confirm(send.getString(R.string.MesajGonderOk));

		// Goes home through the categories tab; the login button there logs the user out.
		AppDriver.next(MesajDetay.class).findViewById(R.id.btn_Kategoriler).performClick();
		Anasayfa home = AppDriver.next(Anasayfa.class);
		home.findViewById(R.id.btn_uyegirisi).performClick();
		// Logout finishes in the background, so the test waits on the session flag before tapping
		// messages.
		AppDriver.waitUntil("logout", () -> !home.bs.isUserLogedin());
		home.findViewById(R.id.btn_Mesajlar).performClick();
		KullaniciGiris login = AppDriver.next(KullaniciGiris.class);
		((TextView) login.findViewById(R.id.editTextKullaniciAdi)).setText("mehmet");
		((TextView) login.findViewById(R.id.editTextSifre)).setText("mehmet789");
		login.findViewById(R.id.btn_Giris).performClick();
		Mesajlar mehmets = loaded(AppDriver.next(Mesajlar.class));
		View first = rows(mehmets).get(0);
		// The reply kept its subject unchanged and, as the newest message, comes first.
		assertEquals("Levent'teki daire", text(first, R.id.textView_subject));
		assertEquals("ahmet", text(first, R.id.textView_from));
		assertEquals(View.VISIBLE, first.findViewById(R.id.imageView_new).getVisibility());
	}

	// ---- rules ----

	@Test
	public void statusTextIlanlarimListesiPicksForEachStatus() throws Exception {
		Banaozel area = login(R.id.btn_BanaOzel, Banaozel.class, "ahmet", "ahmet123");
		area.findViewById(R.id.btn_yayindakiilanlar).performClick();
		IlanlarimListesi list = loaded(AppDriver.next(IlanlarimListesi.class));
		// Each pair is a status as the server sends it and the text resource it should show.
		// Classified, cargo and transaction statuses share one column. "PASSIVE" checks that case
		// does not matter, and an unknown word or null must leave the text empty.
		Object[][] cases = { { "active", R.string.classifiedStatus_active }, { "PASSIVE", R.string.classifiedStatus_passive },
				{ "sold", R.string.classifiedStatus_sold }, { "soldInternally", R.string.classifiedStatus_soldInternally },
				{ "soldExternally", R.string.classifiedStatus_soldExternally },
				{ "saleCancelled", R.string.classifiedStatus_saleCancelled }, { "expired", R.string.classifiedStatus_expired },
				{ "rejected", R.string.classifiedStatus_rejected }, { "waitingApproval", R.string.classifiedStatus_waitingApproval },
				{ "buyerPays", R.string.cargoStatus_buyerPays }, { "sellerPays", R.string.cargoStatus_sellerPays },
				{ "freeOfCharge", R.string.cargoStatus_freeOfCharge }, { "waitingPayment", R.string.transactionStatus_waitingPayment },
				{ "approvedAndWaitingPaymentToBuyer", R.string.transactionStatus_approvedAndWaitingPaymentToBuyer },
				{ "approvedAndWaitingPaymentToSeller", R.string.transactionStatus_approvedAndWaitingPaymentToSeller },
				{ "cancelled", R.string.transactionStatus_cancelled },
				{ "waitingCourierInformationFromSeller", R.string.transactionStatus_waitingCourierInformationFromSeller },
				{ "waitingCourierInformationApprovalFromBuyer", R.string.transactionStatus_waitingCourierInformationApprovalFromBuyer },
				{ "paidToSeller", R.string.transactionStatus_paidToSeller }, { "pausedByBuyer", R.string.transactionStatus_pausedByBuyer },
				{ "problem", R.string.transactionStatus_problem }, { "refundToBuyer", R.string.transactionStatus_refundToBuyer },
				{ "waitingEFTApproval", R.string.transactionStatus_waitingEFTApproval }, { "someday", null }, { null, null } };
		// The list field is private, so reflection swaps in a one-row list for each case instead
		// of loading from the server.
		Field contents = IlanlarimListesi.class.getDeclaredField("contents");
		contents.setAccessible(true);
		ListView view = list.findViewById(R.id.listview);
		for (Object[] c : cases) {
			// Classified is an inner class, so it needs a Classifieds instance to be built.
			Classifieds.Classified ad = new Classifieds().new Classified();
			ad.setId("1");
			ad.setStatus((String) c[0]);
			contents.set(list, Collections.singletonList(ad));
			// getView with a null convert view builds a fresh row from the swapped list, without a
			// new layout pass of the ListView.
			String shown = text(view.getAdapter().getView(0, null, view), R.id.TextView_durum);
			// String.valueOf turns a null status into "null" for the failure message; a null
			// resource expects empty text with no "Durum : " prefix.
			assertEquals(String.valueOf(c[0]), c[1] == null ? "" : "Durum : " + list.getString((Integer) c[1]), shown);
		}
	}

	@Test
	public void aScrollNearTheEndAsksForTheLoadedRowsPlusOnePage() {
		// Mehmet's inbox is open before the new messages exist, so the later inbox tap loads them
		// fresh.
		Mesajlar box = loaded(login(R.id.btn_Mesajlar, Mesajlar.class, "mehmet", "mehmet789"));
		// A second service instance with no session logs ayse in, then is rebuilt with her
		// session, so she sends while mehmet's screen keeps his.
		Services asAyse = new Services(box, null);
		LoginParams credentials = new LoginParams();
		credentials.setUsername("ayse");
		credentials.setPassword("ayse456");
		SessionData ayse = new SessionData();
		ayse.setUserInfo(asAyse.login(credentials));
		asAyse = new Services(box, ayse);
		// 41 messages to mehmet plus the one already in his inbox make 42, which takes three
		// loads: 20, then 40, then 42.
		for (int i = 1; i <= 41; i++) {
			SendMessageParams m = new SendMessageParams();
			m.setToUser("1003");
			m.setSubject("Soru " + i);
			m.setMessage("Merhaba " + i);
			assertTrue(asAyse.sendMessage(m) != null);
		}
		box.findViewById(R.id.imageView_gelenler).performClick();
		ListView list = loaded(box).findViewById(R.id.listview);
		assertEquals(20, list.getAdapter().getCount());
		// The adapter is itself the scroll listener, so the test calls it directly with chosen
		// positions.
		AbsListView.OnScrollListener scroll = (AbsListView.OnScrollListener) list.getAdapter();

		scroll.onScroll(list, 11, 5, 20); // 16 < 20 - 3: not near the end
		assertEquals(View.GONE, box.findViewById(R.id.progressBar1).getVisibility());
		scroll.onScroll(list, 12, 5, 20); // near the end: asks for 20 + 20 rows from the start
		// 12 + 5 = 17 reaches 20 - 3, and the progress bar shows that the load started.
		assertEquals(View.VISIBLE, box.findViewById(R.id.progressBar1).getVisibility());
		assertEquals(40, loaded(box).<ListView>findViewById(R.id.listview).getAdapter().getCount());
		// Newest first: the last message sent heads the list.
		assertEquals("Soru 41", text(rows(box).get(0), R.id.textView_subject));
		// 35 + 5 = 40 reaches 40 - 3, so the third load asks for 60 rows and gets the 42 there
		// are.
		scroll.onScroll(list, 35, 5, 40);
		assertEquals(42, loaded(box).<ListView>findViewById(R.id.listview).getAdapter().getCount());
		scroll.onScroll(list, 37, 5, 42); // all rows are there: no more loads
		assertEquals(View.GONE, box.findViewById(R.id.progressBar1).getVisibility());
	}

	@Test
	public void myPublishedOnSaleAndFavoriteClassifiedsPageOnPastTwentyRows() throws Exception {
		// the data file with 20 more published classifieds of ahmet's on sale (copies of 10000013), all
		// his favorites too: 26 published, 21 on sale, 23 favorites
		JsonObject data = data();
		JsonArray ads = data.getAsJsonArray("classifieds");
		// Favorites are kept per user id; under 1001 they are ahmet's, so every copy also goes
		// into his favorites.
		JsonArray favorites = data.getAsJsonObject("favorites").getAsJsonObject("1001").getAsJsonArray("classifieds");
		for (int i = 0; i < 20; i++) {
			// deepCopy keeps all the source's other fields, so each copy is published and on sale
			// like it; only the id changes.
			JsonObject copy = ads.get(12).getAsJsonObject().deepCopy();
			// The copies get ids 20000000 to 20000019.
			copy.addProperty("id", String.valueOf(20000000 + i));
			ads.add(copy);
			favorites.add(String.valueOf(20000000 + i));
		}
		// The server takes the edited data before any login, so every list below sees the copies.
		restartWith(data);

		Banaozel area = login(R.id.btn_BanaOzel, Banaozel.class, "ahmet", "ahmet123");
		area.findViewById(R.id.btn_yayindakiilanlar).performClick();
		IlanlarimListesi published = loaded(AppDriver.next(IlanlarimListesi.class));
		// 6 + 20 = 26 published.
		scrollForMore(published, 26);

		back(published);
		AppDriver.next(Banaozel.class).findViewById(R.id.Button_satistakiler).performClick();
		IslemlerimListesi onSale = loaded(AppDriver.next(IslemlerimListesi.class));
		// 1 + 20 = 21 on sale.
		scrollForMore(onSale, 21);

		onSale.findViewById(R.id.btn_Favorilerim).performClick();
		AppDriver.next(Favorilerim.class).findViewById(R.id.Btn_favoriilanlarim).performClick();
		// 3 + 20 = 23 favorites; the favorites tab is reached from the deals screen.
		scrollForMore(loaded(AppDriver.next(FavorilerimListesi.class)), 23);
	}

	/**
	 * Scrolls the list of 20 rows near its end and lets the load it starts end in the background:
	 * until its answer reaches the main thread the adapter must count what the list was told (a
	 * list laid out with another count throws). Then waits for all rows.
	 */
	private static void scrollForMore(Activity a, int all) {
		ListView list = a.findViewById(R.id.listview);
		assertEquals(20, list.getAdapter().getCount());
		// The paused executor holds each background task until runAll, so the test decides when
		// the load's work runs.
		PausedExecutorService background = new PausedExecutorService();
		// Replaces the executor of the app's AsyncTasks; the finally block puts the default back
		// and shuts the paused one so later tests run normally.
		ShadowPausedAsyncTask.overrideExecutor(background);
		try {
			((AbsListView.OnScrollListener) list.getAdapter()).onScroll(list, 12, 5, 20);
			// Runs the load's work; its result still waits on the main looper, which is the window
			// the next check probes.
			background.runAll();
			assertEquals("rows the list was not told of", list.getCount(), list.getAdapter().getCount());
		} finally {
			ShadowPausedAsyncTask.overrideExecutor(null);
			background.shutdown();
		}
		// The rows are waited for only after the overrides are lifted.
		AppDriver.waitUntil("the next rows", () -> list.getAdapter().getCount() == all);
	}

	@Test
	public void refusedLoadsAndDeletesInMyAreaShowTheErrorAndEndTheWait() {
		Mesajlar box = loaded(login(R.id.btn_Mesajlar, Mesajlar.class, "ahmet", "ahmet123"));
		rows(box).get(0).findViewById(R.id.layout_row).performClick();
		// Kept to read the message id from its serialized extra before the detail screen opens.
		Intent opened = AppDriver.nextStarted();
		// the user deletes the message on another device meanwhile
		assertTrue(box.service.deleteMessage("inbox", ((Messages.Message) opened.getSerializableExtra("message")).getId()));
		MesajDetay gone = AppDriver.launch(opened);
		// The deleted message comes back as error 2000, shown as its text followed by the code in
		// brackets.
		assertEquals(gone.getString(R.string.ErrorCode2000) + "(2000)", SessionJobsTest.popupText());
		// The body stays empty when the load fails.
		assertEquals("", text(gone, R.id.editText_mesaj));
		// Each error dialog is dismissed so the next popupText reads the new one.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		choose(gone, gone.findViewById(R.id.Btn_islemler), "Sil");
		assertEquals(gone.getString(R.string.ErrorCode2000) + "(2000)", SessionJobsTest.popupText());
		// The wait dialog must be closed after the failed delete.
		assertFalse(gone.bs.util.getMyProgressDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		gone.findViewById(R.id.btn_Favorilerim).performClick();
		Favorilerim favs = AppDriver.next(Favorilerim.class);
		// The session is ended through the screen's own service, then the sellers list is still
		// opened, and its load is refused with 1001.
		favs.service.logout(); // the session ends on the server
		favs.findViewById(R.id.Btn_favorisaticilarim).performClick();
		FavorilerimListesi sellers = AppDriver.next(FavorilerimListesi.class);
		assertEquals(sellers.getString(R.string.ErrorCode1001) + "(1001)", SessionJobsTest.popupText());
		// The empty panel appears after the error, so it is polled.
		AppDriver.waitUntil("the no-record panel", () -> sellers.findViewById(R.id.linearLayout_norecord).getVisibility() == View.VISIBLE);
	}

	@Test
	public void aReplyTakesTheFolderAndAddresseeFromAnInboxAndFromASentMessage() {
		Mesajlar box = loaded(login(R.id.btn_Mesajlar, Mesajlar.class, "ahmet", "ahmet123"));
		rows(box).get(0).findViewById(R.id.layout_row).performClick();
		Intent inbox = AppDriver.nextStarted();
		// The folder extra tells the detail screen which box the message belongs to.
		assertEquals("inbox", inbox.getStringExtra("folder"));
		MesajDetay fromInbox = AppDriver.launch(inbox);
		choose(fromInbox, fromInbox.findViewById(R.id.Btn_islemler), "Cevap Yaz");
		Intent reply = AppDriver.nextStarted();
		assertEquals(MesajGonder.class.getName(), reply.getComponent().getClassName());
		// From the inbox the reply goes to the sender, ayse (1002), with the message's subject and
		// classified.
		assertEquals(Arrays.asList("1002", "ayse", "Audi A3 hakkında", "10000001"), Arrays.asList(reply.getStringExtra("toUser"),
				reply.getStringExtra("toUserName"), reply.getStringExtra("MessageSubject"), reply.getStringExtra("ilanId")));

		// A fresh Mesajlar is built from the first intent, since the detail screens have moved on.
		Mesajlar again = loaded(AppDriver.launch(box.getIntent()));
		again.findViewById(R.id.ImageView_gonderilenler).performClick();
		rows(loaded(again)).get(1).findViewById(R.id.layout_row).performClick();
		Intent sent = AppDriver.nextStarted();
		assertEquals("sent", sent.getStringExtra("folder"));
		MesajDetay fromSent = AppDriver.launch(sent);
		choose(fromSent, fromSent.findViewById(R.id.Btn_islemler), "Cevap Yaz");
		reply = AppDriver.nextStarted();
		// From the sent folder the reply goes to the addressee instead, mehmet (1003).
		assertEquals(Arrays.asList("1003", "mehmet", "Nakliye fiyatı", "10000024"), Arrays.asList(reply.getStringExtra("toUser"),
				reply.getStringExtra("toUserName"), reply.getStringExtra("MessageSubject"), reply.getStringExtra("ilanId")));
	}

	// ---- helpers ----

	/** From the app's start: taps a tab that needs login, logs in, and builds the screen that asked. */
	private static <T extends Activity> T login(int tab, Class<T> target, String user, String password) {
		// Each call starts the app anew on the home screen, so tests do not depend on one
		// another's screens.
		Anasayfa home = AppDriver.startApp(Anasayfa.class);
		home.findViewById(tab).performClick();
		KullaniciGiris login = AppDriver.next(KullaniciGiris.class);
		((TextView) login.findViewById(R.id.editTextKullaniciAdi)).setText(user);
		((TextView) login.findViewById(R.id.editTextSifre)).setText(password);
		login.findViewById(R.id.btn_Giris).performClick();
		// After login the app opens the screen of the tapped tab, not home.
		return AppDriver.next(target);
	}

	/** Waits until the screen's list load has ended. */
	private static <T extends Activity> T loaded(T a) {
		// The loading panel and the progress bar must both be gone, since the progress bar also
		// shows while later pages load.
		AppDriver.waitUntil("the list of " + a.getClass().getSimpleName(),
				() -> a.findViewById(R.id.linearLayout_loading).getVisibility() == View.GONE
						&& a.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
		return a;
	}

	private static List<View> rows(Activity a) {
		ListView list = a.findViewById(R.id.listview);
		List<View> rows = new ArrayList<>();
		// Rows come from the adapter, not the ListView's children, so every row is built even
		// where the list would not lay it out. A null convert view gives a new view each time, and
		// clicks on it run the listeners that getView set.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(list.getAdapter().getView(i, null, list));
		return rows;
	}

	/**
	 * One text per row, in adapter order.
	 */
	private static List<String> column(Activity a, int id) {
		List<String> out = new ArrayList<>();
		for (View row : rows(a))
			out.add(text(row, id));
		return out;
	}

	/**
	 * One visibility constant per row, in adapter order.
	 */
	private static List<Integer> visibility(Activity a, int id) {
		List<Integer> out = new ArrayList<>();
		for (View row : rows(a))
			out.add(row.findViewById(id).getVisibility());
		return out;
	}

	private static String text(Object in, int id) {
		// Takes either a screen or a row, so a lookup in a row stays inside it; a view that is not
		// a TextView throws ClassCastException.
		View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	/** Taps a view that opens a choice dialog and picks the item with that label. */
	private static void choose(Activity a, View opener, String label) {
		opener.performClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's item labels are compared as strings; indexOf gives -1 when the label is
		// absent, which the next assertion catches.
		int index = Arrays.asList(shadowOf(menu).getItems()).stream().map(CharSequence::toString).toList().indexOf(label);
		assertTrue(label + " offered", index >= 0);
		shadowOf(menu).clickOnItem(index);
	}

	/** Waits for the confirmation with that text and presses its button. */
	private static void confirm(String message) {
		// Polls because the confirmation may follow a background call; the latest dialog must be
		// showing and carry exactly this message.
		AppDriver.waitUntil("confirmation " + message, () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
		});
		// The confirmation is closed with its neutral button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
	}

	private static void back(Activity a) {
		// Sends the back key to the screen's onKeyDown, so its own back handling runs.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
}
