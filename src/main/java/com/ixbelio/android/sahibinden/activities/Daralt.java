/*
 * Shows a refine-search screen whose rows are built from a category's search meta, with each row
 * showing the current value of one filter held in a shared SearchParameters object. onStart runs
 * SwitchTabTask, which loads params and meta off the UI thread in getData and then builds the rows
 * in prepareDatas on the UI thread. Tapping a row opens a picker activity with the params in a
 * Bundle. A picker that returns result code 1 hands back edited params through onActivityResult.
 * Checkbox rows edit params in place, and the search button passes the current params on to
 * AramaSonuclari.
 */
package com.ixbelio.android.sahibinden.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixbelio.android.sahibinden.ApplicationUtilities;
import com.ixbelio.android.sahibinden.Base;
import com.ixbelio.android.sahibinden.Classes.CategoryBreadcrumb;
import com.ixbelio.android.sahibinden.Classes.CategoryInfo;
import com.ixbelio.android.sahibinden.Classes.CategorySearchMetaAndJson;
import com.ixbelio.android.sahibinden.Classes.Element;
import com.ixbelio.android.sahibinden.Classes.MyHandler;
import com.ixbelio.android.sahibinden.Classes.RadioSelection;
import com.ixbelio.android.sahibinden.Classes.RangeInfo;
import com.ixbelio.android.sahibinden.Classes.SearchDetailAndJson;
import com.ixbelio.android.sahibinden.Classes.SearchParameters;
import com.ixbelio.android.sahibinden.Enum.Screens;
import com.ixbelio.android.sahibinden.MyActivity;
import com.ixbelio.android.sahibinden.R;
import com.ixbelio.android.sahibinden.lists.ListRadioSec;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Daralt extends MyActivity{
	final Context cnt =this;
	SwitchTabTask switchTabTask;
	CategorySearchMetaAndJson data;
	AlertDialog alert_ilanaciklama;
	AlertDialog alert_ok;
	AlertDialog alert_hata;
	int imageSize=20;
	boolean isFavorite=false;
	SearchDetailAndJson searchDetail;
	/**
	 * Category whose meta was last fetched, so getData fetches again only when params name a
	 * different category.
	 */
	String categoryId ="";
	/**
	 * Filter state shared by every row, passed to each picker and replaced by the copy a picker
	 * returns.
	 */
	SearchParameters params;
	/**
	 * Input-type tags, compared case-insensitively with each element's input type to choose how
	 * its row is built.
	 */
	static String CATEGORY ="CATEGORY";
	static String QUERY_TEXT ="QUERY_TEXT";
	static String CHECKBOX ="CHECKBOX";
	static String RADIO ="RADIO";
	static String COMBO ="COMBO";
	static String LIST ="LIST";
	static String RANGE ="RANGE";
	static String ADDRESS ="ADDRESS";
	static String GEOLOCATION ="GEOLOCATION";
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daralt);

		
	
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Base is rebuilt on each start, before the task runs, because onPostExecute and the row
		// click listeners use bs.
		bs = new Base(this, Screens.AnaSayfa);

        // showDialog false and showLoading true: the scroll view is swapped for the loading panel
        // until the rows are built.
        switchTabTask = new SwitchTabTask(false, true);
    	switchTabTask.execute();
    	bs.util.getMyProgressDialog().dismiss();
	}
	
	/**
	 * Runs on the AsyncTask worker thread, so it does the service calls and fills fields but
	 * touches no views.
	 */
	private void getData(){
		Bundle bdl = getIntent().getExtras();
		// Params are loaded only once; later runs keep whatever a picker handed back through
		// onActivityResult.
		if (params == null) {
            ApplicationUtilities app=(ApplicationUtilities) getApplication();
            if(app.getSearchParams()!=null)
            {
            	params=app.getSearchParams();
            	// Clearing the application copy makes it a one-time hand-off, so the next screen
            	// that reads it gets nothing stale.
            	app.setSearchParams(null);
            }else
            	params =(SearchParameters) bdl.getSerializable("params");
        }
		// Meta is fetched only when no saved search is loaded and the category differs from the
		// one last fetched.
		if (params != null && searchDetail == null && categoryId!=params.getCategory()) {
        	categoryId =params.getCategory();
        	data = service.getCategorySearchMeta(params.getCategory());
        }
		// A "searchId" extra overrides everything above on the first load: params are reset to an
		// empty set, and the meta comes from the saved search detail. prepareDatas then reads its
		// elements from searchDetail, not data, so later loads keep the edited params and fetch
		// no category meta.
		if(bdl != null && bdl.getString("searchId") != null && searchDetail == null){
			searchDetail = service.getFavoriteSearchDetail(bdl.getString("searchId"));
			params = new SearchParameters();
			data = new CategorySearchMetaAndJson();
			data.setC(searchDetail.getC().getSearchMeta());
		}
	}
	
    @SuppressWarnings({ "unchecked", "rawtypes" })
	private void setSelectedCategory(){
    	try {
			
		// Element 0's default value, read as JSON text from the saved search detail.
		String catss = getDefaultJsonString(0);
        List cats;
		cats =new ArrayList();
    	Object st = cats.getClass().newInstance();
    	
        Gson gson = new Gson();
        gson.fromJson(catss, st.getClass());
        for(CategoryBreadcrumb categoryBreadcrumb: (List<CategoryBreadcrumb>)cats){
        	CategoryInfo c =new CategoryInfo();
        	c.setCategoryId(String.valueOf(categoryBreadcrumb.getId()));
        	c.setTitle(categoryBreadcrumb.getLabel());
        	params.getCategoriList().add(c);
        }
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
        
    }
    
    /**
     * Walks response.searchMeta.sections[0].elements[i].defaultValue in the saved search JSON and
     * returns that array as text, or null if any step throws JSONException; searchDetail must be
     * set.
     */
    private String getDefaultJsonString(int i){
    	String s = null;
    	try {
			s = ((JSONObject) ((JSONObject) searchDetail.getJson().getJSONObject("response").getJSONObject("searchMeta").getJSONArray("sections").get(0)).getJSONArray("elements").get(i)).getJSONArray("defaultValue").toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return s;
    }
	
	private void getSearchParams(){
		setSelectedCategory();
	}
	
	/**
	 * Elements come from the first section only, from the saved search when one is loaded, else
	 * from the category meta.
	 */
	private void prepareDatas(){
		List<Element> elements =new ArrayList<Element>();
		if(searchDetail != null){
			elements=searchDetail.getC().getSearchMeta().getSections().get(0).getElements();
		} else {
			elements=data.getC().getSections().get(0).getElements();
		}
		LinearLayout linearLayout_main =(LinearLayout) findViewById(R.id.linearLayout_main);
		// The container is emptied first, so each rebuild after a picker returns replaces the rows
		// rather than adding to them.
		linearLayout_main.removeAllViewsInLayout();
		linearLayout_main.removeAllViews();
		for (int i = 0; i < elements.size(); i++) {
			boolean isAdded=true;
			// Sets the row's background shape: with 3 elements, indexes 0, 1 and 2 get top, middle
			// and bottom; a single element gets bottom, because the last-index check runs after
			// the top default.
			String position ="top";
			if(i< elements.size()-1 && i!=0)
				position="middle";
			if (i == elements.size() - 1) {
                position = "bottom";
			}
			
			if(elements.get(i).getInputType().equalsIgnoreCase(CATEGORY)){
				String navstr ="";
				List<CategoryInfo> nav=params.getCategoriList();
				if(nav!=null){
					// Titles are joined as " > A > B"; dropping the first two characters leaves "
					// A > B", so the ">" before the first title is removed.
					for (int j = 0; j < nav.size(); j++) {
							navstr+=" > "+ nav.get(j).getTitle();
					}
					if(navstr.length()>2)
						navstr= navstr.substring(2);
				}
				RelativeLayout rlyl=getRowLayoutMain(position, 99, "Kategori", navstr, elements.get(i).getInputType(),elements.get(i).getName());
				Bundle bdl = new Bundle();
		    	bdl.putSerializable("params", params);
				// The Bundle holds the params as they are now; the picker edits that copy and
				// returns it for onActivityResult to adopt.
				rlyl.setOnClickListener(bs.getClickListener(KategoriSec.class, bdl,false,false,4, false));
				linearLayout_main.addView(rlyl);
			}else if(elements.get(i).getInputType().equalsIgnoreCase(QUERY_TEXT)){
				String selectedValue="";
				if(params.getQueryText()!=null)
					selectedValue= params.getQueryText();
				RelativeLayout rlyl_adr=getRowLayoutMain(position, 99, elements.get(i).getLabel(), selectedValue, elements.get(i).getInputType(),elements.get(i).getName());
				Bundle bdl = new Bundle();
				bdl.putSerializable("params", params);
				bdl.putSerializable("element", elements.get(i));
				rlyl_adr.setOnClickListener(bs.getClickListener(QueryText.class, bdl,false,false,4, false));
				linearLayout_main.addView(rlyl_adr);
			}else if(elements.get(i).getInputType().equalsIgnoreCase(CHECKBOX)){
				
				// Checkbox rows get no click-through to a picker; the row itself toggles the box
				// set up in getRightCheckBox.
				RelativeLayout rlyl=getRowLayoutMain(position, 99, elements.get(i).getLabel(), elements.get(i).getLabel(), elements.get(i).getInputType(),elements.get(i).getName());
				linearLayout_main.addView(rlyl);
			}else if(elements.get(i).getInputType().equalsIgnoreCase(RADIO)){
				// Radio, combo and list rows all read the saved choice by element name and open
				// the same ListRadioSec picker.
				RadioSelection rds = params.getRadioSelectionFromName(elements.get(i).getName());
				String selectedValue="";
				if(rds!= null)
					selectedValue= rds.getSelectedLabel();
				RelativeLayout rlyl_adr=getRowLayoutMain(position, 99, elements.get(i).getLabel(), selectedValue, elements.get(i).getInputType(),elements.get(i).getName());
				Bundle bdl = new Bundle();
				bdl.putSerializable("params", params);
				bdl.putSerializable("element", elements.get(i));
				rlyl_adr.setOnClickListener(bs.getClickListener(ListRadioSec.class, bdl,false,false,4, false));
				linearLayout_main.addView(rlyl_adr);
				
            }else if(elements.get(i).getInputType().equalsIgnoreCase(COMBO)){
            	RadioSelection rds = params.getRadioSelectionFromName(elements.get(i).getName());
            	String selectedValue="";
            	if(rds!= null)
            		selectedValue= rds.getSelectedLabel();
				RelativeLayout rlyl_adr=getRowLayoutMain(position, 99, elements.get(i).getLabel(), selectedValue, elements.get(i).getInputType(),elements.get(i).getName());
				Bundle bdl = new Bundle();
				bdl.putSerializable("params", params);
				bdl.putSerializable("element", elements.get(i));
				rlyl_adr.setOnClickListener(bs.getClickListener(ListRadioSec.class, bdl,false,false,4, false));
				linearLayout_main.addView(rlyl_adr);
			}else if(elements.get(i).getInputType().equalsIgnoreCase(LIST)){
				RadioSelection rds = params.getRadioSelectionFromName(elements.get(i).getName());
				String selectedValue="";
				if(rds!= null)
					selectedValue= rds.getSelectedLabel();
				RelativeLayout rlyl_adr=getRowLayoutMain(position, 99, elements.get(i).getLabel(), selectedValue, elements.get(i).getInputType(),elements.get(i).getName());
				Bundle bdl = new Bundle();
				bdl.putSerializable("params", params);
				bdl.putSerializable("element", elements.get(i));
				rlyl_adr.setOnClickListener(bs.getClickListener(ListRadioSec.class, bdl,false,false,4, false));
				linearLayout_main.addView(rlyl_adr);
			}else if(elements.get(i).getInputType().equalsIgnoreCase(RANGE)){
				// The "price" range uses the flat min, max and currency fields of params and its
				// own FiyatAraligi picker; other ranges are looked up by element name.
				if(elements.get(i).getName().equalsIgnoreCase("price")){
					String add ="";
					params.getRadioSelectionFromName(elements.get(i).getName());
					// Text shows only when both bounds are set, e.g. min 100, max 500 and a
					// currency give "100 - 500 " followed by the currency label.
					if(params.getMin() !=null && params.getMax() !=null){
						add +=(params.getMin()!=null) ? params.getMin():"";
						add +=" - ";
						add +=(params.getMax()!=null) ? params.getMax():"";
						add +=" "; // currency
						add +=(params.getCurrencyType()!=null)? Base.getCurrencyLabel(params.getCurrencyType()) : "";
					}
					RelativeLayout rlyl_adr=getRowLayoutMain(position, 99, elements.get(i).getLabel(), add, elements.get(i).getInputType(),elements.get(i).getName());
					Bundle bdl = new Bundle();
					bdl.putSerializable("params", params);
					rlyl_adr.setOnClickListener(bs.getClickListener(FiyatAraligi.class, bdl,false,false,4, false));
					linearLayout_main.addView(rlyl_adr);
					
				}else{
					String add ="";
					RangeInfo rangeInfo=params.getRangeFromName(elements.get(i).getName());
					// Either bound is enough here, e.g. only min 2000 gives "2000 - ".
					if(rangeInfo !=null && (rangeInfo.getMin() != null || rangeInfo.getMax() != null)){
						add +=(rangeInfo.getMin()!=null) ? rangeInfo.getMin():"";
						add +=" - ";
						add +=(rangeInfo.getMax()!=null) ? rangeInfo.getMax():"";
					}
					RelativeLayout rlyl_adr=getRowLayoutMain(position, 99, elements.get(i).getLabel(), add, elements.get(i).getInputType(),elements.get(i).getName());
					Bundle bdl = new Bundle();
					bdl.putSerializable("params", params);
					bdl.putSerializable("element", elements.get(i));
					rlyl_adr.setOnClickListener(bs.getClickListener(Range.class, bdl,false,false,4, false));
					linearLayout_main.addView(rlyl_adr);
					
				}
			}else if(elements.get(i).getInputType().equalsIgnoreCase(ADDRESS)){
				String add ="";
				// Each level is appended only when its parent level is set, giving e.g. "Country >
				// City > Town".
				if(params.getCountry() !=null){
					add +=params.getCountry().getLabel();
					if(params.getCity() !=null){
						add+=" > "+params.getCity().getLabel();
						if(params.getTown()!=null){
							add+=" > "+params.getTown().getLabel();
							if(params.getDistrict()!=null){
								add+=" > "+params.getDistrict().getLabel();
							}
						}
					}
				}
				RelativeLayout rlyl_adr=getRowLayoutMain(position, 99, elements.get(i).getLabel(), add, elements.get(i).getInputType(),elements.get(i).getName());
				Bundle bdl = new Bundle();
				bdl.putSerializable("params", params);
				rlyl_adr.setOnClickListener(bs.getClickListener(AdresSec.class, bdl,false,false,4, false));
				linearLayout_main.addView(rlyl_adr);
			} else
				isAdded = false;
			// Separators go only between rows, never after the last element's row.
			if(i != elements.size() - 1 && isAdded)
				linearLayout_main.addView(getSeperator());
		}
	}
	
	private ImageView getSeperator(){
		Drawable seperator = getResources().getDrawable(R.drawable.btn_list_separator);
		ImageView img = new ImageView(this);
		img.setBackgroundDrawable(seperator);
		return img;
	}
	
	@SuppressWarnings("deprecation")
	private RelativeLayout getRowLayoutMain(String position,int index,String label,String value,String InputType,String name){
		RelativeLayout lyt1 = new RelativeLayout(this);
		// The row id is 10000 plus index.
		lyt1.setId(10000+index);
		Drawable backg =getResources().getDrawable(R.drawable.btn_list_top);
		// Checkbox rows use one set of drawables and all other rows use the "_x" set; the position
		// picks top, center or bottom.
		if(position.equalsIgnoreCase("top")){
			if(!InputType.equalsIgnoreCase(CHECKBOX))
				backg=getResources().getDrawable(R.drawable.btn_list_arrow_top_x);
			else
				backg=getResources().getDrawable(R.drawable.btn_list_arrow_top);
		}
		else if(position.equalsIgnoreCase("bottom")){
			if(!InputType.equalsIgnoreCase(CHECKBOX))
				backg=getResources().getDrawable(R.drawable.btn_list_arrow_bottom_x);
			else
				backg=getResources().getDrawable(R.drawable.btn_list_bottom);
		}
		else{
			if(!InputType.equalsIgnoreCase(CHECKBOX))
				backg=getResources().getDrawable(R.drawable.btn_list_arrow_center_x);
			else
				backg=getResources().getDrawable(R.drawable.btn_list_center);
		}
		lyt1.setBackgroundDrawable(backg);
		lyt1.setGravity(Gravity.CENTER_HORIZONTAL);
		// Sizes are given in dp and turned into pixels rounded to nearest; at density 1.5, padding
		// is 15 px and width is 447 px.
		float scale=getResources().getDisplayMetrics().density;
		int padding = (int) (10*scale + 0.5f);int width=(int) (298*scale + 0.5f);
		lyt1.setPadding(padding, 0, 0, 0);
		RelativeLayout.LayoutParams params_lyt1=new RelativeLayout.LayoutParams(width,LayoutParams.WRAP_CONTENT);
		lyt1.setLayoutParams(params_lyt1);
		
		LinearLayout lyt_name =new LinearLayout(this);
		RelativeLayout.LayoutParams params_name=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		params_name.addRule(RelativeLayout.CENTER_VERTICAL);
		lyt_name.setLayoutParams(params_name);
		TextView txt_name = new TextView(this);
		txt_name.setText(label);
		SetTextStyleLabel(txt_name);
		LayoutParams params_txt_name=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		txt_name.setLayoutParams(params_txt_name);
		txt_name.setLines(1);
		lyt_name.addView(txt_name);
		lyt1.addView(lyt_name);
		
		
		if(InputType.equalsIgnoreCase(CHECKBOX))
			lyt1.addView(getRightCheckBox(position, value, InputType, name,lyt1));
		else
			lyt1.addView(getRightStandart(position, value, InputType));
		return lyt1;
	}
	private  void SetTextStyleLabel(TextView txt_name){
		txt_name.setTextColor(getResources().getColor(R.color.BlackColor));
	}
	
	/**
	 * Builds the right-hand checkbox and wires both it and the whole row to the name's entry in
	 * params' check list.
	 */
	private LinearLayout getRightCheckBox(String position,String value,String InputType,final String name,RelativeLayout lyt){
		float scale=getResources().getDisplayMetrics().density;
		int padding=(int) (10*scale + 0.5f);
		LinearLayout lyt_value = new LinearLayout(this);
		RelativeLayout.LayoutParams params_value=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		params_value.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params_value.addRule(RelativeLayout.CENTER_VERTICAL);
		lyt_value.setLayoutParams(params_value);
		// The top row's checkbox sits 30 dp in from the right edge instead of 10 dp.
		if(position.equalsIgnoreCase("top"))
			padding=(int) (30*scale + 0.5f);
		lyt_value.setPadding(0, 0, padding, 0);
		final CheckBox chk_value = new CheckBox(this);
		// Initial state mirrors the check list, so rows rebuilt after a picker returns keep their
		// ticks.
		if(params.getCheckList().indexOf(name)>=0)
			chk_value.setChecked(true);
		chk_value.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isCheck) {
				// A change event fires only when the state actually flips, so a name is added or
				// removed once per toggle.
				if(chk_value.isChecked())
					params.getCheckList().add(name);
				else
					params.getCheckList().remove(name);
			}
		});
		
		// Tapping anywhere on the row flips the box, which runs the change listener above and
		// updates params.
		lyt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chk_value.setChecked(!chk_value.isChecked());
			}
		});
		
		
		
		LayoutParams params_txt_value=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		chk_value.setLayoutParams(params_txt_value);
		lyt_value.addView(chk_value);
		return lyt_value;
	}
	
	/**
	 * Builds the right-hand value text, padded 30 dp on each side by default.
	 */
	private LinearLayout getRightStandart(String position,String value,String InputType){
		float scale=getResources().getDisplayMetrics().density;
		int paddingRight=(int) (30*scale + 0.5f);	
		int paddingLeft=(int) (30*scale + 0.5f);
		LinearLayout lyt_value = new LinearLayout(this);
		RelativeLayout.LayoutParams params_value=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		params_value.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params_value.addRule(RelativeLayout.CENTER_VERTICAL);
		lyt_value.setLayoutParams(params_value);
		
		// Category and address rows get a wider left padding, 60 dp and 50 dp.
		if(InputType.equalsIgnoreCase(CATEGORY)){
			paddingRight=(int) (30*scale + 0.5f);
			paddingLeft=(int) (60*scale + 0.5f);
		}
		if(InputType.equalsIgnoreCase(ADDRESS)){
			paddingRight=(int) (30*scale + 0.5f);
			paddingLeft=(int) (50*scale + 0.5f);
		}
			
		lyt_value.setPadding(paddingLeft, 0, paddingRight, 0);
		
		TextView txt_value = new TextView(this);
		txt_value.setText(value);
		LayoutParams params_txt_value=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		txt_value.setLayoutParams(params_txt_value);
		txt_value.setLines(1);
		lyt_value.addView(txt_value);
		return lyt_value;
	}
	
	/**
	 * Hooks this screen's handler into the service's b so it receives that object's messages, then
	 * wires the search button.
	 */
	private void SetButtons() {
		service.b.setHand(handler);
		Button Btn_daralt =(Button)findViewById(R.id.Btn_daralt);
		Btn_daralt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bdl = new Bundle();
		    	bdl.putSerializable("params", params);
				// The current params, including ticks made on this screen, go to the results
				// screen.
				bs.startNewIntent(AramaSonuclari.class, bdl);	
				
			}
		});
	}
	
	/**
	 * Dismisses the progress dialog on every message; only what == 1 goes on to doOk.
	 */
	MyHandler handler = new MyHandler(this){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
	        bs.util.getMyProgressDialog().dismiss();
	        if(msg.what == 1)
	        	doOk();
		}
    	
		
    };
    
    
	private void doOk(){
		alert_ok.show();
		// Each success flips isFavorite, so it tracks alternating results rather than being set to
		// a fixed value.
		isFavorite=!isFavorite;
	}
	private void doError(){
		alert_hata.show();
	}
	

    private void createAlertDialogs(){
    	
    }

	
