/*
 * Shows a search's classified ads as a list, loading them off the UI thread through
 * ListLoaderTask, which calls getData, getSearchParams and then service.getClassifieds. The search
 * lives in the intent extras under "params", or is built once from a FavoriteSearchId. The sort
 * menu rewrites those extras and reloads, and "narrow search" passes them to Daralt. Each load
 * fetches from offset 0 and replaces contents and totalResults, which the adapter reads for its
 * rows and its scroll paging. onStart resets the list and starts a full-screen load, and onStop
 * cancels the running task and stops the image loader.
 */
package com.ixbelio.android.sahibinden.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixbelio.android.sahibinden.ApplicationUtilities;
import com.ixbelio.android.sahibinden.Base;
import com.ixbelio.android.sahibinden.Classes.CategoryBreadcrumb;
import com.ixbelio.android.sahibinden.Classes.ClassifiedSummary;
import com.ixbelio.android.sahibinden.Classes.MyHandler;
import com.ixbelio.android.sahibinden.Classes.PagingParams;
import com.ixbelio.android.sahibinden.Classes.RadioSelection;
import com.ixbelio.android.sahibinden.Classes.SearchClassifiedResult;
import com.ixbelio.android.sahibinden.Classes.SearchDetailAndJson;
import com.ixbelio.android.sahibinden.Classes.SearchParameters;
import com.ixbelio.android.sahibinden.Enum.Screens;
import com.ixbelio.android.sahibinden.Helpers.ConvertToSearch;
import com.ixbelio.android.sahibinden.Helpers.ImageLoader;
import com.ixbelio.android.sahibinden.Helpers.SectionListAdapter;
import com.ixbelio.android.sahibinden.MyActivity;
import com.ixbelio.android.sahibinden.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AramaSonuclari extends MyActivity {
	/**
	 * Row count of the first load and the step each scroll load grows by, since every load
	 * refetches from offset 0.
	 */
	private final int PAGE_SIZE = 20;
	/**
	 * How many rows from the end of the list the last visible row may be before onScroll asks for
	 * more.
	 */
	private final int NEXT_PAGE_THRESHOLD = 3;

	private boolean scrollReachedEnd = false;
	/**
	 * The most recent load; onScroll checks its status so at most one scroll load starts at a
	 * time, and onStop cancels it.
	 */
	private ListLoaderTask listTask = null;

	private ListAdapter adapter;
	/**
	 * Replaced as a whole by each finished load rather than appended to; totalResults is the
	 * server's total count and caps scroll loading.
	 */
	private List<ClassifiedSummary> contents;
	private int totalResults = 0;

	String[] itemsOnLogOut, itemsOnLogIn, itemsShort;
	Activity act = this;

	/**
	 * Per-row scratch flag, set by setIsEvcilHayvanlar right before that row's price is formatted
	 * in getView.
	 */
	boolean isCurrencyEvcilHayvan = false;
	ListView listView;

	/**
	 * Runs on the UI thread: it dismisses the progress dialog shown by favorilerimeEkle, and what
	 * == 1 means the save succeeded while any other value means it failed.
	 */
	MyHandler handlerFavorilerimeEkle = new MyHandler(this) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			bs.util.getMyProgressDialog().dismiss();
			if (msg.what == 1) {
				showFavorilerimeEkleResult(true);
			} else {
				showFavorilerimeEkleResult(false);
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.arama_sonuclari);

		// bs has to exist before the image loader is attached to bs.util and before the menus
		// check the logged-in user.
		bs = new Base(this, Screens.AnaSayfa);

		adapter = new ListAdapter();

		listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(adapter);
		// The scroll listener is not attached here but in onPostExecute, once a load has returned
		// rows.
		listView.setOnItemClickListener(adapter);

		bs.util.imageLoader = new ImageLoader(this);

		setMenus();
		setButtons();

	}

	private void setButtons() {
		Button Btn_islemler = (Button) findViewById(R.id.Btn_islemler);
		Btn_islemler.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showMenu();
			}
		});

	}

	/**
	 * The "Favorilerime Kaydet" literal must stay equal to the one showMenu compares against,
	 * because its click handler matches entries by label, not by position.
	 */
	private void setMenus() {
		itemsOnLogIn = new String[] {
				getResources()
						.getString(R.string.SonuclariSirala),
				getResources().getString(R.string.AramayiDaralt),
				"Favorilerime Kaydet", "Kapat" };

		itemsOnLogOut = new String[] {
				getResources().getString(R.string.SonuclariSirala),
				getResources().getString(R.string.AramayiDaralt), "Kapat" };

		// showSiralaMenu compares these labels by text, so renaming one needs the same change
		// there.
		itemsShort = new String[] { "Fiyat Azalan", "Fiyat Artan",
				"Tarih Azalan", "Tarih Artan", "Kapat" };
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_aramasonuclari, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean rt = true;
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {

		case R.id.sonuclariSirala:
			showSiralaMenu();
			break;
		case R.id.aramayi_daralt:
			AramayiDaralt();
			break;
		case R.id.favorilerime_ekle:
			favorilerimeKaydet();
			break;

		// Menu items not handled here get the superclass's result.
		default:
			rt = super.onOptionsItemSelected(item);
		}
		return rt;

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		MenuItem favorilerime_ekle = menu
				.findItem(R.id.favorilerime_ekle);

		// Saving a search is offered only to a logged-in user.
		if (bs.getKullanici() == null) {
			favorilerime_ekle.setVisible(false);
		} else {
			favorilerime_ekle.setVisible(true);
		}

		return true;
	}

	/**
	 * Parameters are rebuilt from the intent extras on every call, so changes written back to the
	 * extras take effect on the next load. A FavoriteSearchId extra costs a service call, made by
	 * the first load off the UI thread; the converted search is then kept as "params", so the
	 * menus read it without a call and a new sorting wins. Only the "params" branch stores the
	 * result in the application object.
	 */
	private SearchParameters getSearchParams() {

		Bundle bdl = getIntent().getExtras();
		SearchParameters params = null;

		if (bdl.get("params") == null && bdl.get("FavoriteSearchId") != null) {
			String FavoriteSearchId = bdl.getString("FavoriteSearchId");
			SearchDetailAndJson searchDetail = service
					.getFavoriteSearchDetail(FavoriteSearchId);

			ConvertToSearch c = new ConvertToSearch(searchDetail);
			params = c.getSearchParams();
			bdl.putSerializable("params", params);
			getIntent().replaceExtras(bdl);
		} else {
			params = (SearchParameters) bdl.get("params");
			ApplicationUtilities app = (ApplicationUtilities) getApplication();
			app.setSearchParams(params);
		}

		return params;
	}

	/**
	 * Always fetches from offset 0, so PageSize is the total row count wanted. Runs off the UI
	 * thread and only returns the result: ListLoaderTask.onPostExecute puts it into contents and
	 * totalResults, which keep their previous values on a null result.
	 */
	private SearchClassifiedResult getData(int PageSize) {

		PagingParams p = new PagingParams();
		p.setPagingOffset(0);
		p.setPagingSize(PageSize);

		SearchParameters params = getSearchParams();
		params.setP(p);

		SearchClassifiedResult result = service.getClassifieds(params);

		return result;
	}

	/**
	 * Sets the flag for this row: true when any breadcrumb entry has id 4272; the flag is passed
	 * to FormatCurrency when the price text is built.
	 */
	private void setIsEvcilHayvanlar(List<CategoryBreadcrumb> cats) {
		// Reset first so a flag set for the previous row does not carry over to this one.
		isCurrencyEvcilHayvan = false;
		for (CategoryBreadcrumb ci : cats) {
			if (ci.getId() == 4272) {
				isCurrencyEvcilHayvan = true;
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// A fresh empty list makes the adapter report zero rows until the first load finishes.
		contents = new ArrayList<ClassifiedSummary>();

		// No size argument, so doInBackground uses PAGE_SIZE, and the full-screen loading view is
		// used rather than the dialog or the small bar.
		listTask = new ListLoaderTask(false, true);
		listTask.execute();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (listTask != null) {
			// Cancelling means AsyncTask does not run onPostExecute for this task, so its result
			// never reaches the views.
			listTask.cancel(true);
		}
		if (bs.util.imageLoader != null)
			bs.util.imageLoader.stopThread();
	}

	private void favorilerimeEkle(final String title) {
		// The dialog is dismissed later by handlerFavorilerimeEkle once the save thread posts its
		// result.
		bs.util.getMyProgressDialog().show();
		service.b.setHand(handlerFavorilerimeEkle);
		Thread thread = new Thread(new Runnable() {
			public void run() {

				// Called on the worker thread, so if the search still has to be fetched by
				// FavoriteSearchId, that service call also stays off the UI thread.
				SearchParameters params = getSearchParams();
				if (service.addFavoriteSearch(params, title)) {
					handlerFavorilerimeEkle.sendEmptyMessage(1);
				} else {
					handlerFavorilerimeEkle.sendEmptyMessage(0);
				}
			}
		});
		thread.start();
	}

	private void showFavorilerimeEkleResult(boolean success) {

		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		// Starts with the failure message and switches only on success.
		int messageId = R.string.FavoriEkleBasarisiz;

		if (success)
			messageId = R.string.FavoriEkleBasarili;

		builder.setMessage(messageId);
		builder.setCancelable(false).setNeutralButton("Tamam",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

					}
				});
		AlertDialog alert = builder.show();

	}

	private void favorilerimeKaydet() {

		AlertDialog.Builder builder = new AlertDialog.Builder(bs.act);
		LayoutInflater inflater = (LayoutInflater) bs.act
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// custom_dialog holds the editText1 field whose text becomes the saved search's title.
		final View layout = inflater.inflate(R.layout.custom_dialog,
				(ViewGroup) findViewById(R.id.layout_root));

		builder.setView(layout);
		builder.setMessage(getResources().getString(R.string.FavoriAramaBaslik))
				.setCancelable(false)
				.setNegativeButton("Kapat",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

							}
						})
				.setPositiveButton("Tamam",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// The title is read when Tamam is pressed, so it is whatever the
								// user typed last.
								favorilerimeEkle(((TextView) layout
										.findViewById(R.id.editText1)).getText()
										.toString());
							}
						});
		AlertDialog alertDialog = builder.create();

		alertDialog.show();
	}

	private String[] getMenu() {

		if (bs.getKullanici() != null)
			return itemsOnLogIn;
		else
			return itemsOnLogOut;

	}

	private void AramayiDaralt() {
		Bundle bdl = new Bundle();
		SearchParameters params = getSearchParams();
		bdl.putSerializable("params", params);
		bs.startNewIntent(Daralt.class, bdl);
	}

	private void showMenu() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.Seciniz));
		builder.setItems(getMenu(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {

				// The favorite entry also rechecks the login, because only the logged-in list
				// contains it.
				if ("Favorilerime Kaydet".equals(getMenu()[item])
						&& bs.getKullanici() != null) {
					favorilerimeKaydet();
				} else if (getResources().getString(R.string.AramayiDaralt)
						.equals(getMenu()[item])) {
					AramayiDaralt();
				} else if (getResources()
						.getString(R.string.SonuclariSirala)
						.equals(getMenu()[item])) {
					showSiralaMenu();
				}
				// Closes the dialog after any choice, including "Kapat", which matches none of the
				// branches.
				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();

	}

	private void showSiralaMenu() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.Seciniz));
		builder.setItems(itemsShort, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				String searchValue = "", searchLabel = "";
				SearchParameters params = getSearchParams();

				// "Kapat" only closes the dialog; every other label leads to the sorting being
				// replaced and a reload.
				if (!"Kapat".equals(itemsShort[item])) {
					if ("Fiyat Artan".equals(itemsShort[item])) {
						searchValue = "price_asc";
						searchLabel = "Fiyat";
					} else if ("Fiyat Azalan".equals(itemsShort[item])) {
						searchValue = "price_desc";
						searchLabel = "Fiyat";
					} else if ("Tarih Azalan".equals(itemsShort[item])) {
						searchValue = "date_desc";
						searchLabel = "Tarih";
					} else if ("Tarih Artan".equals(itemsShort[item])) {
						searchValue = "date_asc";
						searchLabel = "Tarih";
					}

					// remove through the iterator so the list can be changed while walking it
					for (Iterator<RadioSelection> it = params.getRadio_List().iterator(); it.hasNext();) {
						RadioSelection r = it.next();
						if (r.getParameterName().equalsIgnoreCase("sorting")) {
							it.remove();
						}
					}
					RadioSelection rds = params
							.getRadioSelectionFromName("sorting");
					if (rds != null) {
						params.getRadio_List().remove(rds);
					}

					// Exactly one new sorting entry is added; for example "Fiyat Artan" gives the
					// value "price_asc" with the label "Fiyat".
					String parameterName = "sorting";
					RadioSelection newRs = new RadioSelection();
					newRs.setSelectedValue(searchValue);
					newRs.setParameterName(parameterName);
					newRs.setSelectedLabel(searchLabel);

					params.getRadio_List().add(newRs);

					// Writing the changed params back into the extras is what lets getSearchParams
					// return the new sorting in the reload below.
					Bundle bdl = getIntent().getExtras();
					bdl.remove("params");
					bdl.putSerializable("params", params);
					getIntent().replaceExtras(bdl);
					// The reload starts over with PAGE_SIZE rows from offset 0, and the old rows
					// stay in contents until its result arrives.
					listTask = new ListLoaderTask(false, true);
					listTask.execute();
				}
				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();

	}

	private class ListAdapter extends SectionListAdapter implements
			AbsListView.OnScrollListener {

		/**
		 * Index of the only section, so a row number indexes contents directly.
		 */
		private static final int CONTENTS = 0;

		@Override
		public int getSectionCount() {
			return 1;
		}

		@Override
		public int getRowCount(int section) {
			switch (section) {
			case CONTENTS:
				return (contents == null) ? 0 : contents.size();
			default:
				return 0;
			}
		}

		@Override
		public View getView(int section, int row, View convertView,
				ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused, so the flag icons
			// added below never pile up from an earlier row.
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout item = (LinearLayout) inflater.inflate(
					R.layout.listview_item_aramasonuclari, null);

			TextView textView_title = (TextView) item.findViewById(R.id.textView_title);
			TextView textView_price_currency = (TextView) item.findViewById(R.id.textView_price_currency);
			ImageView imageView_image = (ImageView) item.findViewById(R.id.imageView_image);

			ClassifiedSummary content = contents.get(row);

			setIsEvcilHayvanlar(content.getCategoryBreadcrumb());

			String title, price;

			LinearLayout LinearLayout_icons = (LinearLayout) item.findViewById(R.id.LinearLayout_icons);
			for (String s : content.getFlags()) {

				// Each flag is lowercased and prefixed to name a drawable, e.g. "ABC" looks for
				// classifiedlist_abc; getIdentifier returns 0 when there is none, so such flags
				// add no icon.
				int resID = act
						.getResources()
						.getIdentifier(
								"classifiedlist_" + s.toLowerCase(),
								"drawable", "com.ixbelio.android.sahibinden");

				if (resID != 0) {
					ImageView icon = new ImageView(act);
					final float scale = getResources().getDisplayMetrics().density;
					// 5 dp converted to pixels and rounded, e.g. density 2.0 gives 5 * 2.0 + 0.5 =
					// 10.5, which truncates to 10 px.
					int paddingLeft = (int) (5 * scale + 0.5f);
					icon.setPadding(paddingLeft, 0, 0, 0);

					icon.setImageResource(resID);

					LinearLayout_icons.addView(icon);
				}
			}

			title = content.getTitle();

			price = bs.FormatCurrency(content.getPrice(), content.getCurrency(),
					isCurrencyEvcilHayvan);

			textView_title.setText(title);
			textView_price_currency.setText(price);

			imageView_image.setTag(content.getImageUrl());
			bs.util.imageLoader.DisplayImage(content.getImageUrl(),
					AramaSonuclari.this, imageView_image);

			LinearLayout linearLayout_sonucitem = (LinearLayout) item
					.findViewById(R.id.linearLayout_sonucitem);

			Bundle bdl = new Bundle();
			bdl.putString("textView_Id", content.getId());

			// A tap on the row's inner layout opens Ilandetay with the ad's id under
			// "textView_Id".
			linearLayout_sonucitem.setOnClickListener(bs.getClickListener(
					Ilandetay.class, bdl));

			return item;
		}

		@Override
		public boolean isEnabled(int section, int row) {
			return true;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int section, int row, long id) {
			super.onItemClick(parent, view, section, row, id);
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent,
				View view, int section, int row, long id) {
			return false;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Triggers near the end, e.g. with 20 rows, row 12 first and 5 visible: 12 + 5 = 17 >=
			// 20 - 3. It does not trigger while a load is running.
			if (firstVisibleItem + visibleItemCount >= totalItemCount
					- NEXT_PAGE_THRESHOLD && !scrollReachedEnd
					&& (listTask == null || listTask.getStatus() != AsyncTask.Status.RUNNING)) {
				// Requests a larger first page rather than the next page, e.g. 20 of 55 loaded
				// asks for 40, then 60. The small progress bar is shown, not the full view.
				if (contents.size() < totalResults) {
					listTask = new ListLoaderTask(false, false);
					listTask.execute(contents.size() + PAGE_SIZE);
				}
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view,
				int scrollState) {
		}

	}

	private class ListLoaderTask extends AsyncTask<Integer, Void, SearchClassifiedResult> {

		/**
		 * showDialog uses the progress dialog and showLoading hides the list behind the loading
		 * panel; with both false, only progressBar1 is shown, as scroll loads do.
		 */
		boolean showDialog, showLoading;

		public ListLoaderTask(boolean showDialog, boolean showLoading) {

			this.showDialog = showDialog;
			this.showLoading = showLoading;
		}

		/**
		 * Dialog-only mode: the progress dialog is shown while the list stays visible.
		 */
		public ListLoaderTask() {
			this(true, false);
		}

		protected void onPreExecute() {
			if (showDialog)
				bs.util.getMyProgressDialog().show();
			if (showLoading) {
				listView.setVisibility(View.GONE);
				findViewById(R.id.rl_loading).setVisibility(View.VISIBLE);
				findViewById(R.id.linearLayout_loading).setVisibility(
						View.VISIBLE);
			}
			if (!showDialog && !showLoading)
				findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
		}

		protected SearchClassifiedResult doInBackground(Integer... params) {
			int pagesize = PAGE_SIZE;

			// One argument sets the row count; with none, PAGE_SIZE is used.
			if (params.length == 1) {
				pagesize = params[0];
			}

			return getData(pagesize);
		}

		protected void onPostExecute(SearchClassifiedResult result) {
			try {
				// The rows change here on the UI thread, together with the notification, so the
				// list never lays out rows its adapter has not announced.
				if (result != null) {
					totalResults = result.getPaging().getTotalResults();
					contents = result.getClassifieds();
				}

				adapter.notifyDataSetChanged();

				int elementCount = 0;
				if (contents != null) {
					elementCount += contents.size();
				}

				// Scroll loading is wired up only once there are rows, so an empty result never
				// starts onScroll requests.
				if (elementCount > 0) {
					listView.setOnScrollListener(adapter);
				}
				bs.doAll();
				TextView TextView_resultcount = (TextView) findViewById(R.id.TextView_resultcount);
				// Shows the server's total, not the number of rows loaded so far.
				TextView_resultcount.setText(String.valueOf(totalResults) + " "
						+ getResources().getString(R.string.Sonuc));

				if (showDialog)
					bs.util.getMyProgressDialog().dismiss();
				if (showLoading) {
					listView.setVisibility(View.VISIBLE);
					findViewById(R.id.linearLayout_loading).setVisibility(
							View.GONE);

				}
				if (!showDialog && !showLoading)
					findViewById(R.id.progressBar1).setVisibility(View.GONE);

				// With no results the no-record panel is shown and rl_loading is hidden again.
				if (totalResults <= 0) {
					findViewById(R.id.linearLayout_norecord).setVisibility(
							View.VISIBLE);
					findViewById(R.id.rl_loading).setVisibility(View.GONE);
					findViewById(R.id.linearLayout_loading).setVisibility(
							View.VISIBLE);
				}

			} catch (Exception e) {
			}

		}
	}
}
