/*
 * Shows one of three favorites lists (classifieds, sellers or searches), chosen by the int "type"
 * extra, and loads it from service on an AsyncTask. onStart resets the classified list and runs
 * ListLoaderTask. Its doInBackground calls getData, which writes the loaded* fields and
 * totalResults, and onPostExecute copies those into the lists the adapter reads before notifying
 * it. ListAdapter renders one section of rows for the current type and, as the scroll listener,
 * starts a larger load when the user nears the end. onStop cancels the current task and stops the
 * image loader's thread.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixbelio.android.sahibinden.Base;
import com.ixbelio.android.sahibinden.Classes.ClassifiedSummary;
import com.ixbelio.android.sahibinden.Classes.MyHandler;
import com.ixbelio.android.sahibinden.Classes.PagingParams;
import com.ixbelio.android.sahibinden.Classes.Searches;
import com.ixbelio.android.sahibinden.Classes.UserFavoriteClassifieds;
import com.ixbelio.android.sahibinden.Classes.UserFavoriteList;
import com.ixbelio.android.sahibinden.Classes.UserInformation;
import com.ixbelio.android.sahibinden.Enum.Screens;
import com.ixbelio.android.sahibinden.Helpers.ImageLoader;
import com.ixbelio.android.sahibinden.Helpers.SectionListAdapter;
import com.ixbelio.android.sahibinden.MyActivity;
import com.ixbelio.android.sahibinden.R;

import java.util.ArrayList;
import java.util.List;

public class FavorilerimListesi extends MyActivity {
	Context c;
	/**
	 * Values of the "type" extra, matching the ints Favorilerim puts in its bundles; getData,
	 * setTitle, the adapter and onPostExecute all switch on them.
	 */
	private final int ARAMALARIM = 2;
	private final int SATICILARIM = 1;
	private final int ILANLARIM = 0;	
	ListView listView;
	private ListAdapter adapter;
	private List<ClassifiedSummary> contents;
	private boolean scrollReachedEnd = false;
	/**
	 * onScroll asks for the current row count plus this many rows, and doInBackground uses it when
	 * no size is passed.
	 */
	private final int PAGE_SIZE = 20;
	/**
	 * Rows from the end at which onScroll starts a load: with 40 items, a load starts once
	 * firstVisibleItem plus visibleItemCount reaches 37.
	 */
	private final int NEXT_PAGE_THRESHOLD = 3;
	/**
	 * Holds the latest loader; onScroll starts a new one only when this is null or not running,
	 * and onStop cancels it.
	 */
	private ListLoaderTask listTask = null;
	/**
	 * Set by getData from the response; onScroll stops loading once a list reaches it, and
	 * onPostExecute shows the no-record layout when it is zero or less.
	 */
	private int totalResults = 0;
	Activity act = this;	
	int type = 0;
	private List<UserInformation> sellersList;
	private List<Searches.Search> searchesList;
	// getData fills these on the background thread; onPostExecute hands them to the lists above,
	// which the adapter reads, together with its notification.
	private List<ClassifiedSummary> loadedContents;
	private List<UserInformation> loadedSellers;
	private List<Searches.Search> loadedSearches;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorilerimlistesi);
		
		c = this;
		// The intent must carry extras with "type". A value other than 0, 1 or 2 leaves the title
		// unset and makes getData load nothing.
		type = this.getIntent().getExtras().getInt("type");			
		bs = new Base(this, Screens.AnaSayfa);

		adapter = new ListAdapter();
		
		listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(adapter);
		// The same adapter serves as item click, long click and, once rows exist, scroll listener.
		listView.setOnItemClickListener(adapter);
		listView.setOnItemLongClickListener(adapter);

		// getView loads row images through this loader, and onStop stops its thread.
		bs.util.imageLoader = new ImageLoader(this);		
		
		setTitle();
	}


	private void setTitle() {
		TextView textView_title = (TextView)findViewById(R.id.textView_title);
		
        if(type == ILANLARIM){
			textView_title.setText(getResources().getString(R.string.FavoriIlanlarim));
	        
		}else if(type == SATICILARIM){
			textView_title.setText(getResources().getString(R.string.FavoriSaticilarim));
	        
		}else if(type == ARAMALARIM){
			textView_title.setText(getResources().getString(R.string.FavoriAramalarim));
	        
		}
	}

	/**
	 * Always requests from offset 0, so a next-page load fetches the whole list again at a larger
	 * size: with 20 rows shown, onScroll passes 40 and up to 40 rows come back. Sellers and
	 * searches ignore PageSize and arrive complete in one call. On a null response the loaded
	 * field and totalResults keep their previous values.
	 */
	private void getData(int PageSize){
        PagingParams pagingParams = new PagingParams();
        pagingParams.setPagingOffset(0);
        pagingParams.setPagingSize(PageSize);

        switch(type){
        	case ILANLARIM:
        		UserFavoriteClassifieds favorites = service.getFavoriteClassifieds(pagingParams);
        		if(favorites != null){
        			// Without paging info the total is the returned count, so the size check in
        			// onScroll is false and no further page is requested.
        			totalResults = favorites.getPaging() == null ? favorites.getClassifieds().size() : favorites.getPaging().getTotalResults();
        			loadedContents = favorites.getClassifieds();
        		}
        		break;
        	case SATICILARIM:
        		UserFavoriteList favoriteSellers = service.getFavoriteSellers();
        		List<UserInformation> sellers = favoriteSellers == null ? null : favoriteSellers.getSellers();
        		if(sellers != null){
        			totalResults = sellers.size();
        			loadedSellers = sellers;
        		}
        		break;
        	case ARAMALARIM:
        		Searches searches = service.getFavoriteSearches();
        		if(searches != null && searches.getSearches() != null){
        			totalResults = searches.getSearches().size();
        			loadedSearches = searches.getSearches();
        		}
        		break;
        }
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		doStart();		
	}
	
	private void doStart()
	{
		// Both fields point at one empty list, so the adapter shows no classifieds until the task
		// swaps in the new result. The seller and search lists are not cleared here. This also
		// runs after a successful removal to reload.
		contents = loadedContents = new ArrayList<ClassifiedSummary>();
		// showLoading hides the ListView behind the loading layout for the first load instead of
		// showing the dialog.
		listTask = new ListLoaderTask(false, true);
    	listTask.execute();
	}
	
    @Override
	protected void onStop()
	{
		super.onStop();
		// If the task is cancelled before finishing, AsyncTask skips onPostExecute, so no stale
		// result reaches the adapter.
		if(listTask != null) listTask.cancel(true);
		
		if(bs.util.imageLoader != null)bs.util.imageLoader.stopThread();		
	}

	/**
	 * This class will get the list datas in a background thread
	 *
	 */
	private class ListLoaderTask extends AsyncTask<Integer, Void, Void> {
		/**
		 * The two flags pick the progress UI: the dialog, the full loading layout, or, when both
		 * are false as in onScroll, only progressBar1 for next-page loads.
		 */
		boolean showDialog = true;
		boolean showLoading = false;
		public ListLoaderTask(){
			this(true, false);
		}

		public ListLoaderTask(boolean showDialog, boolean showLoading){
			this.showDialog = showDialog;
			this.showLoading = showLoading;
		}
		@Override
		protected void onPreExecute() 
		{
			if(showDialog)bs.util.getMyProgressDialog().show();
			if(showLoading){
				
				listView.setVisibility(View.GONE);

				findViewById(R.id.rl_loading).setVisibility(View.VISIBLE);
				findViewById(R.id.linearLayout_loading).setVisibility(View.VISIBLE);
			}
			if(!showDialog && !showLoading)
				findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Integer... params) 
		{
			int pagesize = PAGE_SIZE;

			// onScroll passes one int, the new total page size; the first load passes none and
			// uses PAGE_SIZE.
			if(params.length == 1)
				pagesize = params[0]; 
			
			// Runs on the background thread and fills only the loaded lists; onPostExecute hands
			// them to the adapter.
			getData(pagesize);
			return null;
		}

	
		@Override
		protected void onPostExecute(Void result) 
		{
			try {
				contents = loadedContents;
				sellersList = loadedSellers;
				searchesList = loadedSearches;
				adapter.notifyDataSetChanged();

				// Counts rows for the current type only; the scroll listener is attached only when
				// there is at least one row, so an empty list never triggers page loads.
				int elementCount = 0;
		        switch(type){
		        	case ILANLARIM:
		        		if(contents != null) elementCount += contents.size();
		        		break;
		        	case SATICILARIM:
		        		if(sellersList != null) elementCount += sellersList.size();
		        		break;
		        	case ARAMALARIM:
		        		if(searchesList != null) elementCount += searchesList.size();
		        		break;
		        }				
				
				if (elementCount > 0) listView.setOnScrollListener(adapter);
				bs.doAll();
				
				// The same flags as onPreExecute decide which progress UI is undone, so each task
				// undoes only what it showed.
				if(showDialog)bs.util.getMyProgressDialog().dismiss();

				if(showLoading){
					listView.setVisibility(View.VISIBLE);
					findViewById(R.id.linearLayout_loading).setVisibility(View.GONE);
				}

				if(!showDialog && !showLoading)
					findViewById(R.id.progressBar1).setVisibility(View.GONE);
				
				// With no results, rl_loading is hidden and the no-record layout is shown in place
				// of the list.
				if(totalResults <= 0){
					findViewById(R.id.linearLayout_norecord).setVisibility(View.VISIBLE);
					findViewById(R.id.rl_loading).setVisibility(View.GONE);
					findViewById(R.id.linearLayout_loading).setVisibility(View.VISIBLE);
				}
			}
			catch (Exception e) {
			}
		}	
	}
	
	/**
	 * This class will adapt a separate view for each type of row
	 */
	private class ListAdapter extends SectionListAdapter implements AbsListView.OnScrollListener
	{
    	@Override
    	public int getSectionCount()
    	{
    		// A single section holds every row; getRowCount gives its size for the current type.
    		return 1;
    	}
    	
		@Override
		public int getRowCount(int section) 
		{
			// Returns 0 for a null list or a type outside the three values.
			int i = 0;
	        switch(type){
	        	case ILANLARIM:
	        		if(contents != null) i = contents.size();
	        		break;
	        	case SATICILARIM:
	        		if(sellersList != null) i = sellersList.size();
	        		break;
	        	case ARAMALARIM:
	        		if(searchesList != null) i = searchesList.size();
	        		break;
	        }
	        return i;
		}

		/**
		 * Inflates a new row for the current type on every call rather than reusing convertView,
		 * then binds its data and click handler. The row index selects the item from the list that
		 * matches type.
		 */
		public View getView(int section, int row, View convertView, ViewGroup parent)
		{                        
	        switch(type){
	        	case ILANLARIM:
	            {
	        		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        		LinearLayout l = (LinearLayout)li.inflate(R.layout.listview_item_aramasonuclari, null);
	        		final TextView textView_title = (TextView) l.findViewById(R.id.textView_title);
	        		final TextView textView_price_currency = (TextView) l.findViewById(R.id.textView_price_currency);
	        		final ImageView imageView_image = (ImageView) l.findViewById(R.id.imageView_image);        			
	        		final ClassifiedSummary classified = contents.get(row);        			
	        		
	        		textView_title.setText(classified.getTitle());
	        		
	        		String price = bs.FormatCurrency(classified.getPrice(), classified.getCurrency(), Base.getIsEvcilHayvanlar(classified.getCategoryBreadcrumb()));
	        		
        			textView_price_currency.setText(price);
	        		imageView_image.setTag(classified.getImageUrl());
	        		// The URL is also stored as the view's tag before DisplayImage is called with
	        		// that view.
	        		bs.util.imageLoader.DisplayImage(classified.getImageUrl(), FavorilerimListesi.this, imageView_image);
	        		
	        		final LinearLayout linearLayout_sonucitem1 = (LinearLayout) l.findViewById(R.id.layout_row);
	        		LinearLayout LinearLayout_icons = (LinearLayout) l.findViewById(R.id.LinearLayout_icons);
	        		
	        		// Each flag maps to a drawable named classifiedlist_ plus the lower-cased
	        		// flag; getIdentifier returns 0 when no such drawable exists, so those flags
	        		// add no icon.
	        		for(String s : classified.getFlags()){        			
	        			int resID = 
	        				act.getResources().getIdentifier(
	        								"classifiedlist_" + s.toLowerCase(), 
	        								"drawable", 
	        								"com.ixbelio.android.sahibinden");
	        			if (resID != 0)
	        			{
	        				ImageView icon = new ImageView(act);
	        				float scale = getResources().getDisplayMetrics().density;
	        				// Five density-independent pixels rounded to whole pixels: at density
	        				// 2.0, 5 * 2 + 0.5 = 10.5, cast to 10.
	        				int paddingLeft = (int) (5.0f * scale + 0.5f);        				
	        				icon.setPadding(paddingLeft, 0, 0, 0);        			
	        				icon.setImageResource(resID);
	        				LinearLayout_icons.addView(icon);
	        			}
	        		}
	        		
	        		final Bundle bdl1 = new Bundle();
	        		bdl1.putString("textView_Id", classified.getId());
	        		// The listener sits on the inner layout_row, so a tap opens Ilandetay with the
	        		// classified id under "textView_Id".
	        		linearLayout_sonucitem1.setOnClickListener( new View.OnClickListener() {
						
						public void onClick(View view) {
		        			bs.startNewIntent(Ilandetay.class, bdl1);
						}
					});

	        		convertView = l;
	                break;        	
	            }
	        	case SATICILARIM:
	        		{	        		
	            		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            		LinearLayout l = (LinearLayout)li.inflate(R.layout.listview_item_favorisaticilarim, null);
	            		final TextView textView_name = (TextView) l.findViewById(R.id.textView_name);
		        		
	            		final UserInformation seller = sellersList.get(row);
		        		textView_name.setText(seller.getUsername());
		        		
		        		LinearLayout layout_row = (LinearLayout) l.findViewById(R.id.layout_row);
		        		final Bundle bdl = new Bundle();
		        		// The whole UserInformation goes into the bundle as a Serializable for
		        		// IletisimBilgileri.
		        		bdl.putSerializable("seller", seller); 		
		        		layout_row.setOnClickListener( bs.getClickListener(IletisimBilgileri.class, bdl));
		        		
	            		convertView = l;
	                    break;
	        		}
	        	case ARAMALARIM:
	        		{	        		
	            		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            		LinearLayout l = (LinearLayout)li.inflate(R.layout.listview_item_favoriaramalarim, null);
	            		final TextView textView_subject = (TextView) l.findViewById(R.id.textView_subject);
		        		
	            		final Searches.Search search = searchesList.get(row);
	            		textView_subject.setText(search.getTitle());
		        		
	            		LinearLayout layout =  (LinearLayout) l.findViewById(R.id.layout_row);
		        		final Bundle bdl2 = new Bundle();
		        		bdl2.putString("textView_Id", search.getId()); 		
		        		
		        		final Bundle bdl_ = new Bundle();
		        		bdl_.putString("searchId", search.getId()); 		

		        		// The listener is on the whole inflated row and opens AramaSonuclari with
		        		// the search id under "FavoriteSearchId".
		        		l.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								
								Bundle bdl = new Bundle();
								bdl.putSerializable("FavoriteSearchId", search.getId());
								bs.startNewIntent(AramaSonuclari.class, bdl);
							}
						});
		        		
	            		convertView = l;
	                    break;
	        		}	        	
	        }
	            
	        return convertView;
		}

		public boolean isEnabled(int section, int row) 
		{
			return true;
		}

        public void onItemClick(AdapterView<?> parent, View v, int section, int position, long id) {
        	super.onItemClick(parent, v, section, position, id);
        }
        
		/**
		 * Returning false leaves long presses unhandled.
		 */
		public boolean onItemLongClick(AdapterView< ?> parent, View view, int section, int row, long id) 
		{
			return false;
		}
		
		 public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
		 {
			   // Trace: with 20 rows loaded, totalResults 50, totalItemCount 20, and 8 rows
			   // visible from item 9, 9 + 8 >= 17, so a task asks for 40 rows. The next trigger
			   // asks for 60 and gets all 50, after which size equals totalResults and loading
			   // stops.
			   if (firstVisibleItem + visibleItemCount >= totalItemCount - NEXT_PAGE_THRESHOLD)
			   {
				   // Only one loader runs at a time; a scroll event while one is running is
				   // ignored, and a later event near the end retries.
				   if(!scrollReachedEnd && (listTask == null || listTask.getStatus() != AsyncTask.Status.RUNNING))
				   {
					   switch(type){
			        		case ILANLARIM:
					  			   if(contents.size() < totalResults)
					  			   {
					  				   listTask = new ListLoaderTask(false, false);
					  				   listTask.execute(contents.size() + PAGE_SIZE);
					  			   }
					  			   break;
			        		case SATICILARIM:
					  			   if(sellersList.size() < totalResults)
					  			   {
					  				   listTask = new ListLoaderTask(false, false);
					  				   listTask.execute(sellersList.size() + PAGE_SIZE);
					  			   }
					  			   break;
			        		case ARAMALARIM:
					  			   if(searchesList.size() < totalResults)
					  			   {
					  				   listTask = new ListLoaderTask(false, false);
					  				   listTask.execute(searchesList.size() + PAGE_SIZE);
					  			   }
					  			   break;
					   }
				   }
			   }
		 }
		
		 public void onScrollStateChanged(AbsListView view, int scrollState) {}  
	}

	/**
	 * Shows the progress dialog, registers the handler with service.b, then calls
	 * removeFavoriteClassified on a new thread. Only a success sends message 1 from this thread,
	 * and the handler then reloads the list.
	 */
	private void favorilerimedenCikar(final String id){
		bs.util.getMyProgressDialog().show();

		service.b.setHand(handlerFavorilerimdenCikar);

		final Thread thread = new Thread(new Runnable() {
	
			public void run() {
				boolean success = service.removeFavoriteClassified(id);
				if(success)	handlerFavorilerimdenCikar.sendEmptyMessage(1);
			}
		});
		thread.start();
	}
	
	/**
	 * Always dismisses the progress dialog. What 1 shows the success dialog and reloads the list
	 * through doStart; any other value shows the failure message.
	 */
	MyHandler handlerFavorilerimdenCikar = new MyHandler(this) {
    	@Override
        public void handleMessage(Message msg) 
        { 	
    		super.handleMessage(msg);
    		bs.util.getMyProgressDialog().dismiss();
    		if (msg.what == 1){
    			showFavorilerimdenCikarResult(true);
    			doStart();
    		}else{
    			showFavorilerimdenCikarResult(false);
    		}
        }
    };

	/**
	 * The dialog cannot be cancelled, so its neutral button, whose listener does nothing, is the
	 * only way to close it.
	 */
	private void showFavorilerimdenCikarResult(boolean success) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		int messageId = R.string.FavoriCikarBasarisiz;
		if(success)	messageId = R.string.FavoriCikarBasarili;
		builder.setMessage(messageId);
		builder.setCancelable(false).setNeutralButton("Tamam", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
		    	
		    }
		});
		builder.show();
	}
}
