/*
 * Runs a four-level location picker (country, city, town, district) that edits a SearchParameters
 * object received from the launching intent and hands it back on the back key. SetButtons attaches
 * a list screen to each level's button and then replays any levels already present in the
 * parameters. Each list result reaches onActivityResult, which calls the matching do* method and
 * clears the levels below it. Every do* method relabels its own button, shows the next level's
 * button with its prompt text, stores the chosen id in the Bundle given to the next level's list,
 * and writes the choice into params.
 */
package com.ixbelio.android.sahibinden.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.ixbelio.android.sahibinden.Base;
import com.ixbelio.android.sahibinden.Classes.City;
import com.ixbelio.android.sahibinden.Classes.Country;
import com.ixbelio.android.sahibinden.Classes.District;
import com.ixbelio.android.sahibinden.Classes.SearchParameters;
import com.ixbelio.android.sahibinden.Classes.Town;
import com.ixbelio.android.sahibinden.Enum.Screens;
import com.ixbelio.android.sahibinden.MyActivity;
import com.ixbelio.android.sahibinden.R;
import com.ixbelio.android.sahibinden.lists.ListIlSec;
import com.ixbelio.android.sahibinden.lists.ListIlceSec;
import com.ixbelio.android.sahibinden.lists.ListMahalleSec;
import com.ixbelio.android.sahibinden.lists.ListUlkeSec;

public class AdresSec extends MyActivity {

    SearchParameters params;
    Country country;
    City city;
    Town town;
    District district;
    Boolean result=null;
    /**
     * These three Bundles are handed to the click listeners once, in SetButtons; doCountry, doCity
     * and doTown later put ids into these same instances, so they are filled in place rather than
     * replaced.
     */
    Bundle bundle_il=new Bundle();
    Bundle bundle_ilce=new Bundle();
    Bundle bundle_mahalle=new Bundle();
    AlertDialog alert_hata;
    AlertDialog alert_gecersiz;
    AlertDialog alert_ok;