/**
 * Only result code 1 is handled; any other code leaves params and the rows as they are.
 */
protected void onActivityResult( int requestCode, int resultCode, Intent data) {

	switch (resultCode) {
	case 1:
		// The returned params replace the current ones, so the next build and the search button
		// use the picker's edits.
		params =(SearchParameters) data.getExtras().getSerializable("params");
		// The rows are rebuilt here only when the result intent names ListRadioSec as its
		// component.
		if(data.getComponent().getClassName().equalsIgnoreCase("com.ixbelio.android.sahibinden.lists.ListRadioSec")){
			SwitchTabTask switchTabTask = new SwitchTabTask(false, true);
	    	switchTabTask.execute();
		}
	
		// Checked for null and showing first, because the dialog may never have been opened on
		// this path.
		if(bs.util.getMyProgressDialog() != null && bs.util.getMyProgressDialog().isShowing()){
			bs.util.getMyProgressDialog().hide();
		}
	break;

	}
	super.onActivityResult(requestCode, resultCode, data);
}

    
@SuppressWarnings("unused")
private class SwitchTabTask extends AsyncTask<Integer, Void, Void> {
        boolean showDialog;
        boolean showLoading;
        
        public SwitchTabTask(boolean showDialog, boolean showLoading) {
            this.showDialog = showDialog;
            this.showLoading = showLoading;
        }
        
