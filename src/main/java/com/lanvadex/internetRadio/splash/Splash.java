/*
 * Refreshes the station catalogue from a web service at launch and then opens Main. Without an
 * active network it shows a message and closes after three seconds. Otherwise an AsyncTask
 * downloads category names into the static liste_categories, and its onPostExecute, through the
 * listener, starts a plain thread. That thread downloads the station list, replaces the local
 * radio table, sends one more POST whose answer is ignored, and starts Main with the categories.
 * Network and JSON errors in the station download are caught without a message, and the thread
 * still goes on to open Main.
 */
package com.lanvadex.internetRadio.splash;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvadex.allstarradio.R;
import com.lanvadex.internetRadio.entity.Categorie;
import com.lanvadex.internetRadio.entity.Radio;
import com.lanvadex.internetRadio.general.Main;
import com.lanvadex.internetRadio.sqllite.RadioBDD;
import com.lanvadex.internetRadio.utils.SmoothProgressBar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Splash extends AppCompatActivity {

    /**
     * Static so the static nested AsyncTask can fill it and the thread can pass it to Main; it
     * keeps its previous contents when the category request fails before parsing starts.
     */
    static ArrayList<Categorie> liste_categories = new ArrayList<>();
    Context c;
    ImageView imageView;
    Radio radio;
    String jsonResult;
    RadioBDD radioBDD;
    TextView txtMessage;
    /**
     * Station list endpoint posted to by the background thread in get_stages.
     */
    private String url = "http://stations.example/app/radios.php";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        SmoothProgressBar smoothProgressBar = (SmoothProgressBar) findViewById(R.id.google_now);
        smoothProgressBar.progressiveStart();

        Typeface tf = Typeface.createFromAsset(getApplicationContext().getAssets(), "01.ttf");
        txtMessage = (TextView) findViewById(R.id.textView11);

        imageView = (ImageView) findViewById(R.id.imageView);
        txtMessage.setTypeface(tf);
        // Only the check happens here; the splash stays open until the background thread starts
        // Main.
        if (isOnline() == true) {

            get_stages();


        } else {
            imageView.setVisibility(View.GONE);

            txtMessage.setText("Please check your internet connection");
            // Without a network the activity finishes by itself after 3000 ms and never reaches
            // Main.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 3000);
        }

    }

    /**
     * True when there is an active network that is connected or connecting; getActiveNetworkInfo
     * returns null when there is no default network.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }


    /**
     * readLine drops line breaks, so "{\n\"radio\":[]\n}" arrives as "{\"radio\":[]}", which still
     * parses as JSON; an IOException mid-read returns the text read so far.
     */
    private StringBuilder inputStreamToString(InputStream is) {
        String rLine = "";
        StringBuilder answer = new StringBuilder();
        BufferedReader rd = new BufferedReader(new InputStreamReader(is));

        try {
            while ((rLine = rd.readLine()) != null) {
                answer.append(rLine);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return answer;
    }

    /**
     * Stops and disconnects the shared radio manager before closing; any exception, including one
     * from a null manager, is ignored so back always finishes the activity.
     */
    @Override
    public void onBackPressed() {
        try {
            Main.mRadioManager.stopRadio();
            Main.mRadioManager.disconnect();
        } catch (Exception e) {

        }
        finish();
    }

    /**
     * Two stages: categories first on the AsyncTask, then stations on a separate thread started
     * from onPostExecute, so liste_categories is already filled when it is put into the Intent.
     */
    public void get_stages() {

        AsyncHttpPost asyncHttpPost = new AsyncHttpPost();
        asyncHttpPost.setListener(new AsyncHttpPost.Listener() {

            @Override
            public void onResult(String response) {
                try {

                    // A separate thread is needed because onResult runs on the main thread, where
                    // onPostExecute is delivered, and Android does not allow network calls there.
                    Thread background = new Thread() {
                        @SuppressWarnings("deprecation")
                        public void run() {

                            try {
                                // Cleared first so a failed request leaves an empty string rather
                                // than the previous response.
                                jsonResult = "";
                                HttpClient httpclient = new DefaultHttpClient();
                                HttpPost httppost = new HttpPost(url);
                                try {
                                    HttpResponse response = httpclient.execute(httppost);
                                    jsonResult = inputStreamToString(
                                            response.getEntity().getContent()).toString();

                                    JSONObject jsonResponse;
                                    JSONArray jsonMainNode;
                                    jsonResponse = new JSONObject(jsonResult);
                                    jsonMainNode = jsonResponse.getJSONArray("radio");
                                    JSONObject jsonChildNode;


                                    // The table is emptied only after the response has parsed as
                                    // JSON with a radio array. A request that fails with an
                                    // IOException, or an answer without that array, keeps the
                                    // previous rows and still goes on to open Main.
                                    radioBDD = new RadioBDD(getApplicationContext());
                                    radioBDD.open();
                                    radioBDD.removeDbRadio();

                                    for (int i = 0; i < jsonMainNode.length(); i++) {

                                        // If an entry is not an object, getJSONObject throws
                                        // JSONException: rows inserted before it stay and the rest
                                        // are skipped.
                                        jsonChildNode = jsonMainNode.getJSONObject(i);

                                        radio = new Radio();
                                        // optInt gives 0 and optString gives "" for a missing key,
                                        // so an incomplete entry is still inserted with those
                                        // defaults instead of stopping the loop.
                                        radio.setId_radio(jsonChildNode.optInt("id_radio"));
                                        radio.setNom(jsonChildNode.optString("nom"));
                                        radio.setCategorie(jsonChildNode.optString("categorie"));
                                        radio.setGenre(jsonChildNode.optString("genre"));
                                        radio.setImage(jsonChildNode.optString("image"));
                                        radio.setPays(jsonChildNode.optString("pays"));
                                        radio.setWeb(jsonChildNode.optString("web"));
                                        radio.setStream_url(jsonChildNode.optString("stream_url"));


                                        radioBDD.insertRadio(radio);


                                    }

                                    radioBDD.close();

                                } catch (ClientProtocolException e) {

                                } catch (IOException e) {

                                } catch (JSONException e) {
                                    // Only this branch closes the database, since a JSONException
                                    // can arrive after open, inside the insert loop; the other two
                                    // come from the request before open is reached.
                                    if (radioBDD != null) radioBDD.close();
                                }
                                // Sent whatever the outcome of the download, on the same client;
                                // its response and any error are ignored.
                                HttpPost httpPost = new HttpPost("http://stations.example/app/insert.php");
                                try {
                                    httpclient.execute(httpPost);

                                } catch (Exception e) {

                                }

                                // The categories travel inside a nested Bundle stored under the
                                // same key, so the receiver has to fetch that Bundle before the
                                // list.
                                Intent i = new Intent(getBaseContext(), Main.class);
                                Bundle extra = new Bundle();
                                extra.putSerializable("liste_categories", liste_categories);
                                i.putExtra("liste_categories", extra);
                                startActivity(i);
                                overridePendingTransition(R.animator.animation1, R.animator.animation2);
                                // Finishing here takes the splash off the back stack once Main is
                                // started.
                                finish();
                            } catch (Exception e) {

                            }


                        }
                    };

                    background.start();
                } catch (Exception e) {

                }

            }


        });
        // The argument is not read by doInBackground.
        asyncHttpPost.execute("");
    }

    /**
     * Fetches category names and writes them to Splash.liste_categories instead of returning them;
     * onPostExecute only signals completion to the listener.
     */
    public static class AsyncHttpPost extends AsyncTask<String, String, String> {
        private Listener mListener;

        public void setListener(Listener listener) {
            mListener = listener;
        }

        @Override
        protected String doInBackground(String... params) {
            HttpClient httpclient = new DefaultHttpClient();

            HttpPost httppost = new HttpPost("http://stations.example/app/getCategories.php");

            try {

                HttpResponse response = httpclient.execute(httppost);
                String jsonResult = EntityUtils.toString(response.getEntity());

                JSONObject jsonResponse;
                JSONArray jsonMainNode;

                Categorie categorie;
                // Reset happens only after the response body is read, so a failed request keeps
                // the earlier list, while a parse failure leaves the entries added before it.
                liste_categories = new ArrayList<>();

                jsonResponse = new JSONObject(jsonResult);
                // optJSONArray returns null when "categories" is missing; the length call below
                // then throws, which the catch absorbs, leaving an empty list.
                jsonMainNode = jsonResponse.optJSONArray("categories");

                JSONObject jsonChildNode;

                // Example: with categories [{"nom":"Pop"}, 3], the second getJSONObject throws and
                // the list keeps only Pop.
                for (int i = 0; i < jsonMainNode.length(); i++) {
                    jsonChildNode = jsonMainNode.getJSONObject(i);
                    categorie = new Categorie();
                    categorie.setNom(jsonChildNode.optString("nom"));
                    liste_categories.add(categorie);
                }


            } catch (Exception e) {


            }


            // Always empty; the categories reach the caller only through the static list.
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread; without a listener the download finishes and nothing
            // follows.
            if (mListener != null) {
                mListener.onResult(result);
            }
        }

        interface Listener {
            void onResult(String response);
        }

    }


}
