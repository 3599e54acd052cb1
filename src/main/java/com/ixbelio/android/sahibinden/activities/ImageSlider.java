/*
 * Shows a full-screen, swipeable gallery of a classified listing's images, with a row of dots
 * marking the current image and an options menu of listing actions. In onStart, when no images are
 * held yet, an AsyncTask reads the listing from the intent extras in the background. Back on the
 * UI thread it fills the pre-declared image slots, trims the unused ones, builds the
 * call-confirmation dialog and creates the favourite result dialogs. Favourite add or remove runs
 * the service call on its own thread and reports success to the handler, which dismisses the
 * progress dialog and shows the matching dialog.
 */
package com.ixbelio.android.sahibinden.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ixbelio.android.sahibinden.Base;
import com.ixbelio.android.sahibinden.Classes.ClassifiedDetail;
import com.ixbelio.android.sahibinden.Classes.MyHandler;
import com.ixbelio.android.sahibinden.Enum.Screens;
import com.ixbelio.android.sahibinden.Helpers.ImageLoader;
import com.ixbelio.android.sahibinden.MyActivity;
import com.ixbelio.android.sahibinden.R;
import com.ixbelio.android.sahibinden.share.Share;

import java.util.List;

public class ImageSlider extends MyActivity
{
    /**
     * X coordinate saved at ACTION_DOWN and compared with the X at ACTION_UP or ACTION_CANCEL to
     * pick the swipe direction; one value serves every slide because a single listener is shared.
     */
    private float downXValue = 0f;
    /**
     * One listener instance is attached to every visible image layout in getIlan, so all slides
     * share the swipe state above.
     */
    Slayder slayt = new Slayder();  
    final Context cnt = this;
    ClassifiedDetail ilan;
    List<ClassifiedDetail.ImageObj> images;
    /**
     * Number of image slots and dots that getIlan assumes the layout declares; trailing children
     * are removed from the loaded image count up to this value.
     */
    int imageSize=20;
    /**
     * Stays null when the seller has no mobile phone, because cratePhoneCall only builds it inside
     * that check.
     */
    AlertDialog phoneCallAlert;
    /**
     * Copied from the listing in getData and flipped by doOk after each successful add or remove;
     * it drives the menu title and the dialog texts.
     */
    boolean isFavorite = false;   
    
    /**
     * Created in createAlertDialogs once the listing is loaded; their texts are rewritten by
     * setAlertMessages just before either is shown.
     */
    AlertDialog alert_ok,  alert_hata;
    
