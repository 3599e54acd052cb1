/*
 * Loads the list of countries on a worker thread and returns the one the user taps. setList fills
 * countries and the matching label list countryList; the worker posts its success flag to the
 * handler, which dismisses the progress dialog and binds the labels only on success. The click
 * listener is installed in onCreate right after the thread starts, ahead of the data. A tap
 * returns a new Country with the row's id and label under "Country" with result code 2.
 */
package com.ixbelio.android.sahibinden.lists;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixbelio.android.sahibinden.Classes.Country;
import com.ixbelio.android.sahibinden.Classes.MyHandler;
import com.ixbelio.android.sahibinden.MyListActivity;

import java.util.ArrayList;
import java.util.List;

public class ListUlkeSec extends MyListActivity {
	List<Country> countries;
	/**
	 * Appended in the same order as countries, keeping the two lists index-aligned.
	 */
	ArrayList<String> countryList = new ArrayList<String>();

	private MyHandler handler = new MyHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			util.getMyProgressDialog().dismiss();
			// On failure no adapter is set, so there are no rows to tap.
			if (msg.getData().getBoolean("result")) {
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						ListUlkeSec.this,
						android.R.layout.simple_list_item_single_choice,
						countryList);
				setListAdapter(adapter);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The ListView is configured here, while the adapter arrives later from the handler; rows
		// exist only after a successful load, so the listener never runs before countries is
		// filled.
		final ListView listView = getListView();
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

		listView.setItemsCanFocus(false);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {
				String name = "" + listView.getItemAtPosition(i);
				Country country = new Country();
				// Row i maps to countries.get(i) because countryList was filled in the same order.
				country.setId(countries.get(i).getId());
				country.setLabel(name);

				Bundle bdl = new Bundle();
				bdl.putSerializable("Country", country);
				getIntent().putExtras(bdl);
				// The launching intent, now carrying the Country extra, is returned as the result
				// data.
				setResult(2, getIntent());
				finish();
			}
		});
	}

	private boolean setList() {
		boolean success = false;
		try {
			// No extras are needed; any exception skips success = true and leaves the list
			// unbound.
			countries = service.getCountries().getCountries();
			for (Country item : countries) {
				countryList.add(item.getLabel());
			}
			success = true;
		} catch (Exception e) {

		}
		return success;
	}
}
