/*
 * Shows the stations of one category as a grid of images and starts playback of a tapped station.
 * onCreate reads every radio row from the local database once and keeps those whose category
 * equals the fragment argument. onCreateView then builds the grid and calls update_favoris, which
 * for the "Favorite" category replaces that selection with the favourite stations before
 * installing a fresh adapter. The adapter copies image addresses from listeChaine when it is
 * built, and a tap reads the same list by position, so that list must not change after an adapter
 * is made unless a new adapter follows.
 */
package com.lanvadex.internetRadio.general;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.lanvadex.allstarradio.R;
import com.lanvadex.internetRadio.entity.Radio;
import com.lanvadex.internetRadio.sqllite.Favoris;
import com.lanvadex.internetRadio.sqllite.RadioBDD;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class grid extends Fragment {

    private static final String ARG_POSITION = "position";
    private static final String ARG_CAT = "categorie";
    /**
     * Static, so it refers to the grid of whichever instance ran onCreateView last; update_favoris
     * installs its adapter on that grid.
     */
    public static GridView gridView;
    public ImageAdapter mAdapter;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor prefsEditor;
    Picasso p;
    View artiste_view;
    private int position;
    private ImageView imageView;
    private LayoutInflater inflater;
    /**
     * Stations shown by this fragment; the adapter and the click handler both index into it by
     * grid position.
     */
    List<Radio> listeChaine = new ArrayList<>();
    String categorie;
    /**
     * Every radio row read in onCreate; update_favoris looks favourites up in this list rather
     * than querying the database again.
     */
    List<Radio> liste = new ArrayList<>();

    /**
     * Passes position and category through the argument Bundle, which onCreate reads back; the
     * category decides which stations appear.
     */
    public static grid newInstance(int position, String categorie) {
        grid f = new grid();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        b.putString(ARG_CAT, categorie);
        f.setArguments(b);
        return f;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inflater = LayoutInflater.from(getActivity());
        categorie = getArguments().getString(ARG_CAT);
        position = getArguments().getInt(ARG_POSITION);


        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        RadioBDD bdd = new RadioBDD(getActivity());
        bdd.open();
        liste = bdd.getListeRadios();
        bdd.close();

        // Exact, case-sensitive match: a station stored with category "rock" is not shown in a
        // fragment created with "Rock". For "Favorite", update_favoris later replaces this
        // selection.
        for (int i = 0; i < liste.size(); i++) {
            if (liste.get(i).getCategorie().equals(categorie)) {
                listeChaine.add(liste.get(i));
            }
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        artiste_view = inflater.inflate(
                R.layout.activity_main,
                container,
                false);
        gridView = (GridView) artiste_view.findViewById(R.id.gridview);
        mAdapter = new ImageAdapter(getContext());
        gridView.setAdapter(mAdapter);
        update_favoris();
        return artiste_view;

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Needs onCreate and onCreateView to have run first, since it reads categorie and sets the
     * adapter on gridView. For any other category it only rebuilds the adapter from the current
     * listeChaine.
     */
    public void update_favoris() {
        if (categorie.equals("Favorite")) {
            // The new list is built before the adapter below because the adapter copies addresses
            // from listeChaine in its constructor.
            listeChaine = new ArrayList<>();
            RadioBDD bdd = new RadioBDD(getActivity());
            bdd.open();
            List<Favoris> liste_favoris = bdd.getListFavoris();
            bdd.close();


            // Keeps the favourites' order; a favourite whose id_radio is absent from liste is
            // dropped, and a favourite stored twice shows its station twice. Example: favourites 5
            // then 9 against stations 9 and 5 give grid order 5, 9.
            for (int i = 0; i < liste_favoris.size(); i++) {
                for (int y = 0; y < liste.size(); y++) {
                    if (liste_favoris.get(i).getId_radio() == liste.get(y).getId_radio()) {
                        listeChaine.add(liste.get(y));

                    }
                }
            }
        }
        mAdapter = new ImageAdapter(getContext());
        gridView.setAdapter(mAdapter);
    }


    /**
     * Turns listeChaine into image addresses once, at construction; getCount follows that copy, so
     * cell N of the grid is entry N of listeChaine as it was when the adapter was built.
     */
    final class ImageAdapter extends BaseAdapter {
        private Context mContext;
        private final List<String> urls = new ArrayList<String>();

        public ImageAdapter(Context c) {
            mContext = c;
            for (int i = 0; i < listeChaine.size(); i++) {
                urls.add(i, "http://stations.example/app/radios/" + listeChaine.get(i).getImage());
            }
        }

        public int getCount() {
            return urls.size();
        }


        public String getItem(int position) {
            return urls.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {

            View v = convertView;

            if (v == null) {

                v = inflater.inflate(R.layout.grid_single, parent, false);
                // The ImageView is kept as a tag on the cell so a recycled cell skips findViewById
                // on later binds.
                v.setTag(R.id.grid_image, v.findViewById(R.id.grid_image));
            }

            imageView = (ImageView) v.getTag(R.id.grid_image);
            String url = getItem(position);


            // Trigger the download of the URL asynchronously into the image view.
            Picasso.with(mContext)
                    .load(url)
                    .error(R.mipmap.error)
                    .placeholder(R.mipmap.error)
                    .tag(mContext)
                    .into(imageView);

            // The listener is set again on every bind, so a recycled cell reports its new
            // position; a tap vibrates for 50 ms and hands the station at that position to Main.
            imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Vibrator myVib = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                    myVib.vibrate(50);
                    Main.nouvelleChaine(listeChaine.get(position));

                }
            });
            return v;


        }
    }

}
