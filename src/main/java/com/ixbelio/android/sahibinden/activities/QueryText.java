/*
 * Lets the user type a free-text query and pick its type from radio buttons built from the passed
 * element's enum values, then hands the updated search parameters back. onCreate reads the
 * "params" and "element" extras, SetButtons builds the group and preselects the saved type, and
 * the back key runs setParams before returning params with result code 1.
 */
package com.ixbelio.android.sahibinden.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixbelio.android.sahibinden.Base;
import com.ixbelio.android.sahibinden.Classes.Element;
import com.ixbelio.android.sahibinden.Classes.EnumValues;
import com.ixbelio.android.sahibinden.Classes.SearchParameters;
import com.ixbelio.android.sahibinden.Enum.Screens;
import com.ixbelio.android.sahibinden.MyActivity;
import com.ixbelio.android.sahibinden.R;

import java.util.List;

public class QueryText extends MyActivity {
	
	SearchParameters params;
	String categoryName;
	String categoryId;
	AlertDialog alert_gecersiz;
	AlertDialog alert_ok;
	AlertDialog alert_hata;
	
	Element radio_element;
  	
    Boolean result = null;
    
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.querytext);
        
		Bundle bdl=getIntent().getExtras();
    	
		params=(SearchParameters) bdl.getSerializable("params");
		radio_element=(Element) bdl.getSerializable("element");
		
		bs = new Base(this, Screens.AnaSayfa);
		
		
		bs.doAll();
		
		
		SetButtons();
		
    	
	}
	
	private void SetButtons(){
	
	
	    List<EnumValues> enums= radio_element.getEnumValues();
	    RadioGroup r_group=(RadioGroup)findViewById(R.id.radioGroup1);
	    
	    boolean anyChecked=false;
	    
	    for(int i=0;i<enums.size();i++)
	    {
	    	 final RadioButton rBtn = new RadioButton(this);
	    	 // Each button's id is its index in enums; setParams uses the checked id directly as
	    	 // that index.
	    	 rBtn.setId(i);
	    	 rBtn.setText(enums.get(i).getLabel());
	    	 
	    	 // The saved type is matched to enum ids ignoring case.
	    	 if(params.getQueryText_type()!=null && params.getQueryText_type().equalsIgnoreCase(enums.get(i).getId()))
	    	 {	        	
	    		 rBtn.setChecked(true);
	    		 anyChecked=true;
	    	 }
	    	 
	    	r_group.addView(rBtn);
	    }

	    
	    //belki hiç checked yok, en azından ilkini işaretleyelim
	    if(!anyChecked && r_group.getChildCount()>0)
        {
    		// With no saved match the first option is checked, so setParams finds a checked id
    		// whenever any option exists.
    		try
			{
    			((RadioButton)r_group.getChildAt(0)).setChecked(true);
    		}
			catch (Exception e) {}
        }
	    
	    
	    
	    r_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
	        public void onCheckedChanged(RadioGroup group, int checkedId) {
	        }
	    });
	    
	    
	}
	
	/**
	 * Copies the text box into params and turns the checked button id back into its enum id, e.g.
	 * checked id 2 stores enums.get(2).getId().
	 */
	private void setParams(){
		
		final EditText edittext=(EditText)findViewById(R.id.editText1);		
		params.setQueryText(edittext.getText().toString());
		
		final RadioGroup r_group=(RadioGroup)findViewById(R.id.radioGroup1);
		
		String type=radio_element.getEnumValues().get(r_group.getCheckedRadioButtonId()).getId();
		params.setQueryText_type(type);
	}
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
	    boolean handled = false; 
	    // Back is the only exit that returns data: params go onto the launching intent and result
	    // code 1 is set before finish.
	    if (keyCode == KeyEvent.KEYCODE_BACK) { 
            setParams();
            
            Bundle bdl=new Bundle();
            bdl.putSerializable("params", params);
            getIntent().putExtras(bdl);
            setResult(1, getIntent());
			
			finish();
	        handled = true; 
	    } else { 
	        handled = super.onKeyDown(keyCode, event);
	    } 

	    return handled; 
	}
}
