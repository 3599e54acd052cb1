/*
 * Shows the user's inbox or sent messages in a list, loading them on a background task and growing
 * the list as the user scrolls near its end. The tab images and onStart start a ListLoaderTask
 * with a page size and a list id. doInBackground stores that id in activeList and calls getData,
 * which replaces contents and totalResults from the service. onPostExecute refreshes the adapter,
 * which builds rows from contents and activeList, and attaches it as scroll listener once rows
 * exist. Only one task is held in listTask, and onStop and each tab switch cancel it and stop the
 * shared image loader.
 */
package com.ixbelio.android.sahibinden.activities;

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
import com.ixbelio.android.sahibinden.Classes.Messages;
import com.ixbelio.android.sahibinden.Classes.PagingParams;
import com.ixbelio.android.sahibinden.Classes.UserInformation;
import com.ixbelio.android.sahibinden.Enum.Screens;
import com.ixbelio.android.sahibinden.Helpers.ImageLoader;
import com.ixbelio.android.sahibinden.Helpers.SectionListAdapter;
import com.ixbelio.android.sahibinden.MyActivity;
import com.ixbelio.android.sahibinden.R;

import java.util.ArrayList;
import java.util.List;

public class Mesajlar extends MyActivity {
	
	ListView listView;
	private List<Messages.Message> contents;
	private ListAdapter adapter;
	
	private boolean scrollReachedEnd = false;
	
	
	/**
	 * Rows fetched per request; each scroll-triggered load asks for the current row count plus
	 * this many, so 20 loaded rows give a request for 40.
	 */
	private final int PAGE_SIZE = 20;
	/**
	 * How close to the end the visible window must come before the next load: with 40 rows, first
	 * visible 30 and 7 visible, 30+7 >= 40-3 triggers it.
	 */
	private final int NEXT_PAGE_THRESHOLD = 3;
	/**
	 * List ids passed as the task's second parameter; getData maps GELENLER to "inbox" and any
	 * other value to "sent".
	 */
	private final int GONDERILENLER = 1;
	private final int GELENLER = 2;
	
		
	/**
	 * Written by doInBackground on the worker thread and read by getView and by any task started
	 * without a list id.
	 */
	private int activeList = GELENLER;
	
	private ListLoaderTask listTask = null;
	
