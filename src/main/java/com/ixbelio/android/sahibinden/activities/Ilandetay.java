/*
 * Shows the full detail page for one classified listing. On start an AsyncTask hides the scroll
 * view, loads the listing on a background thread using the intent extra "textView_Id", then back
 * on the UI thread fills the header, the image flipper with its dot indicators, and the main and
 * condensed attribute rows. It also builds the dialogs, the buttons and the call prompt. Listing
 * state lives in ilan and isFavorite: the menus, the dialogs and the favourite toggle all read it.
 * Adding or removing a favourite runs on a worker thread and reports back through handler. A touch
 * listener on each image either swipes the flipper or opens the full-screen slider.
 */
package com.ixbelio.android.sahibinden.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ixbelio.android.sahibinden.Base;
import com.ixbelio.android.sahibinden.Classes.AttributeObj;
import com.ixbelio.android.sahibinden.Classes.CategoryBreadcrumb;
import com.ixbelio.android.sahibinden.Classes.ClassifiedDetail;
import com.ixbelio.android.sahibinden.Classes.MyHandler;
import com.ixbelio.android.sahibinden.Enum.Screens;
import com.ixbelio.android.sahibinden.Helpers.ImageLoader;
import com.ixbelio.android.sahibinden.MyActivity;
import com.ixbelio.android.sahibinden.R;
import com.ixbelio.android.sahibinden.share.Share;

import java.util.List;

public class Ilandetay extends MyActivity {
	/**
	 * Number of image slots the layout is expected to hold in both the flipper and the dot strip.
	 * getIlan removes the unused ones with removeViews(i, imageSize-i): 3 images removes 17
	 * children, starting at index 3.
	 */
	static int imageSize=20;
	/**
	 * Localized labels, loaded in onStart. getRowLayoutMain compares a row's label with
	 * IlanSahibiniAra and IletisimBilgileri to give those two rows the arrow background and wider
	 * right padding.
	 */
	private String IlanNumarasi;
	private String IlanSahibiniAra;
	private String IlanTarihi;
	private String IletisimBilgileri;
	AlertDialog alert_hata ;
	AlertDialog alert_ilanaciklama;
	AlertDialog alert_ok;
	/**
	 * Stays null until the background load finishes. onStart uses null to decide whether to fetch,
	 * and onPrepareOptionsMenu uses it to decide whether to show the menu.
	 */
	ClassifiedDetail ilan;
	 /**
	  * Built by cratePhoneCall only when the seller has a mobile number. Otherwise it stays null
	  * and every show() call sits in a try that swallows the exception.
	  */
	 AlertDialog phoneCallAlert;
	
	 /**
	  * Kept as a field so onDestroy can cancel a load that is still running.
	  */
	 SwitchTabTask switchTabTask ;
	 
	
	

    /**
     * Touch-down coordinates, in view pixels, recorded by Slayder on ACTION_DOWN and compared
     * against the lift-off point on ACTION_UP or ACTION_CANCEL.
     */
    private float  downXValue=0,downYValue=0;
   /**
    * One listener instance is attached to every visible image layout, so all images share the down
    * coordinates above.
    */
   Slayder slayt = new Slayder();
   /**
    * Activity context used by the inner touch listener to load the slide animations.
    */
   final Context cnt=this;
   /**
    * Copied from ilan at the end of getIlan and flipped by doOk after a successful add or remove.
    * It chooses the menu title, the dialog texts and whether the worker thread adds or removes.
    */
   boolean isFavorite=false;

