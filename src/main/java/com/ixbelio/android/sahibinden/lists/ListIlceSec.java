/*
 * Lets the user pick a town belonging to the ilId extra, loading the list on a worker thread.
 * setList fills towns and the matching label list townList, and the worker posts its success flag
 * to the handler under "result". On success the handler binds the labels to a single-choice list
 * and installs a click listener. A tap builds a new Town from the tapped row's id and label,
 * returns it under "Town" with result code 2, and finishes.
 */
package com.ixbelio.android.sahibinden.lists;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixbelio.android.sahibinden.Classes.MyHandler;
import com.ixbelio.android.sahibinden.Classes.Town;
import com.ixbelio.android.sahibinden.MyListActivity;

import java.util.ArrayList;
import java.util.List;

public class ListIlceSec extends MyListActivity {
	String ilId;
	List<Town> towns;
	/**
	 * Filled in the same order as towns, so row i of the list is towns.get(i).
	 */
	ArrayList<String> townList = new ArrayList<String>();

	private MyHandler handler = new MyHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			util.getMyProgressDialog().dismiss();
			Bundle bdl = msg.getData();
			// A failed load leaves the list without an adapter after the dialog is dismissed.
			if (bdl.getBoolean("result")) {
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						ListIlceSec.this,
						android.R.layout.simple_list_item_single_choice,
						townList);

				setListAdapter(adapter);
				final ListView listView = getListView();
				listView.setItemsCanFocus(false);
				listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int i, long l) {
						// The label is read back from the adapter rather than from towns, giving
						// the same text since both come from getLabel.
						String name = "" + listView.getItemAtPosition(i);
						Town t = new Town();
						t.setId(towns.get(i).getId());
						t.setLabel(name);
						Bundle bdl = new Bundle();
						bdl.putSerializable("Town", t);
						getIntent().putExtras(bdl);
						setResult(2, getIntent());
						finish();
					}
				});
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ilId = getIntent().getExtras().getString("ilId");
		// The handler is passed to service.b before the load starts.
		service.b.setHand(handler);
		Runnable r = new Runnable() {
			@Override
			public void run() {
				Message m = new Message();
				Bundle b = new Bundle();
				b.putBoolean("result", setList());
				m.setData(b);
				handler.sendMessage(m);

			}
		};

		Thread thread = new Thread(r);
		thread.start();
	}

	private boolean setList() {
		boolean success = false;
		try {
			// An exception here leaves success false; a partly filled townList is kept but never
			// shown, because the handler only binds it on success.
			towns = service.getTowns(ilId).getTowns();
			for (Town item : towns) {
				townList.add(item.getLabel());
			}
			success = true;
		} catch (Exception e) {

		}
		return success;
	}
}
