/*
 * Shows the user's saved favourite games in a two-column grid. Once the activity is created, the
 * fragment binds its views and calls getFav. getFav reads a JSON file from the app's external
 * files directory, skips entries whose link repeats, and hands two parallel card lists to a
 * GridAdapter in "fav" mode. Several cases show the same empty-state panel with a message and
 * image: a missing file, an empty array, any read or parse failure, and an adapter onChanged
 * notification that leaves zero items. Two static helpers read the file back as text, line by
 * line.
 */
package com.melvifen.boremenot.Tabs;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvifen.boremenot.CardContainer;
import com.melvifen.boremenot.GridAdapter;
import com.melvifen.boremenot.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavouriteTab extends Fragment {


    /**
     * cards and listCards each receive a separate but equal CardContainer per favourite. Both go
     * to the adapter, and getFav clears them before each rebuild.
     */
    Vector<Object> cards = new Vector<Object>();
    ArrayList<CardContainer> listCards = new ArrayList<CardContainer>();

    String TAG;

    private RecyclerView gridView;

    View v = null;
    GridAdapter adapterf = null;
    protected LinearLayout linlaProgressBar;
    protected LinearLayout linlaRetry;
    HashSet<String> currentCards = new HashSet<String>();
    HashSet<String> preCards = new HashSet<String>();
    private int gridPosition;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the grid layout without attaching it. View lookups wait until
        // onActivityCreated, when getView returns this layout.
        return inflater.inflate(R.layout.imagegrid, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // v is kept for later lookups, including those made from the adapter observer inside
        // getFav.
        v = getView();
        gridView = v.findViewById(R.id.gridView1);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        gridView.setLayoutManager(gridLayoutManager);
        linlaProgressBar = v.findViewById(R.id.linlaProgress);
        // Both panels start hidden; only getFav's empty or failure paths reveal the retry panel.
        linlaProgressBar.setVisibility(View.GONE);
        linlaRetry = v.findViewById(R.id.linlaRetry);
        linlaRetry.setVisibility(View.GONE);
        getFav();


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onResume() {
        super.onResume();

    }


    public void getFav() {
        try {

            // If getContext() returns null, this line throws, and the catch below shows the
            // empty-state panel.
            File f = new File(getContext().getExternalFilesDir("/app/"), "racingfavourites.json");
            JSONArray favourites = new JSONArray();
            // A missing file is treated as having no favourites and takes the else branch.
            if (f.exists()) {
                String fileText = getStringFromFile(f.toString());
                // Text of length 0 or 1 is skipped, so favourites stays empty. A blank file reads
                // as "" (length 0), and a file holding one empty line reads as "\n" (length 1).
                if (fileText.length() > 1)
                {
                    // Expects a top-level object with a "favourites" array. Malformed JSON or a
                    // missing key throws JSONException, which lands in the catch.
                    JSONObject jObject = new JSONObject(fileText);
                    favourites = jObject.getJSONArray("favourites");

                }

                String name, link, type, imageurl, packagename;
                // Clearing both lists first keeps repeated calls from duplicating cards.
                listCards.clear();
                cards.clear();
                // Tracks links seen in this pass. For example, entries with links a, b, a yield
                // two cards, a and b, and the first occurrence is kept.
                HashSet<String> links = new HashSet();
                for (int i = 0; i < favourites.length(); i++) {
                    JSONObject jo = favourites.getJSONObject(i);
                    // name, link and imageurl are required: getString throws if any is missing,
                    // which sends the whole load to the catch. type and packagename are optional
                    // and become null.
                    name = jo.getString("name");
                    link = jo.getString("link");
                    imageurl = jo.getString("imageurl");
                    if(jo.has("type"))
                        type = jo.getString("type");
                    else
                        type=null;
                    if(jo.has("packagename"))
                        packagename = jo.getString("packagename");
                    else
                        packagename=null;
                    // Skip favourites whose link was already added
                    if (links.contains(link))
                        continue;
                    links.add(link);
                    listCards.add(new CardContainer(name, link, imageurl, type,packagename,null));
                    cards.add(new CardContainer(name, link, imageurl,type,packagename,null));

                }
                // The raw array length decides this branch. Deduplication always keeps the first
                // occurrence, so a non-empty array still yields at least one card.
                if(favourites.length()==0){
                    linlaRetry = v.findViewById(R.id.linlaRetry);
                    linlaRetry.setVisibility(View.VISIBLE);
                    TextView tex = linlaRetry.findViewById(R.id.textView5);
                    tex.setText("You don't have any favorites. Long press a game to add it to favorites tab.");
                    ImageView imp = linlaRetry.findViewById(R.id.imageView2);
                    imp.setImageResource(R.mipmap.sad);
                }
                else {
                    // A new adapter is built on each call, so an observer registered here stays
                    // attached to this adapter instance only.
                    adapterf = new GridAdapter(this.getContext(), listCards, cards, "fav");
                    gridView.setAdapter(adapterf);
                    gridView.setVisibility(View.VISIBLE);

                    // Only onChanged is overridden, so item-range notifications such as an item
                    // removal do not run the empty check.
                    adapterf.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                        @Override
                        public void onChanged() {
                            checkEmpty();
                            super.onChanged();
                        }

                        void checkEmpty() {
                            // Shows the panel once the count reaches zero; nothing here hides it
                            // again if items come back.
                            if (adapterf.getItemCount() == 0) {
                                linlaRetry = v.findViewById(R.id.linlaRetry);
                                linlaRetry.setVisibility(View.VISIBLE);
                                TextView tex = linlaRetry.findViewById(R.id.textView5);
                                tex.setText("You don't have any favorites. Long press a game to add it to favorites tab.");
                                ImageView imp = linlaRetry.findViewById(R.id.imageView2);
                                imp.setImageResource(R.mipmap.sad);
                            }
                        }
                    });

                }
            }
            else
            {
                linlaRetry = v.findViewById(R.id.linlaRetry);
                linlaRetry.setVisibility(View.VISIBLE);
                TextView tex = linlaRetry.findViewById(R.id.textView5);
                tex.setText("You don't have any favorites. Long press a game to add it to favorites tab.");
                ImageView imp = linlaRetry.findViewById(R.id.imageView2);
                imp.setImageResource(R.mipmap.sad);
            }
        } catch (Exception e) {
            // Any failure, from a detached context to malformed JSON, prints the stack trace and
            // falls back to the same empty-favourites message.
            e.printStackTrace();
            linlaRetry = v.findViewById(R.id.linlaRetry);
            linlaRetry.setVisibility(View.VISIBLE);
            TextView tex = linlaRetry.findViewById(R.id.textView5);
            tex.setText("You don't have any favorites. Long press a game to add it to favorites tab.");
            ImageView imp = linlaRetry.findViewById(R.id.imageView2);
            imp.setImageResource(R.mipmap.sad);
        }
    }

    /**
     * Schedules one getFav call after 30*1000 = 30000 ms on a Handler bound to the calling
     * thread's Looper. It runs once and does not repeat.
     */
    private void refreshList() {
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                getFav();
            }
        };
        handler.postDelayed(runnable, 30*1000);
    }


    /**
     * Reads the whole file at filePath into a String through convertStreamToString, then closes
     * the stream.
     */
    public static String getStringFromFile(String filePath) throws Exception {
        File fl = new File(filePath);
        FileInputStream fin = new FileInputStream(fl);
        String ret = convertStreamToString(fin);
        fin.close();
        return ret;
    }

    /**
     * Decodes with the platform default charset and rejoins lines with "\n". Every line, including
     * the last, therefore ends in a newline, and "\r\n" endings become "\n": for example, "a\r\nb"
     * returns "a\nb\n".
     */
    public static String convertStreamToString( InputStream is ) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        return sb.toString();
    }





}
