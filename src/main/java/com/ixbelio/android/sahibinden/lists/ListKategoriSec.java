/*
 * Shows the child categories of the categoryId extra and returns the one the user taps. Each
 * onStart resets the list and starts a fresh ListLoaderTask, whose background step calls setList
 * and whose post step installs a one-section ListAdapter; onStop cancels the running task. Rows
 * are inflated by hand, with an icon only under two specific parent ids. Tapping a title returns
 * the CategoryInfo and the incoming buttonId with result code 1.
 */
package com.ixbelio.android.sahibinden.lists;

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
import android.widget.TextView;

import com.ixbelio.android.sahibinden.Classes.CategoryInfo;
import com.ixbelio.android.sahibinden.Helpers.SectionListAdapter;
import com.ixbelio.android.sahibinden.MyListActivity;
import com.ixbelio.android.sahibinden.R;

import java.util.ArrayList;
import java.util.List;

public class ListKategoriSec extends MyListActivity {

	List<CategoryInfo> categoryList;
	private ListAdapter adapter;
	/**
	 * Stays null if the extra is absent, in which case every row hides its icon.
	 */
	String categoryId = null;
	/**
	 * Echoed back unchanged in the result bundle; getInt yields 0 when the extra is missing.
	 */
	int buttonId;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		categoryId = getIntent().getExtras().getString("categoryId");
		buttonId = getIntent().getExtras().getInt("buttonId");
	}

	private boolean setList() {
		boolean success = false;
		try {
			// If the call throws, categoryList keeps the empty list set in onStart, so the adapter
			// shows zero rows; a null from getC is also handled, as getRowCount treats it as zero.
			categoryList = service.getChildCategories(categoryId).getC();
			success = true;
		} catch (Exception e) {
		}
		return success;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The adapter of an earlier start is let go first: its list is replaced here and by the
		// load without the list view being told.
		setListAdapter(null);
		// Starting from an empty list means a failed load shows nothing rather than data from an
		// earlier start.
		categoryList = new ArrayList<CategoryInfo>();
		// A new task is made each time because an AsyncTask instance can only be executed once.
		listTask = new ListLoaderTask();
		listTask.execute();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (listTask != null) {
			// A cancelled AsyncTask does not reach onPostExecute, so no adapter is installed after
			// the activity has stopped.
			listTask.cancel(true);
		}
	}

	private ListLoaderTask listTask = null;

	private class ListLoaderTask extends AsyncTask<Integer, Void, Void> {

		public ListLoaderTask() {

		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(final Integer... params) {
			// The success flag is discarded; both outcomes go on to onPostExecute, which shows
			// whatever categoryList holds.
			setList();
			return null;
		}

		@Override
		protected void onPostExecute(final Void result) {
			try {
				// Runs on the UI thread, after doInBackground has replaced categoryList.
				adapter = new ListAdapter();
				setListAdapter(adapter);
				util.getMyProgressDialog().hide();
				int elementCount = 0;
				if (null != categoryList) {
					elementCount += categoryList.size();
				}
			} catch (final Exception e) {
			}
		}
	}

	private class ListAdapter extends SectionListAdapter implements
			AbsListView.OnScrollListener {
		private static final int CONTENTS = 0;

		public ListAdapter() {
			super();
		}

		// セクションの数を返す
		@Override
		public int getSectionCount() {

			// With one section, every row belongs to CONTENTS and row positions index categoryList
			// directly.
			return 1;
		}

		@Override
		public int getRowCount(final int section) {
			// Any section other than CONTENTS, or a null list, counts as zero rows.
			int count = 0;
			switch (section) {
			case CONTENTS:
				if (null != categoryList) {
					count = categoryList.size();
				}
				break;
			default:
				break;
			}
			return count;
		}

		@Override
		public boolean isEnabled(final int section, final int row) {
			switch (section) {

			case CONTENTS:
				return true;
			default:
				return true;
			}
		}

		@Override
		public View getView(final int section, final int position,
				View convertView, final ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused, so each row is
			// built from scratch.
			LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout item = (LinearLayout) li.inflate(
					R.layout.simple_list_item_single_choice, null);
			TextView text1 = (TextView) item.findViewById(R.id.text1);
			final CategoryInfo content = categoryList.get(position);
			text1.setText(content.getTitle());
			// Selection is handled by the title's own click listener, not by onItemClick, which
			// only defers to the superclass.
			text1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bdl = new Bundle();
					bdl.putSerializable("CategoryInfo", content);
					 // The same buttonId value is attached to every row's result.
					 bdl.putInt("buttonId", buttonId);
					getIntent().putExtras(bdl);
					setResult(1, getIntent());
					finish();
				}
			});
			ImageView imageView_icon = (ImageView) item
					.findViewById(R.id.imageView_icon);
			if (categoryId != null) {
				// Icons are looked up only when the parent id is "3530" or "3531"; every other
				// case hides the icon.
				if (categoryId.equalsIgnoreCase("3530")
						|| categoryId.equalsIgnoreCase("3531")) {
					// The drawable name is "categoryicon_" plus the icon name without hyphens,
					// e.g. "a-b" becomes "categoryicon_ab"; getIdentifier returns 0 when no such
					// drawable exists.
					int resId = getResources().getIdentifier(
							"categoryicon_"
									+ content.getIconName().replace("-", ""),
							"drawable", "com.ixbelio.android.sahibinden");
					if (resId > 0)
						imageView_icon.setImageResource(resId);
					else
						imageView_icon.setVisibility(View.GONE);
				} else
					imageView_icon.setVisibility(View.GONE);
			} else
				imageView_icon.setVisibility(View.GONE);

			return item;
		}

		@Override
		public void onScrollStateChanged(final AbsListView view,
				final int scrollState) {
		}

		@Override
		public void onScroll(final AbsListView view,
				final int firstVisibleItem, final int visibleItemCount,
				final int totalItemCount) {
		}

		@Override
		public void onItemClick(final AdapterView<?> parent, final View view,
				final int section, final int row, final long id) {
			super.onItemClick(parent, view, section, row, id);
		}

		@Override
		public boolean onItemLongClick(final AdapterView<?> parent,
				final View view, final int section, final int row,
				final long id) {
			// Returning false leaves long clicks unconsumed.
			return false;
		}

	}

}
