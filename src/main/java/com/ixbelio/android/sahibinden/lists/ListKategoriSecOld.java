/*
 * Lists the child categories of the categoryId extra as plain titles and returns the tapped
 * CategoryInfo. A worker thread runs setList, which stores the categories and a parallel
 * titleList, then posts a "result" flag to the handler. The handler dismisses the progress dialog
 * and, on success, binds the titles to a single-choice list. A tap returns the category object at
 * that row together with buttonId under result code 1.
 */
package com.ixbelio.android.sahibinden.lists;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixbelio.android.sahibinden.Classes.CategoryInfo;
import com.ixbelio.android.sahibinden.Classes.MyHandler;
import com.ixbelio.android.sahibinden.MyListActivity;

import java.util.ArrayList;
import java.util.List;

public class ListKategoriSecOld extends MyListActivity {
	String categoryId;
	int buttonId;
	List<CategoryInfo> categories;
	/**
	 * Holds one title per entry of categories, in the same order, so list rows and categories
	 * share indices.
	 */
	ArrayList<String> titleList = new ArrayList<String>();

	private MyHandler handler = new MyHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			util.getMyProgressDialog().dismiss();
			Bundle bdl = msg.getData();
			// Nothing is shown when loading failed; only the dialog is dismissed.
			if (bdl.getBoolean("result")) {
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						ListKategoriSecOld.this,
						android.R.layout.simple_list_item_single_choice,
						titleList);

				setListAdapter(adapter);
				final ListView listView = getListView();
				listView.setItemsCanFocus(false);
				listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int i, long l) {
						String name = "" + listView.getItemAtPosition(i);
						// The loaded object itself is returned, not a copy built from id and label
						// as the location pickers do.
						CategoryInfo ci = categories.get(i);
						Bundle bdl = new Bundle();
						bdl.putSerializable("CategoryInfo", ci);
						// buttonId comes unchanged from the launching intent, 0 if it was not
						// supplied.
						bdl.putInt("buttonId", buttonId);
						getIntent().putExtras(bdl);
						setResult(1, getIntent());
						finish();
					}
				});
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		categoryId = getIntent().getExtras().getString("categoryId");
		buttonId = getIntent().getExtras().getInt("buttonId");
		// The handler is handed to service.b before the worker thread starts.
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
			// A failure anywhere in this block leaves success false and the list unshown.
			categories = service.getChildCategories(categoryId).getC();
			for (CategoryInfo item : categories) {
				titleList.add(item.getTitle());
			}
			success = true;
		} catch (Exception e) {

		}
		return success;
	}
}