   /**
    * Passed to Base.FormatCurrency. It is only ever set to true, by setIsEvcilHayvanlar.
    */
   boolean isCurrencyEvcilHayvan=false;
   

	


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ilan_detay);
				
				
				bs=new Base(this,Screens.AnaSayfa);
				bs.util.imageLoader=null;
				bs.util.imageLoader= new ImageLoader(this);
	
	}
	
	
	  /**
	   * Drops the references to the listing, the call dialog and the touch listener. cancel(true)
	   * interrupts the load if it is still in doInBackground; for a cancelled AsyncTask,
	   * onPostExecute is not run.
	   */
	  @Override
	    protected void onDestroy()
	    {
	    	super.onDestroy();
	    	ilan=null;
	    	phoneCallAlert=null;
	    	slayt=null;
	    	
	    	if(switchTabTask!=null)switchTabTask.cancel(true);
	    	switchTabTask=null;
	    }

	
	/**
	 * The label strings are reread on every start. The fetch happens only while ilan is null, so
	 * coming back to the activity after a load does not fetch again. The task is created to show
	 * the loading panel rather than the progress dialog.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		
		IlanNumarasi=getResources().getString(R.string.IlanNumarasi);
		IlanTarihi=getResources().getString(R.string.IlanTarihi);
		IlanSahibiniAra=getResources().getString(R.string.IlanSahibiniAra);
		IletisimBilgileri=getResources().getString(R.string.IletisimBilgileri);
		
		
		
		if(ilan==null){
			switchTabTask = new SwitchTabTask(false,true);
			switchTabTask.execute();
		}
		
	}
	

	 /**
	  * Runs on the AsyncTask's background thread. The listing it assigns to ilan is read on the UI
	  * thread in onPostExecute, which AsyncTask runs after doInBackground returns.
	  */
	 private void getData() {
		
		 
			// get data from intent
		
			Bundle bdl = getIntent().getExtras();
			
			ilan=service.getClassifiedDetails(bdl.getString("textView_Id"));
			
	
		}

	 /**
	  * Prepares, but does not show, a confirmation dialog that dials the seller's mobile number.
	  * Nothing is built unless both the seller and the number are non-null. Dashes are stripped,
	  * so "555-123-4567" becomes "tel:5551234567". ACTION_CALL dials directly, without stopping in
	  * the dialer. The negative button has an empty listener, so it only closes the dialog.
	  */
	 private void cratePhoneCall()
	 {
		 String phone;
		final Intent intent = new Intent(Intent.ACTION_CALL);
		if(ilan.getSeller()!=null && ilan.getSeller().getMobilePhone()!=null)
		{
		     phone = ilan.getSeller().getMobilePhone().replace("-", "");

		if(phone!=null)
		{
			final String  tel = "tel:"+phone;
				
				AlertDialog.Builder aBuilder1=new AlertDialog.Builder(bs.act);
						  
					    aBuilder1.setMessage(R.string.AramaYapilsinmi)
					        .setCancelable(false)
					         .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
					          public void onClick(DialogInterface dialog, int id) {
					    
					          }
					         }).setNeutralButton("Evet", new DialogInterface.OnClickListener() {
					          public void onClick(DialogInterface dialog, int id) {
					        	  intent.setData(Uri.parse(tel));
								  bs.act.startActivity(intent);
					          }
					         });
					    
					    phoneCallAlert=aBuilder1.create();
			
		}
		}
		 
	 }
	 
	 /**
	  * Returns the index of the last image flagged as main, or 0 if none is flagged or the list is
	  * empty. Flags [false, true, true] give 2.
	  */
	 private int getMainImage(List<ClassifiedDetail.ImageObj> listt)
		{
			int k=0;	
			for(int i=0;i<listt.size();i++)
			{
				if(listt.get(i).isMain())
				{
					k=i;
				}
			}
			return k;
		}



	 private void setIsEvcilHayvanlar(List<CategoryBreadcrumb> cats) {
		 // for calculating currency format
		for(CategoryBreadcrumb ci:cats)
			if(ci.getId()==4272)		// evcil hayvanlar
				{
				// Any breadcrumb entry with category id 4272 turns the special currency formatting
				// on for the whole listing.
				isCurrencyEvcilHayvan=true;
				}
		
	}

	@SuppressWarnings("deprecation")
		private void getIlan() {		
		// Must run before FormatCurrency below, which reads the flag it sets.
		setIsEvcilHayvanlar(ilan.getCategoryBreadcrumb());
		TextView textView_navigation=(TextView)findViewById(R.id.textView_navigation);
		TextView textView_title=(TextView)findViewById(R.id.textView_title);
		TextView TextView_address=(TextView)findViewById(R.id.TextView_address);
		TextView TextView_price=(TextView)findViewById(R.id.TextView_price);
		
		textView_title.setText(ilan.getTitle());
		TextView_address.setText(ilan.getLocation());
		
		
	
		String currency=bs.FormatCurrency(ilan.getPrice(), ilan.getCurrency(),isCurrencyEvcilHayvan);
		TextView_price.setText(currency);
		
		
		List<CategoryBreadcrumb> nav= ilan.getCategoryBreadcrumb();
		String navstr="";
		
		// Each label gets a " > " prefix, so [A, B] builds " > A > B". substring(2) then drops the
		// leading space and '>', leaving " A > B". The breadcrumb is expected to hold at least one
		// entry.
		for(int i=0;i<nav.size();i++){
			navstr+=" > "+nav.get(i).getLabel() ;
		}
		navstr= navstr.substring(2);
		textView_navigation.setText(navstr);
		
		
		ViewFlipper viewFlipper1=(ViewFlipper)findViewById(R.id.viewFlipper1);
		
		int i;
		List<ClassifiedDetail.ImageObj> images=ilan.getImages();
		// Slot views are found by resource name: image i uses LayoutImage(i+1) and ImageView(i+1).
		// The layout is assumed to define at least as many slots as there are images, up to
		// imageSize. After the loop, i equals the image count, and the next lines rely on that.
		for(i=0;i<images.size();i++)
		{

			int resID1=getResources().getIdentifier("LayoutImage"+(i+1), "id", "com.ixbelio.android.sahibinden");
			LinearLayout Layout=(LinearLayout)findViewById(resID1);
			Layout.setVisibility(View.VISIBLE);
			Layout.setOnTouchListener(slayt);
			
		
			
		int resID=getResources().getIdentifier("ImageView"+(i+1), "id", "com.ixbelio.android.sahibinden");
		ImageView ImageV=(ImageView)findViewById(resID);
			
			// The image URL is stored as the view's tag before the loader is asked to display it
			// into that same view.
			ImageV.setTag(ilan.getImages().get(i).normal);
			bs.util.imageLoader.DisplayImage(ilan.getImages().get(i).normal, this, ImageV);
		}
		// Both the flipper and the dot strip are trimmed to the image count, so flipper index k
		// and dot k+1 stay paired for selectDot.
		viewFlipper1.removeViews(i, imageSize-i);
		
		LinearLayout linearLayout_dots=(LinearLayout)findViewById(R.id.linearLayout_dots);
		linearLayout_dots.removeViews(i,imageSize-i);
		// With images, the flipper starts on the main image and its dot is highlighted. With none,
		// the gallery and dots are hidden and the no-image panel is shown instead.
		if(i!=0)
		{
		
		int l=getMainImage(images);
		viewFlipper1.setDisplayedChild(l);
		selectDot();
		}
		else
		{
			LinearLayout linearLayout4=(LinearLayout)findViewById(R.id.linearLayout4);
			LinearLayout layout_noimage=(LinearLayout)findViewById(R.id.layout_noimage);
			linearLayout_dots.setVisibility(View.GONE);
			linearLayout4.setVisibility(View.GONE);
			layout_noimage.setVisibility(View.VISIBLE);
			
		}
		
		
		List<ClassifiedDetail.Section> secList=ilan.getSections();
		
		boolean condensedTopAdded=false;
		LinearLayout linearLayout_condensed = (LinearLayout)findViewById(R.id.linearLayout_condensed);
		boolean conndensedAdded=false;
		
		
		// i is reused here as the section index. A section with id "main" fills the contact rows
		// and the main attribute list. Any other section with "condensed" formatting becomes one
		// row in the condensed list. All other sections are skipped.
		for ( i = 0 ; i < secList.size(); i++ ) {
			ClassifiedDetail.Section s =  secList.get(i);
			
			if(s.getId().equalsIgnoreCase("main")){
				LinearLayout linearLayout_main = (LinearLayout)findViewById(R.id.linearLayout_main);
				LinearLayout LinearLayout_iletisim_ara = (LinearLayout)findViewById(R.id.LinearLayout_iletisim_ara);
					
				List<AttributeObj> atrList= s.getAttributes();
				
				// Fixed indexes 99 to 102 become view ids 10099 to 10102 through getRowLayoutMain.
				// Attribute rows use their own position j.
				RelativeLayout rlyt_iletisimBilgileri = getRowLayoutMain("top",99,IletisimBilgileri,ilan.getSeller().getUsername());
				
				Bundle bdl_iletisimbilgileri = new Bundle();
				bdl_iletisimbilgileri.putSerializable("seller", ilan.seller);
				bdl_iletisimbilgileri.putString("ilanId", ilan.id);
				bdl_iletisimbilgileri.putString("ilanTitle", ilan.title);
				// IletisimBilgileri.class names the activity class, not the String field of the
				// same name. The bundle carries the seller and the listing's id and title.
				rlyt_iletisimBilgileri.setOnClickListener(
						bs.getClickListener(IletisimBilgileri.class, bdl_iletisimbilgileri, false, true, -1));
				LinearLayout_iletisim_ara.addView(rlyt_iletisimBilgileri);
				
				LinearLayout_iletisim_ara.addView(getSeperator());
				
				RelativeLayout ilanSahibiniAra = getRowLayoutMain("bottom",100,IlanSahibiniAra,ilan.getSeller().getMobilePhone());
				
				// Any exception from show(), including a null dialog when the seller has no mobile
				// number, is swallowed, so the tap does nothing.
				ilanSahibiniAra.setOnClickListener(new View.OnClickListener() {
					
					
					@Override
					public void onClick(View v) {
					
						 try{phoneCallAlert.show();}  
					
						 catch(Exception e){}
					}
				});
				
				
				LinearLayout_iletisim_ara.addView(ilanSahibiniAra);
				
				
				linearLayout_main.addView(getRowLayoutMain("top",101,IlanNumarasi,ilan.getId()));
				linearLayout_main.addView(getSeperator());
				linearLayout_main.addView(getRowLayoutMain("center",102,IlanTarihi,Base.FormatDate(ilan.getClassifiedDate())));
				linearLayout_main.addView(getSeperator());
				
				// Every attribute row is "center" except the last, which is "bottom", or "single"
				// when it is the only one. Three attributes give center, center, bottom.
				// getRowLayoutMain has no "single" case, so that row falls to the center
				// background. A separator follows every row except the last.
				for ( int j = 0 ; j <atrList.size(); j++ ) {
					String position="center";
					if(j==atrList.size()-1){
						if(j==0){
							position="single";
						}
						else{
							position="bottom";
						}
					}
					linearLayout_main.addView(getRowLayoutMain(position,j,atrList.get(j).getLabel(),atrList.get(j).getValue()));
					if(j!=atrList.size()-1)
					linearLayout_main.addView(getSeperator());
				}
				
			}
			else if(s.getFormatting().equalsIgnoreCase("condensed")){
				// Joins the labels of the attributes whose value is "true" (any case), each
				// followed by a comma. A=true, B=false, C=true builds "A,C,", and the next step
				// trims it to "A,C". With no true values the string stays empty and indexOf
				// returns -1, so nothing is cut.
				List<AttributeObj> atrList= s.getAttributes();
				String values="";
				for ( int j = 0 ; j <atrList.size(); j++ ) {
					if(atrList.get(j).getValue().equalsIgnoreCase("true"))
						values+=atrList.get(j).getLabel()+",";
				}
				
				if(values.indexOf(',')>0) values=values.substring(0,values.length()-1);
				// Position comes from where the section stands in the full list, not only among
				// condensed sections. The first condensed row is "top" and later ones are
				// "center". The row for the last section overall is "bottom", or "single" if no
				// condensed row was added before it. So [main, c1, c2, c3] gives top, center,
				// bottom.
				String position="center";
				if(i==secList.size()-1){
					if(!conndensedAdded){
						position="single";
					}
					else{
						position="bottom";
					}
				}
				else{
					if(!condensedTopAdded){
						position="top";
						condensedTopAdded=true;
					}
				}
				
				    
				
				// The section index i becomes the row's view id offset (10000+i).
				linearLayout_condensed.addView(getRowLayoutCondensed(position,i,secList.get(i).getLabel(),values));
				
				
		
				// No separator is added after the last section's row, matching its bottom or
				// single background.
				if(i!=secList.size()-1)
					linearLayout_condensed.addView(getSeperator());
				
				
				conndensedAdded=true;
			}
			
		}
		
		isFavorite=ilan.isFavorite;
			}
	
		
	
	
		/**
		 * Builds a new ImageView on each call, since a view can be added to only one parent. The
		 * separator drawable is set as its background.
		 */
		private ImageView getSeperator(){
			Drawable seperator= getResources().getDrawable(R.drawable.btn_list_separator);
			ImageView img=new ImageView(this);
			img.setBackgroundDrawable(seperator);
			return img;
		}
	
	
	/**
	 * Builds one label and value row inside a fixed-width RelativeLayout. The label is on the left
	 * and the value is right-aligned, both centered vertically. The position picks the top, bottom
	 * or center background. Any other position string, including "single", gets the center
	 * background. A label equal to one of the two contact labels overrides this with an arrow
	 * background.
	 */
	private RelativeLayout getRowLayoutMain(String position, int index, String label,String value){
		RelativeLayout lyt1=new RelativeLayout(this);
		lyt1.setId(index+10000);
		Drawable backg = getResources().getDrawable(R.drawable.btn_list_top);
		if(position.equalsIgnoreCase("top")) backg=getResources().getDrawable(R.drawable.btn_list_top_x);	
		else if(position.equalsIgnoreCase("bottom")) backg=getResources().getDrawable(R.drawable.btn_list_bottom);
			else backg=getResources().getDrawable(R.drawable.btn_list_center);
		
		if(label.equalsIgnoreCase(IlanSahibiniAra)) backg=getResources().getDrawable(R.drawable.btn_list_arrow_bottom_x);
		else if(label.equalsIgnoreCase(IletisimBilgileri)) backg=getResources().getDrawable(R.drawable.btn_list_arrow_top_x);
			
		lyt1.setBackgroundDrawable(backg);
		lyt1.setGravity(Gravity.CENTER_HORIZONTAL);
		final float GESTURE_THRESHOLD_DP = 10.0f;
		// dp values become pixels as dp times density plus 0.5, truncated. At density 1.5, 10dp is
		// 15px, 30dp is 45px and 298dp is 447px.
		final float scale = getResources().getDisplayMetrics().density;
		int left=(int) (GESTURE_THRESHOLD_DP * scale + 0.5f);
	    int right=(int) (GESTURE_THRESHOLD_DP * scale + 0.5f);
	    // The two contact rows keep 30dp on the right so the value text clears the arrow in their
	    // background.
	    if(label.equalsIgnoreCase(IletisimBilgileri)||(label.equalsIgnoreCase(IlanSahibiniAra)))
	    	right=(int) (30.0f * scale + 0.5f);
	    float size=298.0f;
	    int width=(int)(size*scale+0.5f);
		lyt1.setPadding(left, 0, right, 0);		
		LayoutParams params_lyt1 = new RelativeLayout.LayoutParams(width,LayoutParams.WRAP_CONTENT);
		lyt1.setLayoutParams(params_lyt1);
		
		LinearLayout lyt_name = new LinearLayout(this);
		RelativeLayout.LayoutParams params_name=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params_name.addRule(RelativeLayout.CENTER_VERTICAL);
		lyt_name.setLayoutParams(params_name);
		
		TextView txt_name=new TextView(this);
		SetTextStyleName(txt_name);
		txt_name.setText(label);
		LayoutParams params_txt_name = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		txt_name.setLayoutParams(params_txt_name);
		lyt_name.addView(txt_name);
		
		LinearLayout lyt_value=new LinearLayout(this);
		RelativeLayout.LayoutParams params_value = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		params_value.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params_value.addRule(RelativeLayout.CENTER_VERTICAL);
		lyt_value.setLayoutParams(params_value);
		
		TextView txt_value = new TextView(this);
		SetTextStyleValue(txt_value);
		txt_value.setText(value);
		LayoutParams params_txt_value = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		// The value is capped at 150dp wide and one line, so a long value cannot run into the
		// label on the left.
		txt_value.setMaxWidth((int) (150.0f * scale + 0.5f));
		txt_value.setLayoutParams(params_txt_value);
		lyt_value.addView(txt_value);
		txt_value.setLines(1);
		
		lyt1.addView(lyt_name);
		lyt1.addView(lyt_value);
		
		lyt_name.setDrawingCacheEnabled(false);
		lyt_value.setDrawingCacheEnabled(false);
		
		return lyt1;
	}

	private void SetTextStyleName(TextView txt_name) {
		txt_name.setTextColor(getResources().getColor(R.color.BlackColor));

	}
	private void SetTextStyleValue(TextView txt_value){
		txt_value.setTextColor(getResources().getColor(R.color.BlueColor));
	}
	
	
	/**
	 * Builds a condensed row as a vertical stack: the section label on top, with the comma-joined
	 * values below it, both left-aligned. Unlike getRowLayoutMain, it has an explicit "single"
	 * background and uses the plain top drawable.
	 */
	private LinearLayout getRowLayoutCondensed(String position, int index, String label,String value){
		
			
			LinearLayout lyt1=new LinearLayout(this);
			lyt1.setOrientation(LinearLayout.VERTICAL);
			lyt1.setId(index+10000);
			Drawable backg = getResources().getDrawable(R.drawable.btn_list_top);
			if(position.equalsIgnoreCase("top")) backg=getResources().getDrawable(R.drawable.btn_list_top);	
			else if(position.equalsIgnoreCase("bottom")) backg=getResources().getDrawable(R.drawable.btn_list_bottom);
				else if(position.equalsIgnoreCase("center")) backg=getResources().getDrawable(R.drawable.btn_list_center);
					else if(position.equalsIgnoreCase("single")) backg=getResources().getDrawable(R.drawable.btn_default_single);
			lyt1.setBackgroundDrawable(backg);
			
			lyt1.setGravity(Gravity.LEFT);
			final float GESTURE_THRESHOLD_DP = 10.0f;
			final float scale = getResources().getDisplayMetrics().density;
			int left=(int) (GESTURE_THRESHOLD_DP * scale + 0.5f);
		    
		    float size=298.0f;
		    int width=(int)(size*scale+0.5f);
		    // 2dp of padding above and below, for example 3px at density 1.5, with 10dp on the
		    // left and none on the right of the row itself.
		    int top=(int) (2.0f * scale + 0.5f);
			lyt1.setPadding(left, top, 0, top);		
			LayoutParams params_lyt1 = new RelativeLayout.LayoutParams(width,LayoutParams.WRAP_CONTENT);
			lyt1.setLayoutParams(params_lyt1);
			
			LinearLayout lyt_name = new LinearLayout(this);
			LayoutParams params_name=new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			lyt_name.setLayoutParams(params_name);
			
			TextView txt_name=new TextView(this);
			SetTextStyleName(txt_name);
			txt_name.setText(label);
			LayoutParams params_txt_name = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			txt_name.setLayoutParams(params_txt_name);
			lyt_name.addView(txt_name);
			
			LinearLayout lyt_value=new LinearLayout(this);
			RelativeLayout.LayoutParams params_value = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			lyt_value.setLayoutParams(params_value);
			int right=left;
			// Only the top row's value gets 30dp of right padding. Every other row uses the 10dp
			// left inset on the right as well.
			if(position.equalsIgnoreCase("top"))right=(int) (30.0f * scale + 0.5f);
			lyt_value.setPadding(0,0,right, 0);
					
			TextView txt_value = new TextView(this);
			SetTextStyleValue(txt_value);
			txt_value.setText(value);
			LayoutParams params_txt_value = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			txt_value.setLayoutParams(params_txt_value);
			lyt_value.addView(txt_value);
			
			lyt1.addView(lyt_name);
			lyt1.addView(lyt_value);
			lyt1.setDrawingCacheEnabled(false);
			lyt_name.setDrawingCacheEnabled(false);
			lyt_value.setDrawingCacheEnabled(false);
			
			return lyt1;
		}
	
	
	/**
	 * Wires the operations button to the action menu and the description button to the description
	 * dialog. It must run after createAlertDialogs, because alert_ilanaciklama is read when the
	 * button is clicked. It also registers handler with the service so results reach this
	 * activity.
	 */
	private void SetButtons(){
			Button Btn_islemler=(Button) findViewById(R.id.Btn_islemler);
			Btn_islemler.setOnClickListener(new View.OnClickListener() {
				
				
				@Override
				public void onClick(View v) {
					
					showMenu();
				}
			});
			
			Button btn_ilanaciklamasi=(Button) findViewById(R.id.btn_ilanaciklamasi);
			btn_ilanaciklamasi.setOnClickListener(new View.OnClickListener() {
				
				
				@Override
				public void onClick(View v) {
					
					
					alert_ilanaciklama.show();
					
				}
			});
			
			
			
			service. b.setHand(handler);
			
			
	}
		
	 /**
	  * Runs on the thread that created the activity. It closes the progress dialog opened by
	  * favorilerimeEkle, then shows the success dialog when msg.what is 1 and the failure dialog
	  * for any other value.
	  */
	 MyHandler handler=new MyHandler(this)
		{

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				bs.util.getMyProgressDialog().dismiss();
				if(msg.what==1){
					doOk();
				}
				else{
					doError();
				}
			}
			
		};
	private void doOk()
	{
		// The messages are set on the UI thread while isFavorite still has its value from before
		// the call, so they describe the action just done.
		setAlertMessages();
		alert_ok.show();
		// The favourite state is toggled only after the service call reports success. The menu
		// title, the next add-or-remove choice and the image slider (through ilan) depend on it.
		isFavorite=!isFavorite;
		ilan.isFavorite=isFavorite;
	}
	/**
	 * isFavorite is not changed on failure, so the failure text still names the action that was
	 * attempted.
	 */
	private void doError()
	{
		
		setAlertMessages();
		alert_hata.show();
	}	
	/**
	 * Builds the description dialog, with the HTML description rendered through Base.ImageGetter;
	 * a null description shows as empty. It then builds the favourite failure and success dialogs.
	 * It reads isFavorite, so it must run after getIlan has copied the flag from the listing.
	 */
	private void createAlertDialogs(){

		/// ilan aciklamasi///////////////////////////////////////////////////////////////////////////////////
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		// custom dialog
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_ilanaciklama,
		                               (ViewGroup) findViewById(R.id.layout_root));

		TextView textView_ilanaciklama=(TextView) layout.findViewById(R.id.textView_ilanaciklama);
		textView_ilanaciklama.setText((Html.fromHtml(ilan.getDescription()!=null?ilan.getDescription():"",new Base.ImageGetter(),null)));
		builder.setView(layout);
		
		
		
		builder.setMessage(getResources().getString(R.string.IlanAciklamasi))
	         .setCancelable(false)
	         .setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
	          public void onClick(DialogInterface dialog, int id) {
	    
	          }
	         });
		alert_ilanaciklama=builder.create();
		
		
		AlertDialog.Builder aBuilder3=new AlertDialog.Builder(this);
		// Sets the starting text from the current state. setAlertMessages rewrites it before each
		// showing, so the text always follows the latest isFavorite.
		if(isFavorite) aBuilder3.setMessage(R.string.FavoriCikarBasarisiz);
		else aBuilder3.setMessage(R.string.FavoriEkleBasarisiz);
		
		aBuilder3.setCancelable(false)
        .setNeutralButton("Tamam", new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int id) {
   
         }
        });
		// Both dialogs come from the same builder, and each create() makes a separate dialog:
		// alert_hata with the failure text, alert_ok with the success text. setAlertMessages
		// renews both before either is shown.
		alert_hata=aBuilder3.create();
		

		

		
	
		


		if(isFavorite) aBuilder3.setMessage(R.string.FavoriCikarBasarili);
		else aBuilder3.setMessage(R.string.FavoriEkleBasarili);
		aBuilder3.setCancelable(false)
		.setNeutralButton("Tamam", new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int id) {
   
         }
        });
		alert_ok=aBuilder3.create();
	}
	
	 /**
	  * When isFavorite is true the pending action was a removal, so the "remove" texts are used.
	  * Otherwise the "add" texts are used.
	  */
	 private void setAlertMessages(){
		 if(isFavorite) alert_hata.setMessage(getResources().getString(R.string.FavoriCikarBasarisiz));
			else alert_hata.setMessage(getResources().getString(R.string.FavoriEkleBasarisiz));
			
			
			
			
			if(isFavorite) alert_ok.setMessage(getResources().getString(R.string.FavoriCikarBasarili));
			else alert_ok.setMessage(getResources().getString(R.string.FavoriEkleBasarili));
			
	 }
	 
	@Override
	 public boolean onCreateOptionsMenu(android.view.Menu menu) {

	        // The items are inflated once. Their visibility and the favourite title are set in
	        // onPrepareOptionsMenu each time the menu is about to open.
	        MenuInflater inflater = getMenuInflater();

	        inflater.inflate(R.menu.menu_ilandetay, menu);

	        return true;

	    }
	 
	 
	@Override
	public boolean onPrepareOptionsMenu(android.view.Menu menu) {
	
		super.onPrepareOptionsMenu(menu);
		
		MenuItem Favorilerime_Ekle= menu.findItem(R.id.favorilerime_ekle);
		MenuItem Mesaj_Gonder= menu.findItem(R.id.mesaj_gonder);
		
		// Adding a favourite and sending a message need a signed-in user, so both items are hidden
		// while bs.getKullanici() is null.
		if(bs.getKullanici()==null)
			{
			Favorilerime_Ekle.setVisible(false);
			Mesaj_Gonder.setVisible(false);
			}
		else
		{
			Favorilerime_Ekle.setVisible(true);
			Mesaj_Gonder.setVisible(true);
		}
		
		if(isFavorite) Favorilerime_Ekle.setTitle(R.string.FavCikar);
		else Favorilerime_Ekle.setTitle(R.string.FavEkle);
		
		
		// Every item acts on the classified, so the menu shows only once one is loaded.
		return ilan!=null;
	}

	 @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		 // Each handled item returns true to consume the selection. Unknown items go to the
		 // superclass.
		 boolean retValue = false;

	        switch (item.getItemId()) {

	            case R.id.favorilerime_ekle:

	                FavorilerimeEkle();

	                retValue = true;

	                break;

	            case R.id.ilan_sahibini_ara:

	                ilanSahibiniAra();

	                retValue = true;

	                break;
	                
	                
	            case R.id.mesaj_gonder:

	                MesajGonder();

	                retValue = true;

	                break;
	                
	                
	            case R.id.ilani_paylas:

	                ilaniPaylas();

	                retValue = true;

	                break;

	                
	                
	         case R.id.kullanici_profiline_git:

	                ProfilineBak();

	                retValue = true;

	                break;

	            default:

	                retValue = super.onOptionsItemSelected(item);
	        }

	        return retValue;
	}
	
 /**
  * Shows the progress dialog and registers handler before starting the thread, so the reply has
  * somewhere to go. The worker adds the favourite when isFavorite is false and removes it when it
  * is true. It sends message 1 only when the service call returns true.
  */
 private void favorilerimeEkle(){
		bs.util.getMyProgressDialog().show();
		
		service.b.setHand(handler);
	 
		
		Thread thread= new Thread(new Runnable() {
			 

			@Override
			public void run() {
				
				if(ilan!=null){
					 if(!isFavorite) {
						 if(service.addFavoriteClassified(ilan.id) ){	
							 handler.sendEmptyMessage(1);
						 }
					 }
					 else
					 {
						if(service.removeFavoriteClassified(ilan.id)){
							 handler.sendEmptyMessage(1);
						};
					 }
				}
				
				
			}
			
		});
		thread.start();
	}

 
	 /**
	  * Opens the full-screen slider with the whole listing and the index the flipper is showing,
	  * so the slider can start on the same image.
	  */
	 private void startImageSlider(){
		
			
			Bundle bndl = new Bundle();
			bndl.putSerializable("ilan", ilan);
			bndl.putInt("DisplayedChild", ((ViewFlipper)findViewById(R.id.viewFlipper1)).getDisplayedChild());
			bs.startNewIntent(ImageSlider.class, bndl, false, false, -1);    
			
						
		}

	 
	 /**
	  * Clears every dot, then highlights the one paired with the displayed child. Child k maps to
	  * imageViewDot(k+1) because getIlan trimmed the dots and the flipper to the same count.
	  */
	 private void selectDot() {
			
			unselectAllDots();
			ViewFlipper viewFlipper1=(ViewFlipper)findViewById(R.id.viewFlipper1);
			int index=viewFlipper1.getDisplayedChild();
			
			int resID=getResources().getIdentifier("imageViewDot"+(index+1), "id", "com.ixbelio.android.sahibinden");
			ImageView imgControl=(ImageView)findViewById(resID);
			imgControl.setImageResource(R.drawable.gra_gallery_slider_dott_hover);
				
		}
	 



	
	 private void unselectAllDots() {
			// Loops over the listing's image count, which matches the number of dots left after
			// getIlan trimmed the strip.
			for(int i=0;i<ilan.getImages().size();i++){
					int resID=getResources().getIdentifier("imageViewDot"+(i+1), "id", "com.ixbelio.android.sahibinden");
					ImageView imgControl=(ImageView)findViewById(resID);
					imgControl.setImageResource(R.drawable.gra_gallery_slider_dott);
			}				
		}

	
	/**
	 * Shows the call confirmation when the seller has a mobile number. The progress dialog opened
	 * first is closed again right away.
	 */
	private void ilanSahibiniAra()
	{
		bs.util.getMyProgressDialog().show();
		
		 try{phoneCallAlert.show();}  
		 catch(Exception e){}
		if ( bs.util.getMyProgressDialog() != null )
        {
			bs.util.getMyProgressDialog().dismiss();
        }
	}
	
	private void MesajGonder()
	{
		Bundle bdl_mesajgonder = new Bundle();
			// Passes the seller's id and username with the listing's id and title to the message
			// screen.
			bdl_mesajgonder.putString("toUser", ilan.getSeller().getId());
			bdl_mesajgonder.putString("ilanId", ilan.id);
			bdl_mesajgonder.putString("toUserName", ilan.getSeller().getUsername());
			bdl_mesajgonder.putString("ilanTitle", ilan.title);
		
		bs.startNewIntent(MesajGonder.class, bdl_mesajgonder, true, true, -1);
	}
	
	private void ProfilineBak(){
	
		Bundle bdl_iletisimbilgileri = new Bundle();
		// Does nothing until the listing has loaded. The extras match those of the contact row
		// built in getIlan.
		if(ilan!=null){
			bdl_iletisimbilgileri.putSerializable("seller", ilan.seller);
			bdl_iletisimbilgileri.putString("ilanId", ilan.id);
			bdl_iletisimbilgileri.putString("ilanTitle", ilan.title);
			bs.startNewIntent(IletisimBilgileri.class, bdl_iletisimbilgileri, false, true, -1);
		}
	
	}
	private void FavorilerimeEkle(){
		// Without a signed-in user the favourite request is replaced by a trip to the login
		// screen.
		if(bs.getKullanici()!=null)  favorilerimeEkle();
				else{
					bs.sendToLoginScreen();
				}
	}
	
	private void ilaniPaylas()
	{
		Share s= new Share(this,ilan);
		s.show();
	}
	int farkUpDown=30;	
	/**
	 * Minimum horizontal travel, in pixels, for a lift-off to count as a swipe. A touch-down at
	 * x=100 that lifts at 106 shows the previous image, at 94 the next one, and at 103 counts as a
	 * tap.
	 */
	private int fark=5;
	/**
	 * Offers the same actions as the options menu in a list dialog. The favourite entry reads
	 * "add" or "remove" according to isFavorite.
	 */
	private void showMenu(){
	     String favori;
	     if(isFavorite)
	     {
	    	 favori=getResources().getString(R.string.FavoridenCikar);
	     }
	     else
	     {
	    	 favori=getResources().getString(R.string.FavorilerimeEkle);
	    	
	     }
	     
	     final String[] items ={getResources().getString(R.string.IlanSahibiniAra),
	    		 getResources().getString(R.string.MesajGonder),
	    		 getResources().getString(R.string.IlaniPaylas),
	    		 "Profiline Bak",
	    		 favori,
	    		 "Kapat"};

   	  
 AlertDialog.Builder builder = new AlertDialog.Builder(this);
 builder.setTitle(getResources().getString(R.string.Seciniz));
 // A choice is matched by its label text rather than its position. Either favourite label leads to
 // FavorilerimeEkle. Send message is ignored without a signed-in user, and "Kapat" matches
 // nothing, so it only closes the dialog.
 builder.setItems(items, new DialogInterface.OnClickListener() {
  
	 public void onClick(DialogInterface dialog, int item) {
	

 if(getResources().getString(R.string.IlanSahibiniAra).equals(items[item]))
		{
		 ilanSahibiniAra();
		
		}
	 else if(getResources().getString(R.string.MesajGonder).equals(items[item]) && bs.getKullanici() != null)
	 {
			 	MesajGonder();
	}
	 else if("Profiline Bak".equals(items[item]))
	 {
		ProfilineBak();
	 }
	 else if(getResources().getString(R.string.IlaniPaylas).equals(items[item]))
	 {
		 ilaniPaylas();
	}
	else if(getResources().getString(R.string.FavorilerimeEkle).equals(items[item]) || getResources().getString(R.string.FavoridenCikar).equals(items[item]))
		{
			FavorilerimeEkle();
			
		}
		dialog.dismiss();
	}

 });
 AlertDialog alert = builder.create();

 alert.show();	     
	
}
	

	 /**
	  * Turns touches on an image into flipper navigation or a tap. ACTION_DOWN must return true so
	  * that the view keeps receiving the ACTION_UP for the same gesture.
	  */
	 private class  Slayder implements View.OnTouchListener{

			@Override
			public boolean onTouch(View v, MotionEvent event) {

		        final int action = event.getAction();
		          float currentXPosition,currentYPosition;
                 switch (action) {
		              case MotionEvent.ACTION_DOWN:
		            			downXValue = event.getX();
		            			downYValue= event.getY();    		         
		              return true;
		              case MotionEvent.ACTION_MOVE: 
		              
		              return true;
		    
		              case MotionEvent.ACTION_UP:
		      
		            	  currentXPosition = event.getX();
		            	  currentYPosition = event.getY();
			                    			                    	
		                    // mostly vertical movement is not treated as a swipe
		                    if(Math.abs(downXValue-currentXPosition)<Math.abs(downYValue-currentYPosition))
		                    {
		                    	return false;
		                    }
		                    else if(downXValue+fark < currentXPosition){
		                    	
		                    	ViewFlipper viewFlipper1=(ViewFlipper)findViewById(R.id.viewFlipper1);
		                    	viewFlipper1.setInAnimation(AnimationUtils.loadAnimation(cnt,R.anim.slide_right));	
		                       viewFlipper1.showPrevious();   
		                       
		                       selectDot();
		                       return true;
		                    }	
		                    else if (downXValue >  fark + currentXPosition){
		                    	
		                    	ViewFlipper viewFlipper1=(ViewFlipper)findViewById(R.id.viewFlipper1);
		                    	viewFlipper1.setInAnimation(AnimationUtils.loadAnimation(cnt,R.anim.slide_left));
		                    	viewFlipper1.showNext();
		                   	    selectDot();
		                        return true;
		                            	                    	
		                    }
		                    else{
		                    		// Movement within fark either way counts as a tap and opens
		                    		// the full-screen slider.
		                    		startImageSlider();
		                    			return false;
		                    	}
		                    
		               case MotionEvent.ACTION_CANCEL:  
		            	   
		            	   // A cancelled gesture is judged the same way as a lift-off, using the
		            	   // pointer's last position.
		            	   currentXPosition = event.getX();
		            	   currentYPosition = event.getY();
		            		         
		                      if(Math.abs(downXValue-currentXPosition)<Math.abs(downYValue-currentYPosition))
		                      {
		                    	  return false;
		                      }
		                      else if(downXValue+fark < currentXPosition){
		                    	  
		                    	  ViewFlipper viewFlipper1=(ViewFlipper)findViewById(R.id.viewFlipper1);
			                      viewFlipper1.setInAnimation(AnimationUtils.loadAnimation(cnt,R.anim.slide_right));	
		                         viewFlipper1.showPrevious();   
		                         selectDot();
		                         return true;
		                        }	
		                      else if (downXValue >  fark + currentXPosition){
		                    	  
		                    	  ViewFlipper viewFlipper1=(ViewFlipper)findViewById(R.id.viewFlipper1);
		                          viewFlipper1.setInAnimation(AnimationUtils.loadAnimation(cnt,R.anim.slide_left));
		                          viewFlipper1.showNext();
		                     	   selectDot();
		                     	   return true;
		                   	                    	
		                       }
		                      else{
		                          	startImageSlider();
		                 	}
		                                	                               	               		          		            		          
		          return false;
		  
		          
		      }
		          // Events other than the four handled above are consumed.
		          return true;
		        
		      
			}
			
		}
	

	 /**
	  * Loads the listing off the UI thread and swaps the loading panel and progress dialog around
	  * it. The flags choose which of the two indicators are used.
	  */
	 private class SwitchTabTask extends AsyncTask<Integer, Void, Void> { 
		 
		 boolean showDialog;
		 boolean showLoading;
		 
		 /**
		  * showDialog uses the shared progress dialog from Base. showLoading swaps the scroll view
		  * for the loading panel while the load runs.
		  */
		 public SwitchTabTask (boolean showDialog, boolean showLoading) {
			 
			 
			 this.showDialog = showDialog;
			 this.showLoading = showLoading;
		 }
		 
		
			 
		  @Override 
		  protected void onPreExecute() { 		   
		   if ( showDialog )
	       {
			   bs.util.getMyProgressDialog().show();
	       }
		   
		   if( showLoading ) {
			   findViewById(R.id.ScrollView).setVisibility(View.GONE);
			    findViewById(R.id.linearLayout_loading).setVisibility(View.VISIBLE);
		   }
		 
		  } 
		    
		  /**
		   * Has no access to views. Its only work is the service call inside getData, and its
		   * result is left in ilan.
		   */
		  @Override
		  protected Void doInBackground(Integer... params) {
		      
			  getData();
			  
			  return null; 
		      
		     
		  } 

		  
		  @Override 
		  protected void onPostExecute(Void result) { 

			  try {
				  
				  
					   // The order matters here. getIlan sets isFavorite at its end, and
					   // createAlertDialogs reads it. Any exception, including a null ilan when
					   // loading failed, is swallowed and skips the later steps; the dialog and
					   // the loading panel are put away all the same.
					   bs.doAll();
					   getIlan();
					    createAlertDialogs();
					    SetButtons();
					    cratePhoneCall();
					}catch(Exception e){
					}finally{
					    if(showDialog) bs.util.getMyProgressDialog().dismiss();
					    if( showLoading ) {
							   findViewById(R.id.ScrollView).setVisibility(View.VISIBLE);
							    findViewById(R.id.linearLayout_loading).setVisibility(View.GONE);
						   }		
				   
					   
					}
		  } 
		 }


}