        /**
         * Defaults to a progress dialog with no loading panel.
         */
        public SwitchTabTask() {
            this(true, false);
        }
        
        @Override
        protected void onPreExecute() {
        	// Hides the form and shows the loading panel before the background load starts.
        	if(showLoading){
        		findViewById(R.id.ScrollView).setVisibility(View.GONE);
        		findViewById(R.id.linearLayout_loading).setVisibility(View.VISIBLE);
        	}
        }
        
		@Override
        protected Void doInBackground(Integer...params) {
			getData();
	        return null;
        }
        
        @Override
		protected void onPostExecute(Void result) {
        	try {
        		bs.doAll();
        		// Rows, dialogs and buttons are built only when meta was loaded; otherwise only
        		// the common Base setup runs.
        		if (data != null) {
		            prepareDatas();
		            createAlertDialogs();
		            SetButtons();
		        }
            
        		if(showDialog)
        			bs.util.getMyProgressDialog().dismiss();
            
        		// Restores the form in place of the loading panel once the rows exist.
        		if(showLoading){
        			findViewById(R.id.ScrollView).setVisibility(View.VISIBLE);
        			findViewById(R.id.linearLayout_loading).setVisibility(View.GONE);
        		}
        		
        		switchTabTask.finalize();
        		// The field is cleared once the task has finished its UI work.
        		switchTabTask = null;
        	}catch(Exception e){
        		
			} catch (Throwable e){
        		e.printStackTrace();
			}
        }
        
}

}
