/*
 * Shows the enum values of an Element passed in the intent as a single- or multi-choice list and
 * writes the checked values into a SearchParameters when the user presses Back. The labels are
 * copied from the element on a worker thread and bound by the handler once the "result" flag
 * arrives. Back runs setElements, which replaces this element's RadioSelection in params with one
 * built from the checked rows, then returns params with result code 1. Taps only toggle check
 * marks; nothing is returned until Back.
 */
package com.ixbelio.android.sahibinden.lists;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixbelio.android.sahibinden.Classes.Element;
import com.ixbelio.android.sahibinden.Classes.EnumValues;
import com.ixbelio.android.sahibinden.Classes.MyHandler;
import com.ixbelio.android.sahibinden.Classes.RadioSelection;
import com.ixbelio.android.sahibinden.Classes.SearchParameters;
import com.ixbelio.android.sahibinden.MyListActivity;

import java.util.ArrayList;
import java.util.List;

public class ListRadioSec extends MyListActivity {
	Element radio_element;
	/**
	 * One label per enum value, in the element's order, so row positions index getEnumValues().
	 */
	ArrayList<String> enumList = new ArrayList<String>();
	String categoryName;
	String categoryId;
	Boolean result = null;
	/**
	 * Received from the caller, updated by setElements and returned on Back.
	 */
	SearchParameters params;
	AlertDialog alert_ok,alert_hata,alert_gecersiz;
	private MyHandler handler = new MyHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			util.getMyProgressDialog().dismiss();
			Bundle bdl = msg.getData();
			if (bdl.getBoolean("result")) {
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						ListRadioSec.this,
						android.R.layout.simple_list_item_single_choice,
						enumList);
				setListAdapter(adapter);
				final ListView listView = getListView();
				// The element's multi-select flag picks the choice mode; in single mode at most
				// one row is checked.
				if(radio_element.isMultiSelect())
					listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				else
					listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				listView.setItemsCanFocus(false);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int i, long l) {
						String name = "" + listView.getItemAtPosition(i);
					}
				});
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bdl = getIntent().getExtras();
		// Both "params" and "element" must be present, or later calls on them throw.
		params = (SearchParameters) bdl.getSerializable("params");
		radio_element = (Element) bdl.getSerializable("element");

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

	/**
	 * Back is consumed and finishes with a result; every other key goes to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean value = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) { // HANDLE THE BACK BUTTON
			// params is updated before it is put into the result bundle.
			setElements();
			Bundle bdl = new Bundle();
			bdl.putSerializable("params", params);
			getIntent().putExtras(bdl);
			setResult(1, getIntent());
			finish();
		} else {
			value = super.onKeyDown(keyCode, event); // just let the Activity
														// handle everything
														// else as usual
		}

		return value;
	}

	private void setElements() {
		String query_value = "";
		String label_value = "";
		// ArrayAdapter reports each row's position as its id, so these values are positions into
		// getEnumValues().
		long[] positions = getListView().getCheckItemIds();
		// With nothing checked, params is left as it was, including any earlier selection for this
		// element.
		if (positions.length != 0)
		{
			boolean All = false;
			
			// The element's existing selection is removed first so the new one replaces it instead
			// of adding a duplicate.
			RadioSelection rds = params.getRadioSelectionFromName(radio_element.getName());
			if(rds!=null)
				{
				params.getRadio_List().remove(rds);
				}
			for (long position : positions) {
				// If row 0 is among the checked rows, the old selection is still removed but no
				// new one is added below.
				if (position == 0) {
					All = true;
				}
				// Ids and labels are joined with commas, e.g. checked ids 7 and 9 give "7,9,"
				// before trimming.
				query_value += radio_element.getEnumValues()
						.get((int) position).getId()
						+ ",";
				label_value += radio_element.getEnumValues()
						.get((int) position).getLabel() + ",";
			}
			
			// Safe to drop the last character because at least one position was appended, leaving
			// "7,9" in the example.
			query_value = query_value.substring(0, query_value.length() - 1);
			label_value = label_value.substring(0, label_value.length() - 1);
			if (!All)
			{
				RadioSelection newRs = new RadioSelection();
				newRs.setSelectedValue(query_value);
				newRs.setParameterName(radio_element.getName());
				newRs.setSelectedLabel(label_value);
				params.getRadio_List().add(newRs);
			}
		}
	}

	private boolean setList() {
		boolean success = false;
		try {
			// A null value list throws, is caught below, and leaves the list unshown.
			List<EnumValues> enums = radio_element.getEnumValues();
			for(EnumValues item :enums){
				enumList.add(item.getLabel());
			}
			success = true;
		} catch (Exception e) {

		}
		return success;
	}
}