	/**
	 * Total reported by the server, or the received list's size when it has no paging; onScroll
	 * stops loading once contents reaches it, and zero or less shows the no-record panel.
	 */
	private int totalResults=0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mesajlar);
		
		bs = new Base(this, Screens.AnaSayfa);
		bs.doAll();
		
		
		
		adapter = new ListAdapter();
		listView = (ListView)findViewById(R.id.listview);	
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);
		listView.setOnItemLongClickListener(adapter);
		
		// The tab handlers and onStop call stopThread on this loader before a new load or when the
		// screen stops.
		bs.util.imageLoader=new ImageLoader(this);
		
		SetButtons();

	}
	
	/**
	 * Each tab click swaps the highlighted drawable, cancels the running load and the image loader
	 * thread, then reloads the chosen list from the top.
	 */
	private void SetButtons(){	
		final ImageView imageView_gelenler = (ImageView)findViewById(R.id.imageView_gelenler);
		final ImageView ImageView_gonderilenler = (ImageView)findViewById(R.id.ImageView_gonderilenler);
	
		imageView_gelenler.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
		    	imageView_gelenler.setImageResource(R.drawable.btn_mesaj_gelenler_hover);
		    	ImageView_gonderilenler.setImageResource(R.drawable.btn_mesaj_gonderilenler);
				if(listTask!=null)
					listTask.cancel(true);
				if(bs.util.imageLoader!=null)
					bs.util.imageLoader.stopThread();
								
				// No progress dialog, but the list is hidden behind the loading panel until the
				// result arrives.
				listTask = new ListLoaderTask(false, true);
				listTask.execute(PAGE_SIZE, GELENLER);
				
			}
		});    
		
		ImageView_gonderilenler.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
		    	imageView_gelenler.setImageResource(R.drawable.btn_mesaj_gelenler);
		    	ImageView_gonderilenler.setImageResource(R.drawable.btn_mesaj_gonderilenler_hover);
				if(listTask!=null)
					listTask.cancel(true);
				if(bs.util.imageLoader!=null)
					bs.util.imageLoader.stopThread();
								
				listTask = new ListLoaderTask(false, true);
				listTask.execute(PAGE_SIZE, GONDERILENLER);
				
			}
		});     
	
	}
    
    /**
     * Always reads from offset 0, so a larger PageSize re-reads the list from the top and replaces
     * contents. Runs on the task's worker thread; a null result leaves contents and totalResults
     * as they were.
     */
    private void getData(int PageSize, int type){
    	
		PagingParams p = new PagingParams();
		p.setPagingOffset(0);
		p.setPagingSize(PageSize);
		
		Messages result = service.getMessages(type == GELENLER ? "inbox" : "sent", p);
		
		
		if(result!=null)
		{
			// With no paging block the total is the number of messages received, e.g. 7 messages
			// give 7 and paging stops there.
			totalResults = result.getPaging()==null?result.getMessages().size():result.getPaging().getTotalResults();
			
			contents = result.getMessages();
		}
    }
    


	/**
	 * Runs on every return to the foreground: contents is emptied and the inbox is loaded again.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();		
		contents=new ArrayList<Messages.Message>();
		listTask = new ListLoaderTask(false, true);
		listTask.execute(PAGE_SIZE, GELENLER);
	    
	}


	@Override
	protected void onStop()
	{
		super.onStop();
		if(listTask!=null)
			listTask.cancel(true);
		if(bs.util.imageLoader!=null)
			bs.util.imageLoader.stopThread();
		
	}
    
    private class ListAdapter extends SectionListAdapter implements AbsListView.OnScrollListener {

    	private static final int CONTENTS = 0;

    	
    	@Override
		public int getSectionCount() {
			return 1;
		}

		@Override
		public int getRowCount(int section) {
			int i=0;
			switch (section) {
			case CONTENTS:
				// contents can be null after a service reply without a message list, so the row
				// count falls back to 0.
				i=(contents==null)?0:contents.size();
				break;
			default:
				break;
			}
			return i;
		}

		@Override
		public View getView(int section, int row, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call and convertView is not used.
			LinearLayout item = (LinearLayout)inflater.inflate(R.layout.listview_item_mesaj, null);
			
			TextView textView_subject;
			TextView textView_date;
			TextView textView_from;
			
			textView_subject = (TextView)item.findViewById(R.id.textView_subject);
			textView_date = (TextView)item.findViewById(R.id.textView_date);
			textView_from = (TextView)item.findViewById(R.id.textView_from);
	
			Messages.Message content=contents.get(row);
			
			UserInformation senderUser = content.getSenderUser();
			
			// In the sent list the row names the recipient; in the inbox it names the sender, or a
			// fixed string resource when there is no sender user.
			if(activeList == GONDERILENLER)
			{
				textView_from.setText((content.getRecipientUser()!=null?
						content.getRecipientUser().username:""));				
			}
			else
			textView_from.setText((senderUser!=null)?senderUser.getUsername():
									getResources().getString(R.string.MessageFromSahibinden));
			
			textView_subject.setText(content.getSubject());
			
			textView_date.setText(Base.FormatDate(content.getMessageDate()));
			
			// Flags are joined with commas, e.g. NEW and IMPORTANT become "NEW,IMPORTANT,", and
			// substring checks below show the badges; they are only ever made visible here, so
			// otherwise the layout's default visibility applies.
			String flags="";				
			for (String s : content.getFlags()) {
				flags=flags.concat(s+",");
			}
			
			
			ImageView imageView_new = (ImageView)item.findViewById(R.id.imageView_new);	
			ImageView ImageView_important = (ImageView)item.findViewById(R.id.ImageView_important);
			
			if ((flags.indexOf("NEW")>=0))
			{
				imageView_new.setVisibility(ImageView.VISIBLE);
			}	
			if ((flags.indexOf("IMPORTANT")>=0))
			{
				ImageView_important.setVisibility(ImageView.VISIBLE);
			}
			
			
			final LinearLayout layout_row = (LinearLayout)item.findViewById(R.id.layout_row);
			
			// Tapping the row opens MesajDetay with the folder name and the message object.
			Bundle bdl = new Bundle();
			bdl.putString("folder", activeList == GELENLER?"inbox":"sent");
			bdl.putSerializable("message", content);
			layout_row.setOnClickListener(bs.getClickListener(MesajDetay.class, bdl));
			
						
			return item;
		}

		@Override
		public boolean isEnabled(int section, int row) {
			return true;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int section, int row, long id) {
			super.onItemClick(parent, view, section, row, id);
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int section, int row, long id) {
			return false;
		}
		
		// scroll listener methods
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Fires repeatedly while the window stays near the end, so the checks below keep it to
			// one load at a time.
			if (firstVisibleItem + visibleItemCount >= totalItemCount - NEXT_PAGE_THRESHOLD) {
				if (!scrollReachedEnd) {
					if (listTask == null || listTask.getStatus() != AsyncTask.Status.RUNNING) {
						
						// Stops once all server rows are held; with totalResults 0 no load starts.
						if(contents.size() < totalResults)
						{
							listTask = new ListLoaderTask(false, false);
							// Gives only a page size, so the task keeps the current activeList.
							listTask.execute(contents.size()+PAGE_SIZE); // load next page
						}
					 
					}
				}
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// ignore			
		}
		
    }
	
    private class ListLoaderTask extends AsyncTask<Integer, Void, Void>
    {
    	
    	/**
    	 * showDialog uses the shared progress dialog, showLoading hides the list behind the
    	 * loading panel, and with neither the small progressBar1 is shown.
    	 */
    	boolean showDialog;
    	boolean showLoading;
    	
    	int listID;
    	
    	public ListLoaderTask(boolean showDialog, boolean showLoading)
    	{
    		this.showDialog = showDialog;
    		this.showLoading = showLoading;
    	}
    	
    	public ListLoaderTask()
    	{
    		this(true,false);
    	}
    	
		@Override
		protected void onPreExecute()
		{
        	if (showDialog)
                bs.util.getMyProgressDialog().show();    
        	
        	if(showLoading)
        	{
        		listView.setVisibility(View.GONE);
        		findViewById(R.id.rl_loading).setVisibility(View.VISIBLE);
        		findViewById(R.id.linearLayout_loading).setVisibility(View.VISIBLE);
        	}
        	if (!showDialog && !showLoading)
        	{
        		findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
        	}
        	
        	findViewById(R.id.linearLayout_norecord).setVisibility(View.GONE);
        	        		
		}
		
		@Override
		protected Void doInBackground(Integer... params)
		{
			try {
				// params[0] is the page size and optional params[1] the list id; without it the
				// current activeList is kept.
				int pagesize=params.length > 0 ? params[0]:PAGE_SIZE;
				
				if (params.length >1)
				{
		    		listID=params[1];
		    		
				}
				else
				{
		    		listID=activeList;
				}
				
				activeList=listID;
				
				
					getData(pagesize,listID);
				
			} catch (Exception e) {}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			try {
				adapter.notifyDataSetChanged();
				
				int elementCount=0;
				if(contents!=null)
					elementCount=elementCount+contents.size();	
				
				// The scroll listener is attached only once rows exist, so an empty list cannot
				// start paging.
				if (elementCount > 0)
					listView.setOnScrollListener(adapter);
						
				bs.doAll();
				

				if (showDialog)
					bs.util.getMyProgressDialog().dismiss();
				
				if (showLoading)
				{
					listView.setVisibility(View.VISIBLE);
					findViewById(R.id.linearLayout_loading).setVisibility(View.GONE);				
				}
				if (!showDialog && !showLoading)
				{
					findViewById(R.id.progressBar1).setVisibility(View.GONE);
				}
				
				// With no results the no-record panel shows and rl_loading is hidden; otherwise
				// rl_loading keeps the visibility onPreExecute gave it.
				if (totalResults <= 0)
				{
					findViewById(R.id.linearLayout_norecord).setVisibility(View.VISIBLE);
					findViewById(R.id.rl_loading).setVisibility(View.GONE);
					findViewById(R.id.linearLayout_loading).setVisibility(View.VISIBLE);
				}
				
			} catch (Exception e) {}
		}
		
    }
	
}
