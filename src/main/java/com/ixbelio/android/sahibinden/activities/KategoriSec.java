/*
 * Lets the user pick a category path one level at a time, with one button per level drawn from
 * layout buttons named Btn_cat1, Btn_cat2 and so on. SetButtons draws the path already stored in
 * the SearchParameters passed in as "params". Each button opens ListKategoriSec with the parent
 * category id and its own position. When a pick comes back in onActivityResult, addCategoryButton
 * redraws the buttons from that position on, and the stored path is cut back and extended to
 * match. The back key clears the other search filters and returns the updated params to the
 * caller.
 */
package com.ixbelio.android.sahibinden.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.ixbelio.android.sahibinden.Base;
import com.ixbelio.android.sahibinden.Classes.CategoryInfo;
import com.ixbelio.android.sahibinden.Classes.SearchParameters;
import com.ixbelio.android.sahibinden.Enum.Screens;
import com.ixbelio.android.sahibinden.MyActivity;
import com.ixbelio.android.sahibinden.R;
import com.ixbelio.android.sahibinden.lists.ListKategoriSec;

import java.util.ArrayList;
import java.util.List;

public class KategoriSec extends MyActivity {

	AlertDialog alert_hata, alert_ok, alert_gecersiz;
	String categoryName;
	/**
	 * Search state shared with the caller; its category list holds the chosen path, root first.
	 */
	SearchParameters params;
	Boolean result = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kategorisec);
		params = (SearchParameters)getIntent().getExtras().getSerializable("params");
		bs = new Base(this, Screens.AnaSayfa);
		bs.doAll();
		SetButtons();
	}

	/**
	 * Example: path [A, B] with B having children gives Btn_cat1 A with parent id null, Btn_cat2 B
	 * with A's id, and a blue Btn_cat3 prompt carrying B's id. If B has no children, Btn_cat2 gets
	 * the bottom background and no prompt is shown.
	 */
	private void SetButtons() {

		Bundle bundle_kategory = new Bundle();

		List<CategoryInfo> cbc;
		if (params.getCategoriList() != null)
			cbc = params.getCategoriList();
		else {
			// Kept in params too, so the first pick has a list to go into.
			cbc = new ArrayList<CategoryInfo>();
			params.setCategoriList(cbc);
		}
		int i = 0;
		for (; i < cbc.size(); i++) {
			bundle_kategory = new Bundle();
			// Looks the button up by name; getIdentifier returns 0 when no id of that name exists.
			int resID = getResources().getIdentifier("Btn_cat" + (i + 1), "id", "com.ixbelio.android.sahibinden");
			String catIdstr = null;
			// A level's picker lists the children of the level above, so button i+1 carries the id
			// of entry i-1, and the first button carries null.
			if(i>0)
				catIdstr = String.valueOf(cbc.get(i-1).getCategoryId());
			bundle_kategory.putString("categoryId",catIdstr);
			bundle_kategory.putInt("buttonId",i+1);
			Button Btn_cat = (Button) findViewById(resID);
			Btn_cat.setText(cbc.get(i).getTitle());
			Btn_cat.setOnClickListener(bs.getClickListener(ListKategoriSec.class,bundle_kategory, false, false, 4));
			Btn_cat.setVisibility(View.VISIBLE);
			// Only the first button gets the top background; the last one may be switched to the
			// bottom one below.
			if (i == 0)
				Btn_cat.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_list_top_x));
			else
				Btn_cat.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_list_center_x));
			Btn_cat.setTextColor(getResources().getColor(R.color.BlackColor));

		}

		// Here i equals the path length, so Btn_cat(i+1) is the slot after the last chosen level.
		if (i > 0) {
			// hasChildren is a string, and only "true" in any letter case counts.
			if(cbc.get(i-1).getHasChildren()!=null && cbc.get(i-1).getHasChildren().equalsIgnoreCase("true"))
			{		
				int resID = getResources().getIdentifier("Btn_cat" + (i + 1), "id", "com.ixbelio.android.sahibinden");
				Button Btn_cat = (Button) findViewById(resID);
				bundle_kategory = new Bundle();
				bundle_kategory.putString("categoryId",String.valueOf(cbc.get(i-1).getCategoryId()));
				bundle_kategory.putInt("buttonId", i+1);
				Btn_cat.setOnClickListener(bs.getClickListener(ListKategoriSec.class,bundle_kategory, false, false, 4));
				Btn_cat.setVisibility(View.VISIBLE);
				Btn_cat.setText(getResources().getString(R.string.Seciniz));
				Btn_cat.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_list_arrow_bottom_x));
				Btn_cat.setTextColor(getResources().getColor(R.color.BlueColor));
			}
			else
			{
				int resID = getResources().getIdentifier("Btn_cat" + i, "id", "com.ixbelio.android.sahibinden");
				Button Btn_cat = (Button) findViewById(resID);
				Btn_cat.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_list_bottom_x));
			}
		}
		
		//kategori listesi bossa ilk buton kategori secim listesini acar
		if(cbc.size()==0)
		{
			// bundle_kategory is still the empty Bundle from the start, since the loop did not
			// run.
			bundle_kategory.putString("categoryId", null);
			bundle_kategory.putInt("buttonId",1);
			Button Btn_cat1 = (Button) findViewById(R.id.Btn_cat1);
			Btn_cat1.setOnClickListener(bs.getClickListener(ListKategoriSec.class,bundle_kategory, false, false, 4));

		}

	}
	
	/**
	 * Called with the position of the button whose pick came back. Later buttons are hidden and
	 * the picked one shows the new title. The next one becomes a "Seciniz" prompt only if the new
	 * category has children.
	 */
	private void addCategoryButton(String id, String title, String hasChildren, int buttonId) {
		int siraOnceki1=buttonId+1;
		int resIDOnceki1=getResources().getIdentifier("Btn_cat" + siraOnceki1, "id", "com.ixbelio.android.sahibinden");
		// Hides every later button, stopping at the first name that has no matching id.
		while(resIDOnceki1!=0)
		{
			findViewById(resIDOnceki1).setVisibility(View.GONE);
			siraOnceki1++;
			resIDOnceki1=getResources().getIdentifier("Btn_cat" + siraOnceki1, "id", "com.ixbelio.android.sahibinden");
		}
		Bundle bdl = new Bundle();

		int sira = buttonId+1;
		int siraOnceki = buttonId;
		int resIDOnceki = getResources().getIdentifier("Btn_cat" + siraOnceki, "id", "com.ixbelio.android.sahibinden");
		final Button Btn_catOnceki = (Button) findViewById(resIDOnceki);
		Btn_catOnceki.setText(title);
		// Button 1 keeps the top background; any later one gets the middle one.
		if (siraOnceki != 1)
			Btn_catOnceki.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_list_center_x));
		else
			Btn_catOnceki.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_list_top_x));
		Btn_catOnceki.setTextColor(getResources().getColor(R.color.BlackColor));

		int resID = getResources().getIdentifier("Btn_cat" + sira, "id", "com.ixbelio.android.sahibinden");
		Button Btn_cat = (Button) findViewById(resID);
		if (hasChildren.equalsIgnoreCase("true")) {
			bdl.putString("categoryId", id);
			bdl.putInt("buttonId", sira);
			Btn_cat.setOnClickListener(bs.getClickListener(ListKategoriSec.class, bdl, false, false, 4));
			Btn_cat.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_list_arrow_bottom_x));
			Btn_cat.setTextColor(getResources().getColor(R.color.BlueColor));
			Btn_cat.setVisibility(View.VISIBLE);
			Btn_cat.setText(getResources().getString(R.string.Seciniz));
		} else
		{
			// For a category without children, the picked button closes the path with the bottom
			// background and no prompt follows it.
			Btn_catOnceki.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_list_bottom_x));
			Btn_catOnceki.setTextColor(getResources().getColor(R.color.BlackColor));
		}


	}
	
	 @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
	    	boolean OK=true;
	        if (keyCode == KeyEvent.KEYCODE_BACK)
	        {
	        	// Only the filters are reset; the category and the category list are kept and sent
	        	// back.
	        	clearParams();
				Bundle bdl = new Bundle();
				bdl.putSerializable("params", params);
				getIntent().putExtras(bdl);
				// The same intent, now carrying params, is returned with result code 1.
				setResult(1, getIntent());
				finish();
	        }
	        else
	        {
	        	OK=super.onKeyDown(keyCode, event);
	        }
	    	return OK;
		}

	 private void clearParams()
	 {
		 params.setCheckList(new ArrayList<>());
		 params.setCity(null);
		 params.setDistanceMax(null);
		 params.setDistrict(null);
		 params.setLat(null);
		 params.setLocation(null);
		 params.setLon(null);
		 params.setMax(null);
		 params.setMin(null);
		 params.setP(null);
		 params.setQueryText(null);
		 params.setQueryText_type(null);
		 params.setRadio_List(new ArrayList<>());
		 params.setRange_List(new ArrayList<>());
		 params.setTown(null);
		 params.setUserId(null);
	 }
	 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode){
        
        // Result code 1 carries the chosen CategoryInfo and the position of the button that opened
        // the picker.
        case 1:
				Bundle bdl1 = data.getExtras();
				CategoryInfo categoryInfo=(CategoryInfo)bdl1.getSerializable("CategoryInfo");
				String categoryId = categoryInfo.getCategoryId();
				params.setCategory(categoryId);
				String categoryTitle = categoryInfo.getTitle();
				String hasChildren = categoryInfo.getHasChildren();
				int buttonId = bdl1.getInt("buttonId");
				addCategoryButton(categoryId,categoryTitle,hasChildren,buttonId);
			
			// Drops the picked level and every deeper one before adding the new pick. Example:
			// path [A, B, C] and a pick from button 2 removes B and C, leaving [A, new].
			List<CategoryInfo> removingItems = new ArrayList<CategoryInfo>();
			for(int i=buttonId-1; i<params.getCategoriList().size(); i++)
				removingItems.add(params.getCategoriList().get(i));
			params.getCategoriList().removeAll(removingItems);
			CategoryInfo c = new CategoryInfo();
			c.setCategoryId(categoryId);
			c.setTitle(categoryTitle);
			c.setHasChildren(hasChildren);
			params.getCategoriList().add(c);
		break;
		
		default:
                break;        
        }
		
		 super.onActivityResult(requestCode, resultCode, data);
		
	}

}
