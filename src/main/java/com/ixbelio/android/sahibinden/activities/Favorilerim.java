/*
 * Shows the favorites menu screen and wires its three buttons. Each button gets a click listener
 * from Base, built from FavorilerimListesi and a bundle whose int "type" is 0, 1 or 2.
 * FavorilerimListesi reads that value in onCreate to pick which list to load and title. Base is
 * created and run before SetButtons, because SetButtons asks it for the listeners.
 */
package com.ixbelio.android.sahibinden.activities;

import android.os.Bundle;
import android.widget.Button;

import com.ixbelio.android.sahibinden.Base;
import com.ixbelio.android.sahibinden.Enum.Screens;
import com.ixbelio.android.sahibinden.MyActivity;
import com.ixbelio.android.sahibinden.R;

public class Favorilerim extends MyActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorilerim);

        bs = new Base(this, Screens.AnaSayfa);
        bs.doAll();

        SetButtons();
	}

	private void SetButtons() {

		// The type numbers must match ILANLARIM, SATICILARIM and ARAMALARIM in FavorilerimListesi,
		// or the list screen shows no title and loads nothing.
		Bundle bdl1 = new Bundle();
    	bdl1.putInt("type", 0); //Favoriilanlarim
    	Button Btn_favoriilanlarim = (Button)findViewById(R.id.Btn_favoriilanlarim);
    	Btn_favoriilanlarim.setOnClickListener(bs.getClickListener(FavorilerimListesi.class, bdl1));


		Bundle bdl2 = new Bundle();
    	bdl2.putInt("type", 1); //Favorisaticilarim
    	Button Btn_favorisaticilarim = (Button)findViewById(R.id.Btn_favorisaticilarim);
    	Btn_favorisaticilarim.setOnClickListener(bs.getClickListener(FavorilerimListesi.class, bdl2));


		Bundle bdl3 = new Bundle();
    	bdl3.putInt("type", 2); //Favoriaramalarim
    	Button btn_favoriaramalarim = (Button)findViewById(R.id.btn_favoriaramalarim);
    	btn_favoriaramalarim.setOnClickListener(bs.getClickListener(FavorilerimListesi.class, bdl3));
	}

}
