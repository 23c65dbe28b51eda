/*
 * Activity that shows radio categories as tabs over a ViewPager of pages built by
 * grid.newInstance, plays the chosen station through RadioManager, and mirrors playback in its
 * play button and an ongoing notification. Most state is static (views, current radio, adapter,
 * category list, preferences) so that the static entry points nouvelleChaine, setFavorite,
 * checkFavoris and update can be called from outside; they rely on onCreate having filled those
 * fields first. The category list starts from the intent's "liste_categories" bundle, and update
 * rebuilds it from the order that Settings saves as JSON under "filter_categories". The visible
 * tab index is saved under "current" in onPause and onStop, restored in onResume, and reset to -1
 * in onDestroy.
 */
package com.lanvadex.internetRadio.general;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import co.mobiwise.library.RadioListener;
import co.mobiwise.library.RadioManager;

import com.google.gson.Gson;
import com.lanvadex.allstarradio.R;
import com.lanvadex.internetRadio.entity.Categorie;
import com.lanvadex.internetRadio.entity.Radio;
import com.lanvadex.internetRadio.sqllite.RadioBDD;
import com.squareup.picasso.Picasso;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.util.ArrayList;

/**
 * Registers itself as the RadioManager listener in onCreate and unregisters in the task posted by
 * onDestroy; every callback moves its view work onto the UI thread with runOnUiThread.
 */
public class Main extends AppCompatActivity implements RadioListener {

    //Component
    public ViewPager        viewPager;
    /**
     * Static views are shared with the static methods below; each new instance overwrites them in
     * onCreate.
     */
    static ImageView        btn_play;
    static ImageView        img_radio;
    ImageView               ic_menu;
    static ImageView        img_add_fav;
    static TextView         txtTitre;
    static TextView         txt_title_bar;
    static TextView         txt_playing;

    /**
     * Static so that launchPub, a static method, can reach the ad object created in onCreate.
     */
    public static StartAppAd startAppAd;


    //View
    public static CustomTabLayout  tabLayout;


    //Object
    static Radio            radio;
    Vibrator                vibrator;
    public static FragmentManager   fragmentManager;
    static Context          context;

    //RemoteView for notification
    RemoteViews             remoteViews;

    //Variable table
    public static MyPagerAdapter     adapter;
    /**
     * Tab i, page i and entry i of this list must stay aligned, because the pager adapter and the
     * menu button both index it by the pager's position; update replaces it with a new list
     * object.
     */
    public static ArrayList<Categorie> liste_categories = new ArrayList<>();
    SharedPreferences.Editor prefsEditor;

    //pref
    public static  SharedPreferences sharedPreferences;
    public static  Bundle extra;

    //Radio Manager
    public static RadioManager mRadioManager;
    /**
     * Counts station changes; nouvelleChaine shows an ad when it reaches a multiple of 5, so on
     * the 5th, 10th, 15th call and so on.
     */
    public static int compteur =0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String appId = "YOUR_STARTAPP_APP_ID";

        StartAppSDK.init(this, appId, true);
        setContentView(R.layout.main);
        context = this;
        startAppAd = new StartAppAd(this);
        fragmentManager  = getSupportFragmentManager();
        sharedPreferences =  PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        img_add_fav =(ImageView) findViewById(R.id.img_add_fav);