    /**
     * A message with what equal to 1 counts as success and any other value as failure; the
     * progress dialog is dismissed in both cases.
     */
    MyHandler handler = new MyHandler(this){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            bs.util.getMyProgressDialog().dismiss();
            if(msg.what == 1){
                doOk();
            }else{
                doError();
            }
            
            
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
         
        setContentView(R.layout.image_slide);
        bs = new Base(this,Screens.AnaSayfa);
        // The loader assigned here is used by getIlan to fetch every slide and is stopped in
        // onStop.
        bs.util.imageLoader=new ImageLoader(this);
    }
    
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Any exception is swallowed; for example, if loading never ran, images is null and
        // images.size() throws before any view is touched.
        try
        {
            LinearLayout ll;
            for (int i = 0; i < images.size(); i++)
            {
                
                // Slot views are found by generated resource names, so slot i uses
                // LayoutImage(i+1) and ImageView(i+1); for example, i = 0 looks up LayoutImage1.
                int resID = getResources().getIdentifier("LayoutImage" + (i + 1), "id", "com.ixbelio.android.sahibinden");
                ll = (LinearLayout)findViewById(resID);
                
                resID = getResources().getIdentifier("ImageView" + (i + 1), "id", "com.ixbelio.android.sahibinden");
                ImageView iv = (ImageView)findViewById(resID);
                
                iv.setImageBitmap(null);
                ll.removeAllViews();
            }
            
            images=null;
        }
        catch (Exception e)
        {
            
        
        }
    }
    
    private int getMainImage()
    {
        // Bundle.getInt returns 0 when the key is absent, so the first image is shown by default.
        return getIntent().getExtras().getInt("DisplayedChild");
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // onStart runs again after every stop, but images stays set after the first load, so
        // loading runs once per instance.
        if(images==null)
        {
           
            // No progress dialog is shown; instead the content is hidden behind the loading panel
            // until onPostExecute.
            SwitchTabTask switchTabTask = new SwitchTabTask(false, true);
            switchTabTask.execute();
        }

    }

    @Override
    protected void onStop()
    {
        super.onStop();
        if(bs.util.imageLoader!=null)
            bs.util.imageLoader.stopThread();
    }
    
    /**
     * Runs in doInBackground, off the UI thread, so it only reads extras and assigns fields and
     * never touches views.
     */
    private void getData()
    {
        
        ilan = (ClassifiedDetail)getIntent().getExtras().get("ilan");
        images = ilan.getImages();
        isFavorite = ilan.isFavorite;
        
    }
    
    /**
     * Must run on the UI thread after getData, because it needs images and the view hierarchy.
     */
    private void getIlan()
    {
        ViewFlipper viewFlipper1 = (ViewFlipper)findViewById(R.id.viewFlipper1);
        
        LinearLayout ll;
        int i;
        for (i = 0; i < images.size(); i++)
        {
            
            int resID = getResources().getIdentifier("LayoutImage" + (i + 1), "id", "com.ixbelio.android.sahibinden");
            ll = (LinearLayout)findViewById(resID);
            ll.setVisibility(View.VISIBLE);
            ll.setOnTouchListener(slayt);
            
            
            resID = getResources().getIdentifier("ImageView" + (i + 1), "id", "com.ixbelio.android.sahibinden");
            ImageView iv = (ImageView)findViewById(resID);
            
            String imageURL;
            // Uses the large URL when it is non-null and non-empty, otherwise falls back to the
            // normal one.
            if(images.get(i).large!=null && images.get(i).large.length()>0 )
                imageURL=images.get(i).large;
            else
                imageURL=images.get(i).normal;
            
            iv.setTag(imageURL);
            bs.util.imageLoader.DisplayImage(imageURL, this, iv);
        }
        
        
        
        // After the loop i equals the image count, so the unused trailing slides are removed; for
        // example, 3 images with 20 slots removes children 3 through 19, which is 17 views.
        viewFlipper1.removeViews(i, imageSize - i);
        
       
        
        final LinearLayout linearLayout_dots = (LinearLayout)findViewById(R.id.linearLayout_dots);
        // Dots are trimmed the same way, so each remaining dot matches one remaining slide.
        linearLayout_dots.removeViews(i, imageSize - i);
        
        final int mainImage = getMainImage();
        viewFlipper1.setDisplayedChild(mainImage);
        
        
        selectDot();

    }
    
    /**
     * Highlights the dot that belongs to the flipper's current child; child index 0 maps to
     * imageViewDot1.
     */
    private void selectDot()
    {
        
        unselectAllDots();
        
        ViewFlipper viewFlipper1 = (ViewFlipper)findViewById(R.id.viewFlipper1);
        int index = viewFlipper1.getDisplayedChild();
        
        int resID = getResources().getIdentifier("imageViewDot" + (index + 1), "id", "com.ixbelio.android.sahibinden");
        ImageView imageView = (ImageView)findViewById(resID);
        imageView.setImageResource(R.drawable.gra_gallery_slider_dott_hover);
        
    }
    
    /**
     * Resets only the first images.size() dots, which are the only ones left after trimming.
     */
    private void unselectAllDots()
    {
        
        for (int i = 0; i < images.size(); i++)
        {
            int resID = getResources().getIdentifier("imageViewDot" + (i + 1), "id", "com.ixbelio.android.sahibinden");
            ImageView imageView = (ImageView)findViewById(resID);
            imageView.setImageResource(R.drawable.gra_gallery_slider_dott);
        }
        
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_ilandetay, menu);
        return true;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Runs each time the menu is about to show, so visibility and title follow the current
        // login state and isFavorite.
        super.onPrepareOptionsMenu(menu);
        
        MenuItem favorilerime_ekle = menu.findItem(R.id.favorilerime_ekle);
        MenuItem mesaj_gonder = menu.findItem(R.id.mesaj_gonder);
        
        //false ise yok oluyor
        if (bs.getKullanici() == null)
        {
            favorilerime_ekle.setVisible(false);
            mesaj_gonder.setVisible(false);
        }
        else
        {
            favorilerime_ekle.setVisible(true);
            mesaj_gonder.setVisible(true);
        }
        
        // The title offers removal when the listing is already a favourite and addition otherwise.
        if (isFavorite)
            favorilerime_ekle.setTitle(R.string.FavCikar);
        else
            favorilerime_ekle.setTitle(R.string.FavEkle);
        
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Stays true for the five handled item ids; any other id takes the result of the
        // superclass.
        boolean ret = true;
        
        switch (item.getItemId())
        {
            case R.id.favorilerime_ekle:
                FavorilerimeEkle();
                break;
            case R.id.ilan_sahibini_ara:
                ilanSahibiniAra();
                break;
            case R.id.mesaj_gonder:
                MesajGonder();
                break;
            case R.id.ilani_paylas:
                ilaniPaylas();
                break;
            case R.id.kullanici_profiline_git:
                ProfilineBak();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        
        return ret;
    }
    
    private void ilanSahibiniAra()
    {
        // The progress dialog is shown only around the call dialog's show and is dismissed right
        // after, whether or not that show succeeds.
        bs.util.getMyProgressDialog().show();
        
        try
        {
            // When phoneCallAlert was never built (no mobile phone), this throws and is ignored,
            // so only the progress flicker happens.
            phoneCallAlert.show();
        }
        catch (Exception e)
        {}
        
        if(bs.util.getMyProgressDialog()!=null)
            bs.util.getMyProgressDialog().dismiss();
        
    }
    
    /**
     * Builds the confirmation dialog but does not show it; ilanSahibiniAra shows it later.
     */
    private void cratePhoneCall()
    {
        final Intent intent = new Intent(Intent.ACTION_CALL);
        if (ilan.getSeller() != null && ilan.getSeller().getMobilePhone() != null)
        {
            // Dashes are stripped before building the URI; for example, "555-123-45-67" becomes
            // "tel:5551234567".
            final String phone = ilan.getSeller().getMobilePhone().replace("-", "");
            if (phone != null)
            {
                final String tel = "tel:" + phone;
                
                AlertDialog.Builder builder = new AlertDialog.Builder(bs.act);
                builder.setMessage(R.string.AramaYapilsinmi).setCancelable(false).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                    }
                }).setNeutralButton("Evet", new DialogInterface.OnClickListener()
                {
                    // Only the neutral button places the call; the negative button just closes the
                    // dialog.
                    public void onClick(DialogInterface dialog, int id)
                    {
                        intent.setData(Uri.parse(tel));
                        // ACTION_CALL dials directly, which Android allows only with the
                        // CALL_PHONE permission.
                        startActivity(intent);
                    }
                });
                phoneCallAlert = builder.create();
            }
        }
    }
    
    private void MesajGonder()
    {
        // Passes the seller's id and username with the listing's id and title to the messaging
        // screen.
        Bundle bdl_mesajgonder = new Bundle();
        
        bdl_mesajgonder.putString("toUser", ilan.getSeller().getId());
        bdl_mesajgonder.putString("ilanId", ilan.id);
        bdl_mesajgonder.putString("toUserName", ilan.getSeller().getUsername());
        bdl_mesajgonder.putString("ilanTitle", ilan.title);
        
        bs.startNewIntent(MesajGonder.class, bdl_mesajgonder, true, true, -1);
    }
    
    private void ProfilineBak()
    {
        
        Bundle bdl_iletisimbilgileri = new Bundle();
        
        // Does nothing while ilan is null, that is, before loading has finished.
        if (ilan != null)
        {
            bdl_iletisimbilgileri.putSerializable("seller", ilan.seller);
            bdl_iletisimbilgileri.putString("ilanId", ilan.id);
            bdl_iletisimbilgileri.putString("ilanTitle", ilan.title);
            
            bs.startNewIntent(IletisimBilgileri.class, bdl_iletisimbilgileri, false, true, -1);
        }
        
    }
    
    private void FavorilerimeEkle()
    {
        // Users who are not logged in are sent to the login screen instead.
        if (bs.getKullanici() != null)
            favorilerimeEkle();
        else
            bs.sendToLoginScreen();
    }
    
    
    /**
     * Shows either a progress dialog, the loading panel, or both, around getData, then builds the
     * screen on the UI thread.
     */
    private class SwitchTabTask extends AsyncTask<Integer, Void, Void>
    {
        
        boolean showDialog;
        boolean showLoading;
        
        public SwitchTabTask(boolean showDialog, boolean showLoading)
        {
            this.showDialog = showDialog;
            this.showLoading = showLoading;
        }
        
        @Override
        protected void onPreExecute()
        {
            if (showDialog)
                bs.util.getMyProgressDialog().show();
            
            if (showLoading)
            {
                findViewById(R.id.Content).setVisibility(View.GONE);
                findViewById(R.id.linearLayout_loading).setVisibility(View.VISIBLE);
            }
        }
        
        @Override
        protected Void doInBackground(Integer... params)
        {
            getData();
            
            return null;
        }
        
        @Override
        protected void onPostExecute(Void result)
        {
            // The steps depend on data loaded by getData, so they run here on the UI thread after
            // loading. If any step throws, the remaining ones are skipped, but the swap back from
            // the loading panel still runs.
            try
            {
                getIlan();
                cratePhoneCall();
                SetButtons();
                // The favourite dialogs must exist before any favourite action, because the handler
                // writes their messages.
                createAlertDialogs();
            }
            catch (Exception e)
            {
            }
            finally
            {
                if (showDialog)
                    bs.util.getMyProgressDialog().dismiss();
                
                if (showLoading)
                {
                    findViewById(R.id.Content).setVisibility(View.VISIBLE);
                    findViewById(R.id.linearLayout_loading).setVisibility(View.GONE);
                }
            }
        }
    }
    
    
    private void SetButtons()
    {
        
        // Registers this activity's handler with service.b; favorilerimeEkle repeats the
        // registration before each request.
        service.b.setHand(handler);
    }
    
    
    private void ilaniPaylas()
    {
        // Share receives the activity and the loaded listing and shows its own chooser.
        Share s = new Share(this, ilan);
        
        s.show();
    }
    
    
    private void favorilerimeEkle()
    {
        
        // The progress dialog stays up until the handler receives a message and dismisses it.
        bs.util.getMyProgressDialog().show();
        service.b.setHand(handler);
        
        // The service call runs on a separate thread, and its result reaches the UI thread only
        // through the handler.
        Thread thread = new Thread(new Runnable()
        {
            
            @Override
            public void run()
            {
                if (ilan != null)
                {
                    // isFavorite selects the call; for example, when it is false,
                    // addFavoriteClassified runs, and a true result sends what 1, so doOk later
                    // flips the flag to true.
                    if (!isFavorite && service.addFavoriteClassified(ilan.id))
                    {
                        handler.sendEmptyMessage(1);
                    }
                    else if (isFavorite && service.removeFavoriteClassified(ilan.id))
                    {
                        handler.sendEmptyMessage(1);
                    }
                }
            }
        });
        
        thread.start();
        
    }
    
    /**
     * Picks the texts from the current isFavorite: false selects the add texts and true selects
     * the remove texts.
     */
    private void setAlertMessages()
    {
        if (isFavorite)
            alert_hata.setMessage(getResources().getString(R.string.FavoriCikarBasarisiz));
        else
            alert_hata.setMessage(getResources().getString(R.string.FavoriEkleBasarisiz));
        
        if (isFavorite)
            alert_ok.setMessage(getResources().getString(R.string.FavoriCikarBasarili));
        else
            alert_ok.setMessage(getResources().getString(R.string.FavoriEkleBasarili));
    }
    
    private void doOk()
    {
        // This runs on the UI thread with isFavorite still holding the pre-toggle value, so the
        // message matches the action just done.
        setAlertMessages();
        alert_ok.show();
        isFavorite = !isFavorite;
        
    }
    
    /**
     * isFavorite is left unchanged here, so the failure text names the action that was attempted.
     */
    private void doError()
    {
        setAlertMessages();
        alert_hata.show();
    }
    
    
    private void createAlertDialogs()
    {
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_ilanaciklama, (ViewGroup)findViewById(R.id.layout_root));
        final TextView textView_ilanaciklama = (TextView)layout.findViewById(R.id.textView_ilanaciklama);
        // A null description is replaced with an empty string before the HTML is parsed, and
        // inline images go through Base.ImageGetter.
        textView_ilanaciklama.setText(Html.fromHtml(ilan.getDescription() != null ? ilan.getDescription() : "", new Base.ImageGetter(), null));
        
        builder.setView(layout);
        
        AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
        
        if (isFavorite)
            builder2.setMessage(R.string.FavoriCikarBasarisiz);
        else
            builder2.setMessage(R.string.FavoriEkleBasarisiz);
        
        builder2.setCancelable(false).setNeutralButton("Tamam", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
            }
        });
        
        // builder2 is reused for both dialogs. alert_hata is created with the failure text before
        // the message is changed for alert_ok. setAlertMessages resets both texts before either is
        // shown.
        alert_hata = builder2.create();
        
        
        if (isFavorite)
            builder2.setMessage(R.string.FavoriCikarBasarili);
        else
            builder2.setMessage(R.string.FavoriEkleBasarili);
        
        
        builder2.setCancelable(false).setNeutralButton("Tamam", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
            }
        });
        
        
        alert_ok = builder2.create();
    }  
    
    
    /**
     * Any horizontal difference between the down X and the up X flips one slide, while an equal X
     * does nothing; exceptions inside the handler are ignored.
     */
    private class Slayder implements View.OnTouchListener 
    {
        @Override
        public boolean onTouch(View view, MotionEvent event) 
        {
            ViewFlipper viewFlipper1;
            try
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:                         
                        downXValue = event.getX();
                        break;                         
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        float currentX = event.getX();
                        // Finger moved right: show the previous image
                        if (downXValue < currentX) 
                        {
                            viewFlipper1 = (ViewFlipper)findViewById(R.id.viewFlipper1);
                            viewFlipper1.setInAnimation(AnimationUtils.loadAnimation(cnt, R.anim.slide_right)); 
                            // ViewFlipper wraps around, so swiping right on the first image shows
                            // the last one.
                            viewFlipper1.showPrevious();
                            
                            
                            // The dots are re-synced after every flip, because the displayed child
                            // has changed.
                            selectDot();
                        }
                        // Finger moved left: show the next image
                        else if (downXValue > currentX)
                        {
                            viewFlipper1 = (ViewFlipper)findViewById(R.id.viewFlipper1);
                            viewFlipper1.setInAnimation(AnimationUtils.loadAnimation(cnt, R.anim.slide_left));
                            // Likewise, swiping left on the last image wraps to the first.
                            viewFlipper1.showNext();
                            
                            
                            selectDot();
                        }
                        break;                     
                }   
            }
            catch (Exception ex)
            {
                
            }
            // Returning true consumes ACTION_DOWN, which Android requires before it delivers the
            // later ACTION_UP of the same gesture to this listener.
            return true;
        }
    }
    
    
    
    
}
