/*
 * Edits a minimum and maximum for one range search element and stores them in the search
 * parameters' range list. onCreate reads the "params" and "element" extras, SetButtons fills the
 * two boxes and the title from the element, and the back key runs setElemet before returning
 * params with result code 1.
 */
package com.ixbelio.android.sahibinden.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.ixbelio.android.sahibinden.Base;
import com.ixbelio.android.sahibinden.Classes.Element;
import com.ixbelio.android.sahibinden.Classes.RangeInfo;
import com.ixbelio.android.sahibinden.Classes.SearchParameters;
import com.ixbelio.android.sahibinden.Enum.Screens;
import com.ixbelio.android.sahibinden.MyActivity;
import com.ixbelio.android.sahibinden.R;

public class Range extends MyActivity {
	
	SearchParameters params;
	AlertDialog alert_gecersiz;
	AlertDialog alert_ok;
	AlertDialog alert_hata;
	
	Element range_element;
  	
    Boolean result = null;
    
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.range);
        
		Bundle bdl=getIntent().getExtras();
    	
		params=(SearchParameters) bdl.getSerializable("params");
		range_element=(Element) bdl.getSerializable("element");
		
		bs = new Base(this, Screens.AnaSayfa);
		bs.doAll();
    	
		
		
		SetButtons();
		
    	
	}
	
	private void SetButtons(){
	
		EditText EditText_enyuksek=(EditText)findViewById(R.id.EditText_enyuksek);
		EditText EditText_endusuk=(EditText)findViewById(R.id.EditText_endusuk);
		
		TextView TextView_title=(TextView)findViewById(R.id.TextView_title);
		
		// The boxes start from the element's own min and max values, not from a range already
		// stored in params.
		EditText_enyuksek.setText(range_element.getMaxValue());
		EditText_endusuk.setText(range_element.getMinValue());
		
		TextView_title.setText(range_element.getLabel());
	}

	/**
	 * Replaces any RangeInfo stored under the element's name, so the list holds one per name. The
	 * boxes' text is stored as typed, e.g. min "100" with an empty max stores "100" and "".
	 */
	private void setElemet(){
	
		EditText EditText_enyuksek=(EditText)findViewById(R.id.EditText_enyuksek);
		EditText EditText_endusuk=(EditText)findViewById(R.id.EditText_endusuk);
		
		String max = EditText_enyuksek.getText().toString();
		String min = EditText_endusuk.getText().toString();
		
		
		//öncekini temizle
		RangeInfo rds=params.getRangeFromName(range_element.getName());
		if (rds!=null)
		{
			params.getRange_List().remove(rds);  
		}
		
		RangeInfo r=new RangeInfo();
		r.setMax(max);
		r.setName(range_element.getName());
		r.setMin(min);
		
		
		params.getRange_List().add(r);
		
		
		
	}
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
	    boolean handled = false; 
	    if (keyCode == KeyEvent.KEYCODE_BACK) { 
            // setElemet runs before params are packed, so the typed range is part of the result.
            setElemet();
	    	Bundle bdl=new Bundle();
            bdl.putSerializable("params", params);
            getIntent().putExtras(bdl);
            setResult(1, getIntent());
			finish();
	        handled = true; 
	    } 
	    else 
	    { 
	        handled = super.onKeyDown(keyCode, event);
	    } 

	    return handled; 
	}
}