        ic_menu = (ImageView) findViewById(R.id.ic_menu);
        ic_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(Main.this, Settings.class);
                Bundle extra = new Bundle();
                extra.putSerializable("liste_categories", liste_categories);
                intent.putExtra("liste_categories", extra);
                // Passes the name of the visible category so Settings can find its index in the
                // reordered list and save that index as "current".
                intent.putExtra("current_cat", liste_categories.get(viewPager.getCurrentItem()).getNom());
                startActivity(intent);
                overridePendingTransition(R.animator.animation3, R.animator.animation4);
            }
        });

        Typeface tf = Typeface.createFromAsset(getApplicationContext().getAssets(), "01.ttf");

        txtTitre         = (TextView) findViewById(R.id.textView2);
        txtTitre.setTypeface(tf);
        txtTitre.setSelected(true);

        txt_playing         = (TextView) findViewById(R.id.txt_playing);
        txt_playing.setTypeface(tf);
        txt_playing.setSelected(true);
        txt_playing.setText("");

        txt_title_bar       = (TextView)findViewById(R.id.txt_title_bar);
        txt_title_bar.setTypeface(tf);
        txt_title_bar.setSelected(true);

        // Starts as an empty Radio; play presses before nouvelleChaine replaces it use that
        // object's stream URL.
        radio = new Radio();
        mRadioManager = RadioManager.with(this);
        mRadioManager.registerListener(this);
        mRadioManager.setLogging(true);
        // The library's own notification is turned off; onRadioStarted posts one through
        // initNotification instead.
        mRadioManager.enableNotification(false);

        img_radio  = (ImageView) findViewById(R.id.imageView4);
        vibrator   = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);

         //Button side radio
         btn_play = (ImageView) findViewById(R.id.btnPlay);
         btn_play.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v)
         {
                // Toggles playback; the icon is not changed here but in onRadioStarted and
                // onRadioStopped, so a start that throws (swallowed below) leaves the play icon
                // showing.
                if (mRadioManager.isPlaying()) {
                    mRadioManager.stopRadio();
                } else {
                    try {
                        mRadioManager.startRadio(radio.getStream_url());

                    } catch (Exception e) {}
                }
             }
        });



        // The launching intent must carry a "liste_categories" bundle; it stays in the static
        // extra because update reads the original list from it again later.
        extra =  getIntent().getBundleExtra("liste_categories");
        /* liste categorie*/
        liste_categories = (ArrayList<Categorie>) extra.getSerializable("liste_categories");
        tabLayout = (CustomTabLayout) findViewById(R.id.tab_layout);
        tabLayout.removeAllTabs();

        for (int i = 0; i < liste_categories.size(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(liste_categories.get(i).getNom()));
        }

        viewPager = (ViewPager) findViewById(R.id.pager);
        adapter = new MyPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // Keeps tab selection in step with swipes; the tab listener below does the reverse, so the
        // two are linked both ways.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                    viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {

            }
        });
    }



    /**
     * Saves the visible tab; errors are swallowed so the ad pause and super.onPause still run.
     */
    @Override
    public void onPause() {
        try {
            prefsEditor = sharedPreferences.edit();
            prefsEditor.putInt("current", viewPager.getCurrentItem());
            prefsEditor.commit();
        } catch (Exception e) { }
        startAppAd.onPause();
        super.onPause();

    }
    /**
     * onBackPressed runs on the UI thread, so runOnUiThread executes the runnable at once: ad,
     * stop, notification cancel and finish all happen before super.onBackPressed; if any of the
     * first three throws, the rest of that try is skipped but finish still runs.
     */
    @Override
    public void onBackPressed()
    {
        runOnUiThread(new Runnable()
        {
            @Override
           public void run() {
               try {
                   startAppAd.onBackPressed();
                   mRadioManager.stopRadio();
                   cancelNotification();
               }
               catch (Exception e){}
               finish();
               overridePendingTransition(R.animator.animation1, R.animator.animation2);
           }
        });
        super.onBackPressed();
    }

    @Override
    public void onRadioConnected()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run() {
                Log.e("Radio conected","...");
            }
        });

    }

    @Override
    public void onRadioStarted() {

        runOnUiThread(new Runnable()
        {
            @Override
            public void run() {
                // The notification is rebuilt on every start and always posted under id 0, so it
                // replaces the earlier one.
                initNotification("Internet Radio");
                // The pause icon is set only if the manager still reports playing when this runs,
                // so a start callback handled after a stop leaves the play icon.
                if(mRadioManager.isPlaying())
                    btn_play.setImageResource(R.mipmap.uamp_ic_pause_white_48dp);

                Log.e("RADIO STATE : PLAYING.","...");
            }
        });

    }

    @Override
    public void onRadioStopped()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run() {
                // Mirrors onRadioStarted: the play icon returns only if playback has really
                // stopped.
                if(!mRadioManager.isPlaying())
                    btn_play.setImageResource(R.mipmap.uamp_ic_play_arrow_white_48dp);


                Log.e("RADIO STATE : STOPPED..",".");
            }
        });

    }

    @Override
    public void onMetaDataReceived(final String key, final String value)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run() {
                try {
                    // Only "StreamTitle" entries are shown and values containing "www" are
                    // skipped; a null key or value throws and is caught below, leaving the text
                    // unchanged.
                    if (key.equals("StreamTitle") && !value.contains("www"))
                    {
                        Log.e("StreamTitle ", "" + value);
                        txt_playing.setText(value);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Switches to a station: counts the change, maybe shows an ad, refreshes and rebinds the
     * favorite button, updates titles, resets the play icon, loads the logo and starts the stream.
     * Example: with compteur at 4 the call raises it to 5, and 5 % 5 == 0 shows an ad.
     */
    public static void nouvelleChaine(final Radio radio2)
    {
        compteur ++;

        if(compteur%5==0)
        launchPub();



        checkFavoris(radio2.getId_radio());

        // Replaced on every call so the favorite button always acts on the station chosen last.
        img_add_fav.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                setFavorite(radio2.getId_radio());
            }
        });

        radio = radio2;
        // Shows play until onRadioStarted swaps in the pause icon.
        btn_play.setImageResource(R.mipmap.uamp_ic_play_arrow_white_48dp);
        txtTitre.setText(radio2.getNom());
        txt_title_bar.setText(radio2.getNom());
        txt_playing.setText("");
        Picasso.with(context).load("http://images.example/radios/"+radio2.getImage()).noFade().into(img_radio);
          try {
              mRadioManager.startRadio(radio.getStream_url());

          } catch (Exception e) {
             Log.e("==>","Exception");
              e.printStackTrace();

          }

    }

    private void initNotification(String message)
    {
        //notification

        //les deux ligne suivante sont importants pour garder une trace pour le activité même si L'application est en cour
        Intent i = new Intent(getApplicationContext(), Main.class);
        // CLEAR_TOP with SINGLE_TOP makes a tap on the notification return to the existing Main at
        // the top of the task instead of stacking a new copy.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The current time cast to int serves as request code, so each PendingIntent is created
        // with a different code.
        PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), (int) System.currentTimeMillis(), i, 0 );

             //Intialisation des Views programmable
            remoteViews = new RemoteViews(getPackageName(), R.layout.notification);

            Notification myNotification = new Notification.Builder(getApplicationContext())
                    .setSmallIcon(R.mipmap.log)
                    .setTicker("Internet Radio")
                    .setContentText("Some text....")
                    .setContentIntent(pIntent)
                    .setOngoing(true)
                    .setAutoCancel(false)
                    .setContent(remoteViews)
                    .build();

            remoteViews.setTextViewText(R.id.textView2, "Internet Radio");
            remoteViews.setTextViewText(R.id.txt_playing, "Now playing..." + radio.getNom());

             // Picasso loads the logo into the remote view and then posts the notification again
             // under id 0, the same id used by notify below and cancelNotification.
             Picasso.with(getApplicationContext()).load("http://images.example/radios/"+radio.getImage()).into(remoteViews,R.id.imageView4, 0, myNotification);

            NotificationManager notificationManager =  (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.notify(0, myNotification);
    }




    private void cancelNotification()
    {
        NotificationManager notifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notifyMgr.cancel(0);

    }

    /**
     * Toggles the station's favorite state in RadioBDD: inserts and shows fav2 when absent,
     * removes and shows fav1 when present. update(1) then reloads the category order without
     * touching the tabs, and notifyDataSetChanged with POSITION_NONE recreates every page.
     */
    public static void setFavorite(int id_chaine) {

        RadioBDD bdd;
        bdd = new RadioBDD(context);
        bdd.open();

        if (!bdd.favorisExist(id_chaine))
        {
            bdd.insertFavoris(id_chaine);
            img_add_fav.setImageResource(R.mipmap.fav2_00000);
        } else {
            bdd.removeFavorisById(id_chaine);
            img_add_fav.setImageResource(R.mipmap.fav1_00000);
        }
        bdd.close();

        update(1);
        adapter.notifyDataSetChanged();
    }


    /**
     * Sets fav1 when the id is not a favorite and fav2 when it is; any database error is swallowed
     * and the icon stays as it was.
     */
    public static void  checkFavoris(int id)
    {
        try {
            RadioBDD bdd;
            bdd = new RadioBDD(context);
            bdd.open();
            if (!bdd.favorisExist(id)) {
                img_add_fav.setImageResource(R.mipmap.fav1_00000);
            } else {
                img_add_fav.setImageResource(R.mipmap.fav2_00000);
            }
            bdd.close();
        }
        catch (Exception e){}
    }


    /**
     * update(0) runs before the saved index is applied so the index refers to the rebuilt tab
     * order; -1 means nothing saved, as onDestroy leaves it.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        runOnUiThread(new Runnable()
        {
            @Override
            public void run() {
                startAppAd.onResume();
                // Reconnects the radio manager each time the activity returns to the foreground;
                // onDestroy disconnects it.
                mRadioManager.connect();

                update(0);

                int current_tab = sharedPreferences.getInt("current",-1);
                if (current_tab != -1) {
                    viewPager.setCurrentItem(current_tab);
                }
            }
        });
    }

    @Override
    protected void onStop() {
        try {
            prefsEditor = sharedPreferences.edit();
            prefsEditor.putInt("current", viewPager.getCurrentItem());
            prefsEditor.commit();
        } catch (Exception e) { }
        super.onStop();
    }

    /**
     * Resets "current" to -1 so a fresh launch does not jump to the tab used last, then detaches
     * from the radio manager.
     */
    @Override
    protected void onDestroy()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run() {

                try {
                    cancelNotification();
                    prefsEditor = sharedPreferences.edit();
                    prefsEditor.putInt("current", -1);
                    prefsEditor.commit();
                    mRadioManager.unregisterListener(Main.this);
                    mRadioManager.disconnect();
                }
                catch (Exception e)
                {}
            }
        });
        super.onDestroy();
    }

    public static class MyPagerAdapter extends FragmentStatePagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount()
        {

            return liste_categories.size();
        }


        /**
         * POSITION_NONE makes every notifyDataSetChanged discard and recreate all pages, needed
         * because update can reorder or replace the list behind them.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
                // Each page is built from its position and the category name at that position.
                return grid.newInstance(position, liste_categories.get(position).getNom());
        }
    }

    /**
     * Rebuilds liste_categories from the saved order and appends original names missing from it.
     * Example: original [A, B, C] and saved ["C", "A"] give [C, A]; sizes differ, so B is
     * appended, giving [C, A, B]. The merge runs only when sizes differ, and with no saved JSON
     * nothing changes. code 0 also rebuilds the tabs; other codes do not.
     */
    public static void update(int code)
    {
        try {
            /* Récupérer la prefs*/
            Gson gson = new Gson();
            String json = sharedPreferences.getString("filter_categories", null);
            String [] res_liste = gson.fromJson(json, String[].class);



            //teste si pref == null

            if(json != null)
            {
                    ArrayList<Categorie> liste_originale = (ArrayList<Categorie>) extra.getSerializable("liste_categories");


                    // New Categorie objects carry only a name, taken from the saved JSON.
                    liste_categories = new ArrayList<Categorie>();



                    for (int i = 0; i < res_liste.length; i++)
                    {
                        Categorie c = new Categorie();
                        c.setNom(res_liste[i]);
                        liste_categories.add(c);
                    }

                /*On compare cette nouvelle liste avec la liste originale pour vérifier si dans se
                * dernier il y a des catégorie qui ne sont pas dans la premier, dans le cas ou celle si sont remplie
                * les catégorie manquante*/

                /* Je renome la liste_categories en temp pour pouvoir la reutiliser*/
                ArrayList<Categorie> temp = liste_categories;
                if(temp.size()!= liste_originale.size()) {


                    for (int i = 0; i < liste_originale.size(); i++) {

                        Boolean trouve = false;
                        for (int y = 0; y < temp.size(); y++) {
                            if (liste_originale.get(i).getNom().equals(temp.get(y).getNom())) {
                                trouve = true;
                            }
                        }

                        if (!trouve) {
                            Categorie c = new Categorie();
                            c.setNom(liste_originale.get(i).getNom());
                            liste_categories.add(c);
                        }
                    }
                }

                // Tabs are recreated only for code 0; setFavorite passes 1 and leaves the tab
                // labels as they are.
                if(code == 0) {
                    tabLayout.removeAllTabs();
                    /* Recréer les tab*/
                      for (int i = 0; i < liste_categories.size(); i++) {
                      tabLayout.addTab(tabLayout.newTab().setText(liste_categories.get(i).getNom()));}
                }

                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Log.e("Exception ", " onresume");
            e.printStackTrace();
        }
    }

    /**
     * Shows the ad currently loaded, then loads the next one.
     */
    public static void launchPub()
    {
        Main.startAppAd.showAd();
        Main.startAppAd.loadAd();
    }
}
