/*
 * Menu screen whose five buttons each open a list: IlanlarimListesi with "type" 1 or 0, or
 * IslemlerimListesi with "type" 2, 1 or 0, so the receiving screen picks its list from that int.
 */
package com.ixbelio.android.sahibinden.activities;

import android.os.Bundle;
import android.widget.Button;

import com.ixbelio.android.sahibinden.Base;
import com.ixbelio.android.sahibinden.Enum.Screens;
import com.ixbelio.android.sahibinden.MyActivity;
import com.ixbelio.android.sahibinden.R;

public class Banaozel extends MyActivity {

	 @Override
     public void onCreate(Bundle savedInstanceState)
     {
		  	super.onCreate(savedInstanceState);
		  	setContentView(R.layout.banaozel);
		  	
			// bs has to exist before SetButtons, because every button listener comes from
			// bs.getClickListener.
			bs = new Base(this,Screens.AnaSayfa);
        	bs.doAll();
        	
        	SetButtons();
		  	
	 }
	 
	  private void SetButtons(){
		  
		  
	     
	     // Each button gets its own Bundle, so every listener carries its own "type" value.
	     Bundle bdl1 = new Bundle();
	     bdl1.putInt("type", 1);
	     Button btn_yayindakiilanlar = (Button)findViewById(R.id.btn_yayindakiilanlar);
	     btn_yayindakiilanlar.setOnClickListener(bs.getClickListener(IlanlarimListesi.class,bdl1));
		 

	     Bundle bdl2 = new Bundle();
	     bdl2.putInt("type", 0);
		 Button Button_yayindaolmayanilanlar = (Button)findViewById(R.id.Button_yayindaolmayanilanlar);
		 Button_yayindaolmayanilanlar.setOnClickListener(bs.getClickListener(IlanlarimListesi.class,bdl2));
		 
		 
		 Bundle bdl3 = new Bundle();
	     bdl3.putInt("type", 2);
		 Button Button_satistakiler = (Button)findViewById(R.id.Button_satistakiler);
		 Button_satistakiler.setOnClickListener(bs.getClickListener(IslemlerimListesi.class,bdl3));
		 
		 Bundle bdl4 = new Bundle();
	     bdl4.putInt("type", 1);
		 Button Button_sattiklarim = (Button)findViewById(R.id.Button_sattiklarim);
		 Button_sattiklarim.setOnClickListener(bs.getClickListener(IslemlerimListesi.class,bdl4));
		 
		 Bundle bdl5 = new Bundle();
	     bdl5.putInt("type", 0);
		 Button Button_aldiklarim = (Button)findViewById(R.id.Button_aldiklarim);
		 Button_aldiklarim.setOnClickListener(bs.getClickListener(IslemlerimListesi.class,bdl5));
	     }
	  

}
