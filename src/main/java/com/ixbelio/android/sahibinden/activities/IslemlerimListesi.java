/*
 * Shows the user's own listings in one of three modes, chosen by the launching intent's "type"
 * extra: bought transactions, sold transactions, or classifieds on sale. onStart empties the lists
 * and starts a ListLoaderTask. Its background step calls getData or getDataOnsale, and its
 * onPostExecute publishes the loaded list to the adapter and switches the loading, progress and
 * no-record views. ListAdapter draws one section of rows from whichever list matches type. After a
 * load that returns rows, it becomes the scroll listener and starts a larger reload when the user
 * nears the bottom. Each reload fetches from offset 0 with a growing size, so the list is
 * replaced, not appended.
 */
package com.ixbelio.android.sahibinden.activities;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.ixbelio.android.sahibinden.Classes.Transactions;
import com.ixbelio.android.sahibinden.Enum.Screens;
import com.ixbelio.android.sahibinden.Helpers.ImageLoader;
import com.ixbelio.android.sahibinden.Helpers.SectionListAdapter;
import com.ixbelio.android.sahibinden.MyActivity;
import com.ixbelio.android.sahibinden.R;

import java.util.ArrayList;
import java.util.List;

public class IslemlerimListesi extends MyActivity {

	/**
	 * Rows for types 0 and 1, read by ListAdapter on the UI thread.
	 */
	private List<Transactions.Transaction> contents;
	/**
	 * Rows for type 2, the classifieds on sale.
	 */
	private List<Classifieds.Classified> contents2;
	// getData and getDataOnsale fill these on the background thread; onPostExecute hands them to
	// the two lists above, which the adapter reads, together with its notification.
	private List<Transactions.Transaction> loadedContents;
	private List<Classifieds.Classified> loadedContents2;
	private ListAdapter adapter;
	ListView listView;
	private boolean scrollReachedEnd = false;
	/**
	 * Rows per page: the first load asks for 20, and each scroll-triggered reload asks for the
	 * current row count plus 20.
	 */
	private final int PAGE_SIZE = 20;
	/**
	 * How close to the end the last visible row must come before onScroll starts the next load;
	 * with 20 rows it fires once first plus visible reaches 17.
	 */
	private final int NEXT_PAGE_THRESHOLD = 3;
	/**
	 * The running or last loader. onScroll checks its status so that only one load runs at a time,
	 * and onStop cancels it.
	 */
	private ListLoaderTask listTask = null;
	/**
	 * Set by the getData methods and compared with the loaded row count to decide whether more
	 * rows exist; zero or less shows the no-record view.
	 */
	private int totalResults = 0;
	// 0: aldiklarim, 1: sattiklarim, 2: satistakiler
	int type = 0;
	/**
	 * Query name passed to getTransactions, set from type by setTitle.
	 */
	String method;
	
