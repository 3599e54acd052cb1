/*
 * Lists the classifieds returned by service.getMyClassifieds for the intent's type flag, and lets
 * each one be opened or switched between active and passive. Each time the activity starts,
 * ListLoaderTask fetches the first page in the background and then swaps the result into contents,
 * which ListAdapter renders. When the user scrolls near the end, the adapter starts a new task for
 * a larger page. Tapping a row opens showMenu. A publish or unpublish action runs on its own
 * thread and reports success through handler with code 1 or 2. The handler then shows alert_ok,
 * whose only button leaves the screen.
 */
package com.ixbelio.android.sahibinden.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixbelio.android.sahibinden.Base;
import com.ixbelio.android.sahibinden.Classes.Classifieds;
import com.ixbelio.android.sahibinden.Classes.MyHandler;
import com.ixbelio.android.sahibinden.Classes.PagingParams;
import com.ixbelio.android.sahibinden.Enum.Screens;
import com.ixbelio.android.sahibinden.Helpers.ImageLoader;
import com.ixbelio.android.sahibinden.Helpers.SectionListAdapter;
import com.ixbelio.android.sahibinden.MyActivity;
import com.ixbelio.android.sahibinden.R;

import java.util.ArrayList;
import java.util.List;

public class IlanlarimListesi extends MyActivity {
	private ListAdapter adapter;
	ListView listView;
	Context c;
	AlertDialog alert_ok;
	private boolean scrollReachedEnd = false;
	private final int PAGE_SIZE = 20;
	private final int NEXT_PAGE_THRESHOLD = 3; // 3 item kalınca load
	/**
	 * The most recent loader. onScroll checks it so that only one load runs at a time, and onStop
	 * cancels it.
	 */
	private ListLoaderTask listTask = null;
	/**
	 * Total reported by the server. onScroll stops asking for more once contents reaches it, and a
	 * value of 0 or less after a load shows the no-record layout.
	 */
	private int totalResults = 0;
	/**
	 * Rows shown by the adapter. Only onStart (with an empty list) and onPostExecute assign it.
	 */
	private List<Classifieds.Classified> contents;
	// getData fills this on the background thread; onPostExecute hands it to contents, which the
	// adapter reads, together with its notification.
	private List<Classifieds.Classified> loadedContents;
	/**
	 * Read from the intent extra "type". A value of 1 passes true to getMyClassifieds and picks
	 * the first title and the unpublish menu item. A value of 0 picks the other title, and any
	 * other value leaves the layout's title text in place.
	 */
	int type = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ilanlarimlistesi);
		c = this;
		type = getIntent().getExtras().getInt("type");
		bs = new Base(this, Screens.AnaSayfa);
		adapter = new ListAdapter();
		listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);
		listView.setOnItemLongClickListener(adapter);
		// Created here and stopped in onStop. getView passes every row image through it.
		bs.util.imageLoader= new ImageLoader(this);
		TextView textView_title = (TextView) findViewById(R.id.TextView_title);
		if (type == 1) {
			textView_title.setText(this.getResources().getString(
					R.string.YayindakiIlanlarim));
		} else if (type == 0) {
			textView_title.setText(this.getResources().getString(
					R.string.YayindakiOlmIlanlarim));
		}
		service.b.setHand(handler);
		// alert_ok must exist before the handler can pass a result to doOk.
		createAlerts();

	}

	/**
	 * A single-section adapter over contents. It also serves as the list's click listeners and,
	 * after the first non-empty load, as its scroll listener that asks for more rows.
	 */
	private class ListAdapter extends SectionListAdapter implements
			AbsListView.OnScrollListener {

		private static final int CONTENTS = 0;

		@Override
		public int getSectionCount() {
			return 1;
		}

		@Override
		public int getRowCount(int section) {
			// A null contents counts as zero rows, and any section other than CONTENTS also gives
			// zero.
			int i = 0;
			switch (section) {

			case CONTENTS:
				i = (contents == null ? 0 : contents.size());
				break;
			}
			return i;
		}

		@Override
		public View getView(int section, int row, View convertView,
				ViewGroup parent) {
			LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated from the item layout on every call and filled from contents at
			// the given row index.
			LinearLayout item = (LinearLayout) vi.inflate(
					R.layout.listview_item_ilanlarim, null);

			TextView textView_ilankodu = (TextView) item
					.findViewById(R.id.textView_ilankodu);
			TextView textView_bitistarihi = (TextView) item
					.findViewById(R.id.textView_bitistarihi);
			TextView TextView_favori = (TextView) item
					.findViewById(R.id.TextView_favori);
			TextView TextView_Sayac = (TextView) item
					.findViewById(R.id.TextView_Sayac);
			TextView TextView_durum = (TextView) item
					.findViewById(R.id.TextView_durum);
			TextView textView_title = (TextView) item
					.findViewById(R.id.textView_title);
			TextView textView_price_currency = (TextView) item
					.findViewById(R.id.textView_price_currency);
			ImageView imageView_image = (ImageView) item
					.findViewById(R.id.imageView_image);

			Classifieds.Classified content = contents.get(row);
			textView_title.setText(content.getTitle());
			// The currency formatting also gets a flag computed from the item's category
			// breadcrumb by Base.getIsEvcilHayvanlar.
			String price = bs.FormatCurrency(content.getPrice(),
					content.getCurrency(),
					Base.getIsEvcilHayvanlar(content
							.getCategoryBreadcrumb()));
			textView_price_currency.setText(price);

			textView_ilankodu.setText("#" + content.getId());
			textView_bitistarihi
					.setText(getResources().getString(R.string.BitisTarihi)
							+ " : "
							+ content.getExpiryDate());

			TextView_favori.setText("Favori : "
					+ String.valueOf(content.getFavoriteCount()));

			TextView_Sayac.setText(getResources().getString(R.string.Sayac)
					+ " : " + String.valueOf(content.getViewCount()));

			// Status strings are matched case-insensitively, top to bottom, and the first match
			// sets the text. String.valueOf turns a null status into "null", which matches no
			// branch, so the status view then keeps its layout text.
			if (String.valueOf(content.getStatus()).equalsIgnoreCase("active")) {
				TextView_durum.setText("Durum : " + getString(R.string.classifiedStatus_active));
			} else if (String.valueOf(content.getStatus()).equalsIgnoreCase(
					"passive")) {
				TextView_durum.setText("Durum : "
						+ getString(R.string.classifiedStatus_passive));
			} else if (String.valueOf(content.getStatus()).equalsIgnoreCase(
					"sold")) {
				TextView_durum.setText("Durum : " + getString(R.string.classifiedStatus_sold));
			} else if (String.valueOf(content.getStatus()).equalsIgnoreCase(
					"soldInternally")) {
				TextView_durum.setText("Durum : "
						+ getString(R.string.classifiedStatus_soldInternally));
			} else if (String.valueOf(content.getStatus()).equalsIgnoreCase(
					"soldExternally")) {
				TextView_durum.setText("Durum : "
						+ getString(R.string.classifiedStatus_soldExternally));
			} else if (String.valueOf(content.getStatus()).equalsIgnoreCase(
					"saleCancelled")) {
				TextView_durum.setText("Durum : "
						+ getString(R.string.classifiedStatus_saleCancelled));
			} else if (String.valueOf(content.getStatus()).equalsIgnoreCase(
					"expired")) {
				TextView_durum.setText("Durum : "
						+ getString(R.string.classifiedStatus_expired));
			}

			else if (String.valueOf(content.getStatus()).equalsIgnoreCase(
					"rejected")) {
				TextView_durum.setText("Durum : "
						+ getString(R.string.classifiedStatus_rejected));
			} else if (String.valueOf(content.getStatus()).equalsIgnoreCase(
					"waitingApproval")) {
				TextView_durum.setText("Durum : "
						+ getString(R.string.classifiedStatus_waitingApproval));
			} else if (String.valueOf(content.getStatus()).equalsIgnoreCase(
					"buyerPays")) {
				TextView_durum.setText("Durum : "
						+ getString(R.string.cargoStatus_buyerPays));
			} else if (String.valueOf(content.getStatus()).equalsIgnoreCase(
					"sellerPays")) {
				TextView_durum.setText("Durum : "
						+ getString(R.string.cargoStatus_sellerPays));
			} else if (String.valueOf(content.getStatus()).equalsIgnoreCase(
					"freeOfCharge")) {
				TextView_durum.setText("Durum : "
						+ getString(R.string.cargoStatus_freeOfCharge));
			} else if (String.valueOf(content.getStatus()).equalsIgnoreCase(
					"waitingPayment")) {
				TextView_durum.setText("Durum : "
						+ getString(R.string.transactionStatus_waitingPayment));
			} else if (String.valueOf(content.getStatus()).equalsIgnoreCase(
					"approvedAndWaitingPaymentToBuyer")) {
				TextView_durum
						.setText("Durum : "
								+ getString(R.string.transactionStatus_approvedAndWaitingPaymentToBuyer));
			} else if (String.valueOf(content.getStatus()).equalsIgnoreCase(
					"approvedAndWaitingPaymentToSeller")) {
				TextView_durum
						.setText("Durum : "
								+ getString(R.string.transactionStatus_approvedAndWaitingPaymentToSeller));
			} else if (String.valueOf(content.getStatus()).equalsIgnoreCase(
					"cancelled")) {
				TextView_durum.setText("Durum : "
						+ getString(R.string.transactionStatus_cancelled));
			} else if (String.valueOf(content.getStatus()).equalsIgnoreCase(
					"waitingCourierInformationFromSeller")) {
				TextView_durum
						.setText("Durum : "
								+ getString(R.string.transactionStatus_waitingCourierInformationFromSeller));
			} else if (String.valueOf(content.getStatus()).equalsIgnoreCase(
					"waitingCourierInformationApprovalFromBuyer")) {
				TextView_durum
						.setText("Durum : "
								+ getString(R.string.transactionStatus_waitingCourierInformationApprovalFromBuyer));
			} else if (String.valueOf(content.getStatus()).equalsIgnoreCase(
					"paidToSeller")) {
				TextView_durum.setText("Durum : "
						+ getString(R.string.transactionStatus_paidToSeller));
			} else if (String.valueOf(content.getStatus()).equalsIgnoreCase(
					"pausedByBuyer")) {
				TextView_durum.setText("Durum : "
						+ getString(R.string.transactionStatus_pausedByBuyer));
			} else if (String.valueOf(content.getStatus()).equalsIgnoreCase(
					"problem")) {
				TextView_durum.setText("Durum : "
						+ getString(R.string.transactionStatus_problem));
			} else if (String.valueOf(content.getStatus()).equalsIgnoreCase(
					"refundToBuyer")) {
				TextView_durum.setText("Durum : "
						+ getString(R.string.transactionStatus_refundToBuyer));
			} else if (String.valueOf(content.getStatus()).equalsIgnoreCase(
					"waitingApproval")) {
				TextView_durum
						.setText("Durum : "
								+ getString(R.string.transactionStatus_waitingApproval));
			} else if (String.valueOf(content.getStatus()).equalsIgnoreCase(
					"waitingEFTApproval")) {
				TextView_durum
						.setText("Durum : "
								+ getString(R.string.transactionStatus_waitingEFTApproval));
			}
			// The row image is tagged with the URL it is bound to before the loader is asked to
			// display that URL.
			imageView_image.setTag(content.getImageUrl());
			bs.util.imageLoader.DisplayImage(content.getImageUrl(),
					IlanlarimListesi.this, imageView_image);
			LinearLayout linearLayout_sonucitem = (LinearLayout) item
					.findViewById(R.id.linearLayout_sonucitem);
			// Each row captures its own bundle with the classified id under "textView_Id".
			// showMenu passes it to the detail screen and the update threads read it from there.
			final Bundle bdl = new Bundle();
			bdl.putString("textView_Id", content.getId());
			linearLayout_sonucitem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showMenu(bdl);
				}
			});
			return item;

		}

		@Override
		public boolean isEnabled(int section, int row) {
			return true;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int section,
				int row, long id) {
			super.onItemClick(parent, view, section, row, id);

		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int section, int row, long id) {
			return false;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Example: with 20 rows loaded and rows 12 to 17 visible, 12 + 6 = 18 ≥ 20 − 3 = 17.
			// So a load starts if no task is running and 20 is below totalResults.
			if (firstVisibleItem + visibleItemCount >= totalItemCount
					- NEXT_PAGE_THRESHOLD && !scrollReachedEnd
					&& (listTask == null || listTask.getStatus() != AsyncTask.Status.RUNNING)
					&& contents.size() < totalResults) {
				listTask = new ListLoaderTask(false, false);
				// The request is for one larger page from the start, not for the next page. With
				// 20 rows loaded it asks for 40, and the whole result replaces contents.
				listTask.execute(contents.size() + PAGE_SIZE);
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
	}

	private void getData(int PageSize) {
		// The offset is always 0 and the size grows with each call (20, then 40, 60, …), so each
		// result is a complete list from the start.
		PagingParams p = new PagingParams();
		p.setPagingOffset(0);
		p.setPagingSize(PageSize);
		Classifieds result = service.getMyClassifieds(type == 1,
				null, p);
		if (result != null) {
			loadedContents = result.getClassifieds();
			// Without paging info, the total falls back to the number of items returned. When the
			// result is null, the list becomes empty and totalResults keeps its previous value.
			totalResults = (result.getPaging() == null ? result.getClassifieds()
					.size() : result.getPaging().getTotalResults());
		} else {
			loadedContents = new ArrayList<Classifieds.Classified>();
		}
	}

	/**
	 * Runs getData off the UI thread. The two flags choose the feedback: a progress dialog, a full
	 * loading screen that hides the list, or, when both are false, only the small progressBar1
	 * that scroll-triggered loads use.
	 */
	private class ListLoaderTask extends AsyncTask<Integer, Void, Void> {
		boolean showDialog;
		boolean showLoading;

		public ListLoaderTask(boolean showDialog, boolean showLoading) {
			this.showDialog = showDialog;
			this.showLoading = showLoading;
		}

		public ListLoaderTask() {
			// The default constructor shows the progress dialog without the loading screen.
			this(true, false);
		}

		@Override
		protected void onPreExecute() {
			if (showDialog) {
				bs.util.getMyProgressDialog().show();
			}
			if (showLoading) {
				listView.setVisibility(View.GONE);
				findViewById(R.id.rl_loading).setVisibility(View.VISIBLE);
				findViewById(R.id.linearLayout_loading).setVisibility(
						View.VISIBLE);
			}
			if (!showDialog && !showLoading) {
				findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Void doInBackground(Integer... params) {
			// With no argument, as from onStart, the first 20 rows are requested. Otherwise the
			// single argument is the total size to fetch.
			int pagesize = PAGE_SIZE;
			if (params.length == 1) {
				pagesize = params[0];
			}
			getData(pagesize);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {

				// The swap and the notification happen together on the UI thread, so the adapter
				// never reads a list that is still being filled.
				contents = loadedContents;
				adapter.notifyDataSetChanged();
				int elementCount = 0;
				if (contents != null) {
					elementCount += contents.size();
				}
				// The scroll listener is attached only after rows exist. Before that, onScroll
				// would find nothing to extend.
				if (elementCount > 0) {
					listView.setOnScrollListener(adapter);
				}

				bs.doAll();
				if (showDialog) {
					bs.util.getMyProgressDialog().dismiss();
				}
				if (showLoading) {
					listView.setVisibility(View.VISIBLE);
					findViewById(R.id.linearLayout_loading).setVisibility(
							View.GONE);
				}
				if (!showDialog && !showLoading) {
					findViewById(R.id.progressBar1).setVisibility(View.GONE);
				}
				// When the server reports no results, the no-record layout is shown and rl_loading
				// is hidden.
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

	@Override
	protected void onStart() {
		super.onStart();
		// Each start resets the list and reloads the first page with the full loading screen, so
		// returning from another screen shows fresh data.
		contents = new ArrayList<Classifieds.Classified>();
		listTask = new ListLoaderTask(false, true);
		listTask.execute();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The task is cancelled with interruption and the image loader's thread is stopped while
		// the activity is not visible.
		if (listTask != null) {
			listTask.cancel(true);
		}
		if (bs.util.imageLoader != null) {
			bs.util.imageLoader.stopThread();
		}
	}

	private void showMenu(final Bundle bdl) {
		// There are three labels, and the middle one depends on type: unpublish when type is 1,
		// publish otherwise. "Kapat" matches no branch below, so choosing it only closes the
		// dialog.
		final String[] items = { getResources().getString(R.string.IlanDetayiniGoster),type==1?getResources().getString(R.string.YayindanKaldir):getResources().getString(R.string.Yayinla), "Kapat" };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(this.getResources().getString(R.string.Seciniz));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// The choice is found by comparing the chosen label with the resource strings
				// rather than by position in the array.
				if (getResources().getString(R.string.IlanDetayiniGoster)
						.equals(items[item])) {
					bs.startNewIntent(Ilandetay.class, bdl);
				} else if (getResources().getString(R.string.YayindanKaldir)
						.equals(items[item])) {
					bs.util.getMyProgressDialog().show();
					// The update runs on a separate thread and reports only success, sending code
					// 2 through handler. The progress dialog shown above is dismissed in
					// handleMessage.
					Thread	thread=new Thread(new Runnable() {
						
						@Override
						public void run() {
							
							if(service.updateClassified(bdl.getString("textView_Id"),"passive")){
								handler.sendEmptyMessage(2);
							}
							
						}
					});
					thread.start();
				}
				else if (getResources().getString(R.string.Yayinla)
						.equals(items[item])) {
					bs.util.getMyProgressDialog().show();
					// Same as the unpublish path, but it sets the status to "active" and sends
					// code 1.
					Thread	thread=new Thread(new Runnable() {
						
						@Override
						public void run() {
							
							if(service.updateClassified(bdl.getString("textView_Id"),"active")){
								handler.sendEmptyMessage(1);
							}
							
						}
					});
					thread.start();
				}
				
				
				
				// The menu closes right after the update thread starts. It does not wait for the
				// result.
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();

	}
	
	/**
	 * Reuses the single alert_ok dialog and only replaces its message with the given string
	 * resource.
	 */
	private void doOk(int mesaj) {

		alert_ok.setMessage(getResources().getString(mesaj));
		alert_ok.show();

	}

	
	// 1: ilan yayinlandi, 2: ilan yayindan kaldirildi
	MyHandler handler = new MyHandler(this) {
		// Dismisses the progress dialog and shows the matching confirmation through doOk. Codes
		// other than 1 and 2 only dismiss the dialog.
		public void handleMessage(Message msg) {
			super.handleMessage(msg); 
			bs.util.getMyProgressDialog().dismiss();
			if (msg.what == 1) {
				doOk(R.string.YayinlaOk);
			}
			else if (msg.what == 2) {
				doOk(R.string.YayindanKaldirOk);
			}				
		};
	};
	/**
	 * Builds alert_ok once. It cannot be cancelled, so its neutral button is the only way out, and
	 * that button leaves the screen through the back intent.
	 */
	private void createAlerts() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.MesajGonderOk).setCancelable(false)
				.setNeutralButton("Tamam", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The second argument to startNewIntent is false here, unlike the detail
						// call in showMenu, which passes a bundle.
						bs.startNewIntent(bs.getBackIntent(),false);
					}
				});

		alert_ok = builder.create();
	}
}
