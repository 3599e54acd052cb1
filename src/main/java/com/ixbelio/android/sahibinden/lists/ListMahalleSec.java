/*
 * Lets the user pick a district belonging to the ilceId extra. A worker thread calls setList,
 * which fills districts and its parallel label list districtList, then posts the outcome to the
 * handler under "result". On success the handler shows the labels as a single-choice list and
 * installs the click listener. A tap returns a new District holding the tapped row's id and label
 * under "District" with result code 2, then finishes.
 */
package com.ixbelio.android.sahibinden.lists;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixbelio.android.sahibinden.Classes.District;
import com.ixbelio.android.sahibinden.Classes.MyHandler;
import com.ixbelio.android.sahibinden.MyListActivity;

import java.util.ArrayList;
import java.util.List;

public class ListMahalleSec extends MyListActivity {
	String ilceId;
	List<District> districts;
	/**
	 * Built in step with districts, so row i of the list is districts.get(i).
	 */
	ArrayList<String> districtList = new ArrayList<String>();

	private MyHandler handler = new MyHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			util.getMyProgressDialog().dismiss();
			Bundle bdl = msg.getData();
			// On failure the dialog is dismissed and the list stays without an adapter.
			if (bdl.getBoolean("result")) {
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						ListMahalleSec.this,
						android.R.layout.simple_list_item_single_choice,
						districtList);

				setListAdapter(adapter);
				final ListView listView = getListView();
				listView.setItemsCanFocus(false);
				listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int i, long l) {
						String name = "" + listView.getItemAtPosition(i);
						// A fresh District carries only id and label, not the whole loaded object.
						District d = new District();
						d.setId(districts.get(i).getId());
						d.setLabel(name);
						Bundle bdl = new Bundle();
						bdl.putSerializable("District", d);
						getIntent().putExtras(bdl);
						// Code 2 is the same result code the country, city and town pickers use.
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
		// Requires extras on the intent; a missing "ilceId" yields null, which is passed on to
		// getDistricts.
		ilceId = getIntent().getExtras().getString("ilceId");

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
			// Any exception skips success = true, so the handler shows nothing.
			districts = service.getDistricts(ilceId).getDistricts();
			for (District item : districts) {
				districtList.add(item.getLabel());
			}
			success = true;
		} catch (Exception e) {

		}
		return success;
	}
}