    /**
     * Registered with service.b before each request in getData and getDataOnsale.
     */
    MyHandler handler = new MyHandler(this);
	
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.islemlerimlistesi);
		// getExtras must not be null here; a missing "type" key reads as 0, the bought list.
		type = getIntent().getExtras().getInt("type");
		// Must run before any load, since it sets method, which getData sends.
		setTitle();
		bs = new Base(this, Screens.AnaSayfa);
		adapter = new ListAdapter();
		listView = (ListView)findViewById(R.id.listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);
		listView.setOnItemLongClickListener(adapter);
		// getView and onStop both use this loader, so it has to exist before the first rows are
		// drawn.
		bs.util.imageLoader = new ImageLoader(this);
	}
	
	/**
	 * Picks the title text and the service method from type; a type outside 0 to 2 leaves the
	 * title unchanged and method null.
	 */
	private void setTitle()
	{
		TextView textView_title= (TextView)findViewById(R.id.textView_title);
		if(type==1)
		{
			textView_title.setText(getResources().getString(R.string.Sattiklarim));
			method="sold";
		}
		else if(type==0)
		{
			textView_title.setText(getResources().getString(R.string.Aldiklarim));
			method="bought";
		}
		else if(type==2)
		{
			textView_title.setText(getResources().getString(R.string.Satistakiler));
			method="onsale";
		}
		String [] ss={"Id","title","imageUrl","price_currecy"}; 
		
	}
	
	/**
	 * Runs one load in three steps: optional UI setup on the UI thread, the fetch on a background
	 * thread, then publishing on the UI thread. showDialog shows a progress dialog and showLoading
	 * swaps the list for the loading layout. With neither set, only the small progressBar1 is
	 * shown, as for scroll-triggered loads.
	 */
	private class ListLoaderTask extends AsyncTask<Integer, Void, Void> {

		boolean showDialog;
		boolean showLoading;

		public ListLoaderTask(boolean showDialog, boolean showLoading) {
			this.showDialog = showDialog;
			this.showLoading = showLoading;
		}

		/**
		 * Dialog only, no loading layout.
		 */
		public ListLoaderTask() {
			this(true, false);
		}

		@Override
		protected void onPreExecute() {
			if (showDialog)
				bs.util.getMyProgressDialog().show();
			if (showLoading) {
				listView.setVisibility(View.GONE);
				findViewById(R.id.rl_loading).setVisibility(View.VISIBLE);
				findViewById(R.id.linearLayout_loading).setVisibility(View.VISIBLE);
			}
			if (!showDialog && !showLoading)
				findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Integer... params) {
			// onScroll passes an explicit size; onStart passes none, so the first load asks for
			// PAGE_SIZE rows.
			int pagesize = PAGE_SIZE;
			if (params.length == 1)
				pagesize = params[0];
			if(type==2)
				getDataOnsale(pagesize);
			else
				getData(pagesize);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			try {
				// Publishing on the UI thread, right before notifyDataSetChanged, keeps the
				// adapter's row count and rows in step.
				contents = loadedContents;
				contents2 = loadedContents2;
				adapter.notifyDataSetChanged();
				int elementCount = 0;
				if(type==2)
				{
					if (contents2 != null)
						elementCount += contents2.size();
				}
				else if (contents != null)
					elementCount += contents.size();
				// The scroll listener is attached only after a load returns rows, so paging starts
				// only once there is something to scroll.
				if (elementCount > 0) {
					listView.setOnScrollListener(adapter);
				}
				bs.doAll();
				if (showDialog)
					bs.util.getMyProgressDialog().dismiss();
				if (showLoading) {
					listView.setVisibility(View.VISIBLE);
					findViewById(R.id.linearLayout_loading).setVisibility(View.GONE);
				}
				if (!showDialog && !showLoading)
					findViewById(R.id.progressBar1).setVisibility(View.GONE);

				// On the first load, zero covers both an empty answer and a failed fetch, since
				// totalResults starts at 0 and keeps its value when nothing comes back.
				if (totalResults <=0) {
					findViewById(R.id.linearLayout_norecord).setVisibility(View.VISIBLE);
					findViewById(R.id.rl_loading).setVisibility(View.GONE);
					findViewById(R.id.linearLayout_loading).setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
			}
		}

	}

	/**
	 * One-section adapter over contents or contents2, chosen by type; it also serves as the list's
	 * scroll listener to drive paging.
	 */
	private class ListAdapter extends SectionListAdapter implements AbsListView.OnScrollListener{

		private static final int CONTENTS = 0;
		@Override
		public int getSectionCount() {
			return 1;
		}
		@Override
		public int getRowCount(int section) {
			int c = 0;
			switch (section) {
			case CONTENTS:
				if(type==2)
				{
					if(contents2!=null)
						c=contents2.size();
				}
				else
				{
					if(contents!=null)
						c=contents.size();
				}
				break;
			}
			return c;
		}
		@Override
		public View getView(int section, int row, View convertView,
				ViewGroup parent) {
			// A fresh row is inflated on every call; convertView is not reused.
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout item = (LinearLayout) inflater.inflate(R.layout.listview_item_aramasonuclari, null);
			TextView textView_title= (TextView)item.findViewById(R.id.textView_title);
			TextView textView_price_currency= (TextView)item.findViewById(R.id.textView_price_currency);
			final ImageView imageView_image= (ImageView)item.findViewById(R.id.imageView_image);
			if (type==2) {
				// With a single section, row indexes straight into the list.
				Classifieds.Classified content = contents2.get(row);
				textView_title.setText(content.getTitle());
				String price = bs.FormatCurrency(content.getPrice(),content.getCurrency(),Base.getIsEvcilHayvanlar(content.getCategoryBreadcrumb()));
				textView_price_currency.setText(price);
				imageView_image.setTag(content.getImageUrl());
				bs.util.imageLoader.DisplayImage(content.getImageUrl(), IslemlerimListesi.this, imageView_image);
				LinearLayout linearLayout_sonucitem = (LinearLayout)item.findViewById(R.id.linearLayout_sonucitem);
				Bundle bdl=new Bundle();
				bdl.putString("textView_Id", content.getId());
				// Tapping the row opens Ilandetay with the item id under "textView_Id"; the two
				// branches differ only in which list and item type they read.
				linearLayout_sonucitem.setOnClickListener(bs.getClickListener(Ilandetay.class, bdl));
			}
			else
			{
				Transactions.Transaction content = contents.get(row);
				textView_title.setText(content.getTitle());
				String price = bs.FormatCurrency(content.getPrice(),content.getCurrency(),Base.getIsEvcilHayvanlar(content.getCategoryBreadcrumb()));
				textView_price_currency.setText(price);
				imageView_image.setTag(content.getImageUrl());
				bs.util.imageLoader.DisplayImage(content.getImageUrl(), IslemlerimListesi.this, imageView_image);
				LinearLayout linearLayout_sonucitem = (LinearLayout)item.findViewById(R.id.linearLayout_sonucitem);
				Bundle bdl=new Bundle();
				bdl.putString("textView_Id", content.getId());
				linearLayout_sonucitem.setOnClickListener(bs.getClickListener(Ilandetay.class, bdl));
			}
				return item;
		}

		public boolean isEnabled(int section, int row) {
			return true;
		}


		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int section, int row, long id) {
			super.onItemClick(parent, view, section, row, id);

		}
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int section, int row, long id) {
			return false;
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Fires when the last visible position is within NEXT_PAGE_THRESHOLD of the end and no
			// loader is running. Example: with 20 rows and totalResults 45, a new task loads 40
			// rows from offset 0 once first plus visible reaches 17. The next trigger asks for 60
			// and gets 45, after which no further load starts.
			if (firstVisibleItem + visibleItemCount >= totalItemCount
					- NEXT_PAGE_THRESHOLD
					&& !scrollReachedEnd
					&& (listTask == null || listTask.getStatus() != AsyncTask.Status.RUNNING)) {
				if(type==2)
				{
					// No request once the loaded count reaches totalResults.
					if (contents2.size() < totalResults) {
						// No dialog and no loading layout, so only progressBar1 shows while the
						// page loads.
						listTask = new ListLoaderTask(false, false);
						listTask.execute(contents2.size()+ PAGE_SIZE);	
					}
				}
				else
				{
					if (contents.size() < totalResults) {
						listTask = new ListLoaderTask(false, false);
						listTask.execute(contents.size()+ PAGE_SIZE);	
					}
				}
			
			}
		}
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {		
		}
	}
	
	/**
	 * Always fetches from offset 0, so each call replaces contents with the whole list up to
	 * PageSize rather than appending one page. totalResults becomes the count that came back. If
	 * the service returns null or no list, contents and totalResults keep their previous values.
	 */
	private void getData(int PageSize)
	{
		service.b.setHand(handler);
		PagingParams p = new PagingParams();
		p.setPagingOffset(0);
		p.setPagingSize(PageSize);
		Transactions MyTransactions = service.getTransactions(method,p);
		if (MyTransactions != null) {
			List<Transactions.Transaction> result = MyTransactions.getTransactions();
			if (result != null) {
				totalResults = result.size();
				loadedContents=result;
			}
		}
		
	}
	
	/**
	 * Used for type 2. contents2 is replaced only when a non-null list comes back, and
	 * totalResults becomes the server's total (its size when the answer has no paging block).
	 */
	private void getDataOnsale(int PageSize)
	{
		service.b.setHand(handler);
		PagingParams p = new PagingParams();
		p.setPagingOffset(0);
		p.setPagingSize(PageSize);
		Classifieds classifieds = service.getMyClassifieds(true,true,p);
			if (classifieds != null) {
				List<Classifieds.Classified> result = classifieds.getClassifieds();
				if (result != null) {
					// Example: 20 rows back with a paging total of 45 gives totalResults 45, which
					// lets onScroll ask for 40 next.
					totalResults = classifieds.getPaging() == null ? result.size() : classifieds.getPaging().getTotalResults();
					loadedContents2=result;
				}
			}
	}

	
	@Override
	protected void onStart() {
		super.onStart();
		// The shown list and the loaded list start as the same empty list, so no rows are drawn at
		// first, and a failed first load publishes that empty list rather than older rows.
		contents = loadedContents = new ArrayList<Transactions.Transaction>();
		contents2 = loadedContents2 = new ArrayList<Classifieds.Classified>();
		// Full loading layout, no dialog, default page size.
		listTask = new ListLoaderTask(false, true);
		listTask.execute();
	}
	@Override
	protected void onStop() {
		super.onStop();
		if (listTask != null) {
			// Once cancelled, the task's onPostExecute does not run, so a fetch that finishes late
			// does not touch the views after the activity stops.
			listTask.cancel(true);
		}
		if(bs.util.imageLoader!=null)
		{
			bs.util.imageLoader.stopThread();
		}		
	}
	
}
