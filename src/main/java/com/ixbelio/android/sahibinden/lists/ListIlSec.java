/*
 * Loads the cities for the ulkeId extra on a background thread and lets the user pick one. The
 * worker thread runs setList, which fills cities and its parallel label list cityList, then posts
 * a Message whose "result" flag says whether loading worked. The handler dismisses the progress
 * dialog and, only on success, shows the labels as a single-choice list. A tap copies the tapped
 * city's id and shown label into a new City, returns it under "City" with result code 2, and
 * closes the activity.
 */
package com.ixbelio.android.sahibinden.lists;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixbelio.android.sahibinden.Classes.City;
import com.ixbelio.android.sahibinden.Classes.MyHandler;
import com.ixbelio.android.sahibinden.MyListActivity;

import java.util.ArrayList;
import java.util.List;

public class ListIlSec extends MyListActivity {
	String ulkeId;
	/**
	 * Index i here and in cityList refer to the same city, because setList appends labels in list
	 * order.
	 */
	List<City> cities;
	ArrayList<String> cityList = new ArrayList<String>();

	private MyHandler handler = new MyHandler(this) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			util.getMyProgressDialog().dismiss();
			Bundle bdl = msg.getData();
			if (null != bdl) {
				// On a false result the dialog is still dismissed but no adapter is set, so the
				// screen stays empty.
				if (bdl.getBoolean("result")) {
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							ListIlSec.this,
							android.R.layout.simple_list_item_single_choice,
							cityList);
					setListAdapter(adapter);
					final ListView listView = getListView();
					listView.setItemsCanFocus(false);
					listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> adapterView,
								View view, int i, long l) {
							// Prefixing "" turns the Object from getItemAtPosition into its String
							// form, the label shown in row i.
							String name = "" + listView.getItemAtPosition(i);
							String id = cities.get(i).getLabel();
							City city = new City();
							city.setId(cities.get(i).getId() );
							city.setLabel(name);
							Bundle bdl = new Bundle();
							bdl.putSerializable("City", city);
							// The extras go onto the launching intent itself, which is then handed
							// back as the result data.
							getIntent().putExtras(bdl);
							setResult(2, getIntent());
							finish();
						}
					});
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity must be started with extras, or getExtras() returns null and this line
		// throws.
		ulkeId = getIntent().getExtras().getString("ulkeId");

		service.b.setHand(handler);
		Runnable r = new Runnable() {
			@Override
			public void run() {
				Message m = new Message();
				Bundle b = new Bundle();
				// setList runs on the new thread, not on the thread that called onCreate.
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
			// Any exception, from the service or from a null list, jumps past success = true;
			// labels added before the failure stay in cityList.
			cities = service.getCities(ulkeId).getCities();
			for (City item : cities) {
				cityList.add(item.getLabel());
			}
			success = true;
		} catch (Exception e) {

		}
		return success;
	}
}
