/*
 * Activity for reordering category names by dragging a row's handle and saving the new order. It
 * receives the same "liste_categories" bundle as Main plus "current_cat"; the names are copied
 * into MyArrayAdapter, which mirrors every add, insert, remove and clear into mStrings so that
 * list always matches the rows shown. Touching a handle arms dragging through startDrag, the
 * list's touch listener moves the dragged name under the finger, and lifting or cancelling calls
 * stopDrag. Apply stores the order as JSON under "filter_categories", stores the current
 * category's new index under "current", calls Main.update(0) and closes.
 */
package com.lanvadex.internetRadio.general;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanvadex.allstarradio.R;
import com.lanvadex.internetRadio.entity.Categorie;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.util.ArrayList;

public class Settings extends AppCompatActivity {
    private ArrayList<String>   mStrings;
    private MyArrayAdapter      mAdapter;
    private ListView            mListView;
    /**
     * True only between startDrag and stopDrag; the list's touch listener ignores moves while it
     * is false.
     */
    private boolean             mSortable = false;
    /**
     * Last row the dragged name was moved to, or -1 after startDrag or stopDrag so the first move
     * always repositions.
     */
    private int                 mPosition = -1;
    /**
     * Name being dragged, or null when idle; getView uses it to grey out that row.
     */
    private String              mDragString;

    //Components
    LinearLayout                img_back;
    ImageView                   txt_apply;
    ArrayList<Categorie>        liste_categorie;
    SharedPreferences.Editor    prefsEditor;
    SharedPreferences           sharedPreferences;

    //data
    int                         pos=0;
    Typeface                    tf;

    public static StartAppAd startAppAd;



    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        //start app
        String appId = "YOUR_STARTAPP_APP_ID";
        StartAppSDK.init(this, appId, true);


        setContentView(R.layout.settings);
        startAppAd = new StartAppAd(this);

        tf = Typeface.createFromAsset(getApplicationContext().getAssets(), "01.ttf");
        TextView txt = (TextView) findViewById(R.id.txt_title_bar);
        txt.setTypeface(tf);
        sharedPreferences =  PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        liste_categorie = new ArrayList<>();
        mListView = (ListView) findViewById(R.id.listview);