	@Override
	public void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adressec);
        // Needs an intent extra under "params"; without it params is null and SetButtons fails at
        // its first params.getCountry() call.
        this.params=(SearchParameters) getIntent().getExtras().getSerializable("params");
        this.bs = new Base(this, Screens.AnaSayfa);
        this.bs.doAll();
        SetButtons();
    }

    private void SetButtons()
    {
        Button Btn_ulkeSecin=(Button)findViewById(R.id.Btn_ulkeSecin);
        // The trailing 1 to 4 line up with the request codes that onActivityResult switches on,
        // one per level.
        Btn_ulkeSecin.setOnClickListener(bs.getClickListener(ListUlkeSec.class, null, false, false, 1));
        Button Btn_ilsecin=(Button)findViewById(R.id.Btn_ilsecin);
        Btn_ilsecin.setOnClickListener(bs.getClickListener(ListIlSec.class,bundle_il, false, false, 2));
        Button Btn_ilcesecin=(Button)findViewById(R.id.Btn_ilcesecin);
        Btn_ilcesecin.setOnClickListener(bs.getClickListener(ListIlceSec.class, bundle_ilce, false, false, 3));
        Button Btn_mahallesecin=(Button)findViewById(R.id.Btn_mahallesecin);
        Btn_mahallesecin.setOnClickListener(bs.getClickListener(ListMahalleSec.class, bundle_mahalle, false, false, 4));
        this.params.getCountry();
        // Replay is nested, so a level is restored only if every level above it is set. For
        // example, params holding a country and a town but no city shows only the country.
        if(this.params.getCountry()!=null)
        {
            Bundle bdl=new Bundle();
            // The do* methods read their value from a Bundle under a fixed key, so the stored
            // value is wrapped the same way a list result would arrive.
            bdl.putSerializable("Country", this.params.getCountry());
            doCountry(bdl);
            if(this.params.getCity()!=null)
            {
                Bundle bdl1=new Bundle();
                bdl1.putSerializable("City", this.params.getCity());
                doCity(bdl1);
                if(this.params.getTown()!=null)
                {
                    Bundle bdl2=new Bundle();
                    bdl2.putSerializable("Town", this.params.getTown());
                    doTown(bdl2);
                    if(this.params.getDistrict()!=null)
                    {
                        Bundle bdl3=new Bundle();
                        bdl3.putSerializable("District", this.params.getDistrict());
                        doDistrict(bdl3);
                    }
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;

        // Back sends params, with every change made here, as result code 1 through the launching
        // intent and consumes the key by returning true. Every other key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Bundle bdl = new Bundle();
            bdl.putSerializable("params",this.params);
            getIntent().putExtras(bdl);
            setResult(1, getIntent());
            finish();
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode 2 is treated as a selection; any other result, including a cancelled
        // list, leaves the current choice unchanged. A pick clears the levels below it.
        switch (resultCode){
            case 2:
                Bundle bdl = data.getExtras();
                switch(requestCode) {
                    // Picking a country drops city, town and district from params. doCountry also
                    // hides the town and district buttons, so an older lower choice is neither
                    // shown nor returned.
                    case 1:
                        doCountry(bdl);
                        this.params.setCity(null);
                        this.params.setTown(null);
                        this.params.setDistrict(null);
                        break;
                    case 2:
                        doCity(bdl);
                        this.params.setTown(null);
                        this.params.setDistrict(null);
                        break;
                    case 3:
                        doTown(bdl);
                        this.params.setDistrict(null);
                        break;
                    // District is the last level, so nothing below it needs clearing.
                    case 4:
                        doDistrict(bdl);
                        break;
                }
                break;
        }
        // Runs for every result, whether or not it was handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Expects a Country under "Country". It resets the city button to its prompt, hides the two
     * lower buttons and puts the country id under "ulkeId" for the city list.
     */
    private void doCountry(Bundle bdl){
        Button Btn_ulkeSecin = (Button)findViewById(R.id.Btn_ulkeSecin);
        Button Btn_ilsecin=(Button)findViewById(R.id.Btn_ilsecin);
        Button Btn_ilcesecin=(Button)findViewById(R.id.Btn_ilcesecin);
        Button Btn_mahallesecin=(Button)findViewById(R.id.Btn_mahallesecin);
        country=(Country)bdl.getSerializable("Country");
        Btn_ulkeSecin.setText(country.getLabel());
        Btn_ulkeSecin.setTextColor(getResources().getColor(R.color.BlackColor));
        Btn_ilsecin.setTextColor(getResources().getColor(R.color.BlueColor));
        Btn_ilsecin.setVisibility(View.VISIBLE);
        Btn_ilsecin.setText(R.string.Ilsecin);
        Btn_ilcesecin.setVisibility(View.GONE);
        Btn_mahallesecin.setVisibility(View.GONE);
        Btn_mahallesecin.setVisibility(View.GONE);
        bundle_il.putString("ulkeId",country.getId());
        // The country button takes the top background and the city button, now the last visible
        // one, takes the bottom background.
        Btn_ulkeSecin.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_list_arrow_top_x));
        Btn_ilsecin.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_list_arrow_bottom_x));
        this.params.setCountry(country);
    }
    /**
     * Expects a City under "City" and leaves the country button as it is. The city id goes under
     * "ilId" for the town list, and only the district button is hidden.
     */
    private void doCity(Bundle bdl){
        Button Btn_ilsecin=(Button)findViewById(R.id.Btn_ilsecin);
        Button Btn_ilcesecin=(Button)findViewById(R.id.Btn_ilcesecin);
        Button Btn_mahallesecin=(Button)findViewById(R.id.Btn_mahallesecin);
        city=(City)bdl.getSerializable("City");
        Btn_ilsecin.setText(city.getLabel());
        Btn_ilsecin.setTextColor(getResources().getColor(R.color.BlackColor));
        Btn_ilcesecin.setTextColor(getResources().getColor(R.color.BlueColor));
        Btn_ilcesecin.setVisibility(View.VISIBLE);
        Btn_ilcesecin.setText(R.string.Ilcesecin);
        Btn_mahallesecin.setVisibility(View.GONE);
        Btn_mahallesecin.setVisibility(View.GONE);
        bundle_ilce.putString("ilId",city.getId());
        // The city button changes from the bottom background to the center one because the town
        // button below it now ends the column.
        Btn_ilsecin.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_list_center_x));
        Btn_ilcesecin.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_list_arrow_bottom_x));
        this.params.setCity(city);
    }

    /**
     * Expects a Town under "Town" and puts its id under "ilceId" for the district list. It does
     * not hide anything, since the district button is the only level below and is shown here.
     */
    private void doTown(Bundle bdl){
        Button Btn_ilcesecin=(Button)findViewById(R.id.Btn_ilcesecin);
        Button Btn_mahallesecin=(Button)findViewById(R.id.Btn_mahallesecin);
        town=(Town)bdl.getSerializable("Town");
        Btn_ilcesecin.setTextColor(getResources().getColor(R.color.BlackColor));
        Btn_ilcesecin.setText(town.getLabel());
        Btn_mahallesecin.setTextColor(getResources().getColor(R.color.BlueColor));
        Btn_mahallesecin.setVisibility(View.VISIBLE);
        Btn_mahallesecin.setText(R.string.Mahallesecin);
        bundle_mahalle.putString("ilceId",town.getId());
        Btn_ilcesecin.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_list_center_x));
        Btn_mahallesecin.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_list_arrow_bottom_x));
        this.params.setTown(town);
    }

    /**
     * Expects a District under "District". As the last level, it fills no Bundle and gives its
     * button the plain bottom background.
     */
    private void doDistrict(Bundle bdl){
        Button Btn_mahallesecin=(Button)findViewById(R.id.Btn_mahallesecin);
        district=(District)bdl.getSerializable("District");
        Btn_mahallesecin.setTextColor(getResources().getColor(R.color.BlackColor));
        Btn_mahallesecin.setText(district.getLabel());
        Btn_mahallesecin.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_list_bottom_x));
        this.params.setDistrict(district);
    }
}
