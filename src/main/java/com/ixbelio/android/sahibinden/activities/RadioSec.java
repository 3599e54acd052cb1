/*
 * Shows one search element's enum values as radio buttons and keeps the chosen value in the search
 * parameters' radio list. onCreate reads the "params" and "element" extras, SetButtons builds the
 * group and checks the value already stored under the element's name, and every selection change
 * calls setElemet at once. The back key returns params with result code 1 without further changes.
 */
package com.ixbelio.android.sahibinden.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixbelio.android.sahibinden.Base;
import com.ixbelio.android.sahibinden.Classes.Element;
import com.ixbelio.android.sahibinden.Classes.EnumValues;
import com.ixbelio.android.sahibinden.Classes.RadioSelection;
import com.ixbelio.android.sahibinden.Classes.SearchParameters;
import com.ixbelio.android.sahibinden.Enum.Screens;
import com.ixbelio.android.sahibinden.MyActivity;
import com.ixbelio.android.sahibinden.R;

import java.util.List;

public class RadioSec extends MyActivity {
	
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
		setContentView(R.layout.radiosec);
        
		Bundle bdl=getIntent().getExtras();
    	
		params=(SearchParameters) bdl.getSerializable("params");
		radio_element=(Element) bdl.getSerializable("element");
		
		bs = new Base(this, Screens.AnaSayfa);
		    	
		bs.doAll();
		
		
		SetButtons();
		
    	
	}
	
	private void SetButtons(){
	
	
	    List<EnumValues> enums= radio_element.getEnumValues();
	    
	    // Null when no value has been stored for this element yet.
	    RadioSelection rds=params.getRadioSelectionFromName(radio_element.getName());
	    	    
	    final RadioGroup r_group=(RadioGroup)findViewById(R.id.radioGroup1);
	    
	    
	    for(int i=0;i<enums.size();i++)
	    {
	    	 RadioButton rBtn = new RadioButton(this);
	    	 // Button ids equal enum indexes, which setElemet uses to find the chosen value.
	    	 rBtn.setId(i);
	    	 rBtn.setText(enums.get(i).getLabel());
	    	 // Matched by exact id; if nothing matches, no button is checked and params stay as
	    	 // they were until the user picks one.
	    	 if(rds!=null && enums.get(i).getId()!=null && enums.get(i).getId().equals(rds.getSelectedValue()))
	    	 {
	        	
	    		 rBtn.setChecked(true);
	    	 }
	    	 r_group.addView(rBtn);
	    }

	    
	    // Set after the initial check so that restoring the stored value does not write a new
	    // selection.
	    r_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
	        @Override
	        public void onCheckedChanged(RadioGroup group, int checkedId) {
	        
	            setElemet(r_group.getCheckedRadioButtonId());
	            
	        }
	    });
	    
	    
	}
	
	/**
	 * Keeps at most one RadioSelection per element name: the earlier one is removed, then one
	 * holding the enum's id and label at index id and the element's name is appended.
	 */
	private void setElemet(int id){
	
		
		//öncekini temizle
		RadioSelection rds=params.getRadioSelectionFromName(radio_element.getName());
		if (rds!=null)
		{
			params.getRadio_List().remove(rds);  
		}
		
		RadioSelection newRs=new RadioSelection();
		newRs.setSelectedValue(radio_element.getEnumValues().get(id).getId());
		newRs.setParameterName(radio_element.getName());
		newRs.setSelectedLabel(radio_element.getEnumValues().get(id).getLabel());
		
		params.getRadio_List().add(newRs);
		
	}
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
	    boolean handled = false; 
	    if (keyCode == KeyEvent.KEYCODE_BACK) { 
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