        img_back = (LinearLayout) findViewById(R.id.back);
        img_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });



        txt_apply = (ImageView) findViewById(R.id.apply);
        txt_apply.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                    /* save new order*/
                    prefsEditor = sharedPreferences.edit();
                    Gson gson = new Gson();
                    // Serialized as a JSON array of strings, the form Main.update reads back as
                    // String[].
                    String jsonText = gson.toJson(mStrings);
                    prefsEditor.putString("filter_categories", jsonText);

                    /* Ajuster l'index en fonction du nouvelle ordre*/
                    String current_chaine = getIntent().getStringExtra("current_cat");
                    // Main's onPause and onStop have already saved its old index before this
                    // screen is used, so this write replaces it and Main.onResume restores the new
                    // value. Example: order [C, A, B] with current_cat "A" stores 1; if the name
                    // is not found, "current" is left untouched.
                    for (int i = 0; i < mStrings.size(); i++) {

                        if (mStrings.get(i).equals(current_chaine)) {
                            prefsEditor.putInt("current", i);
                            Log.e("===>", "" + i);
                        }
                    }

                    prefsEditor.commit();

                // Rebuilds Main's tabs straight away; Main.onResume calls update(0) again when it
                // comes back.
                Main.update(0);
                    onBackPressed();

            }
        });





        mAdapter = new MyArrayAdapter (this, R.layout.row_string);

        // The intent must carry the bundle; only the names are copied into the adapter.
        liste_categorie  = (ArrayList<Categorie>) getIntent().getBundleExtra("liste_categories").getSerializable("liste_categories");

        for(int i=0;i<liste_categorie.size();i++)
        {
            mAdapter.add(liste_categorie.get(i).getNom());
        }


        mListView.setAdapter(mAdapter);

        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (mSortable) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_MOVE:
                            // pointToPosition returns -1 when the finger is not over a row, so the
                            // row stays where it was. Example: rows [A, B, C], dragging A over row
                            // 2 removes it to give [B, C] and inserts it at 2, giving [B, C, A].
                            int position = mListView.pointToPosition((int) event.getX(), (int) event.getY());
                            if (position >= 0) {
                                if (position != mPosition) {
                                    mPosition = position;
                                    mAdapter.remove(mDragString);
                                    mAdapter.insert(mDragString, mPosition);
                                }
                                // Consuming the move keeps the ListView from scrolling while a row
                                // is dragged.
                                return true;
                            }
                            break;

                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_OUTSIDE:
                            stopDrag();
                            return true;
                    }
                }
                // Returning false when not dragging leaves normal scrolling to the ListView.
                return false;
            }
        });
    }

    /**
     * ArrayAdapter whose changes are copied into mStrings, the list that Apply saves; the
     * constructor creates mStrings, so it must run before anything reads that list. With duplicate
     * names, remove drops the first match in both lists.
     */
    public class MyArrayAdapter extends ArrayAdapter<String> {
        private LayoutInflater mInflater;
        private int mLayout;
        int[] tab_colors;

        public MyArrayAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mLayout = textViewResourceId;
            // Indexed by row position in getView, so the array needs at least as many colors as
            // there are rows.
            tab_colors = context.getResources().getIntArray(R.array.tab_colors);
            mStrings = new ArrayList<String>();

        }

        @Override
        public void add(String row) {
            super.add(row);
            mStrings.add(row);
        }

        @Override
        public void insert(String row, int position) {
            super.insert(row, position);
            mStrings.add(position, row);
        }

        @Override
        public void remove(String row) {
            super.remove(row);
            mStrings.remove(row);
        }

        @Override
        public void clear() {
            super.clear();
            mStrings.clear();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View row = null;
            // Inflates and caches child views only for new rows; recycled rows reuse the holder
            // stored in their tag.
            if (convertView == null) {
                row = mInflater.inflate(mLayout, null);
                assert row != null;
                holder = new ViewHolder();
                holder.title  = (TextView) row.findViewById(R.id.title);
                holder.title.setTypeface(tf);
                holder.handle = (TextView) row.findViewById(R.id.num);
                holder.handle.setTypeface(tf);
                holder.index = (TextView) row.findViewById(R.id.index);
                holder.index.setTypeface(tf);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                row = convertView;
            }

            final String categorie = mStrings.get(position);
            holder.title.setText(categorie);

             if(pos==liste_categorie.size())
                pos=0;

                // Shows a 1-based rank, so the first row reads 1.
                holder.index.setText(""+(position+1));
                pos ++;


            // Set on every bind so a recycled row starts a drag for the name it now shows, not the
            // one it showed before.
            holder.handle.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        startDrag(categorie);
                        return true;
                    } else {
                        return false;
                    }
                }
            });

            // Greys the dragged row; every other row takes the color at its position.
            if (mDragString != null && mDragString.equals(categorie))
            {
                holder.title.setBackgroundColor(getResources().getColor(R.color.gris3));
                holder.index.setBackgroundColor(getResources().getColor(R.color.gris3));
            } else {
                holder.title.setBackgroundColor(tab_colors[position]);
                holder.index.setBackgroundColor(tab_colors[position]);
            }
            return row;

        }

    }

    static class ViewHolder {
        TextView title, handle, index;
    }

    /**
     * Arms dragging for the given name and redraws so its row is greyed at once.
     */
    public void startDrag(String string) {
        mPosition = -1;
        mSortable = true;
        mDragString = string;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Disarms dragging and redraws so the grey highlight is cleared.
     */
    public void stopDrag() {
        mPosition = -1;
        mSortable = false;
        mDragString = null;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The exit animation is set right after finish so it applies to this close.
     */
    @Override
    public void onBackPressed()
    {
        finish();
        overridePendingTransition(R.animator.animation1, R.animator.animation2);
        super.onBackPressed();
    }

    @Override
    public void onPause()
    {
        startAppAd.onPause();
        super.onPause();

    }

    @Override
    protected void onResume() {
        startAppAd.onResume();
        super.onResume();
    }
    /**
     * Shows the ad currently loaded, then loads the next one.
     */
    public static void launchPub()
    {
        Settings.startAppAd.showAd();
        Settings.startAppAd.loadAd();
    }
}
