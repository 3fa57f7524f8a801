/*
 * Shows one list of games, chosen by the "params" argument (default "4j"), as a three-column grid
 * of cards. A JSON file in the app's external files directory caches the list. On start getRecent
 * loads that file. When the file is missing, the "4j" list is first copied from the bundled asset,
 * and any other list is fetched through getRetroData. After a cached load, refreshGamesCache
 * downloads the list again but only rewrites the file, so the new data appears the next time
 * getRecent runs. getRetroData fills the grid straight from the server, writes the same file, and
 * on failure shows a retry panel that calls it again.
 */
package com.melvifen.boremenot.Tabs;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvifen.boremenot.CardContainer;
import com.melvifen.boremenot.FavFunction;
import com.melvifen.boremenot.GridAdapter;
import com.melvifen.boremenot.Model.AllData;
import com.melvifen.boremenot.R;
import com.melvifen.boremenot.RetroFitClasses.RetroFitForGames;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ImageTab extends Fragment {
    private final String TAG = "ImageTab";
    /**
     * Both collections always receive the same cards in the same order and are handed together to
     * GridAdapter.
     */
    Vector<Object> cards = new Vector<>();
    ArrayList<CardContainer> listCards = new ArrayList<>();
    HashSet<String> currentCards = new HashSet<>();
    HashSet<String> preCards = new HashSet<>();
    View view = null;
    int count = 0;
    int gridPosition;
    boolean refreshing = false;
    protected LinearLayout linlaProgressBar;
    protected LinearLayout linlaRetry;
    private RecyclerView gridView;
    GridAdapter adapterf = null;
    /**
     * Names the list in three places: the key inside the cache JSON, the cache file name
     * "<which>.json", and the last segment of the request path. If arguments exist without
     * "params", Bundle.getString gives null here.
     */
    String which = "4j";
    private Context mContext;
    /**
     * Number of entries in the cache array at the last load, counted before repeated links are
     * dropped.
     */
    Integer storagelength = 0;

    public ImageTab() {
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The context is kept in a field. File and asset access in the callbacks goes
        // through it rather than through getContext().
        mContext = getContext();
        super.onCreate(savedInstanceState);

        return inflater.inflate(R.layout.imagegrid, container, false);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // With no arguments at all, the default "4j" list is used.
        if (getArguments() != null) {
            which = getArguments().getString("params");


        }


        // The view is kept in a field because the network callbacks look up the progress, retry
        // and grid panels through it, so it must be set before getRecent starts any request.
        view = getView();
        linlaProgressBar = view.findViewById(R.id.linlaProgress);
        TextView textView1 = linlaProgressBar.findViewById(R.id.textView2);
        textView1.setText("Fetching games from the server...");

        gridView = view.findViewById(R.id.gridView1);
        // Three columns, and every item spans one, so each card takes a third of a row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }

        });
        gridView.setLayoutManager(gridLayoutManager);
        // The grid stays hidden, with the progress panel showing, until a load gives it an
        // adapter.
        gridView.setVisibility(View.INVISIBLE);
        getRecent();


    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Sets the refreshing flag and schedules one getRetroData call 60000 ms (one minute) later, on
     * a Handler bound to the calling thread's Looper.
     */
    private void refreshList() { //adds to both listcards and card objects
        Handler ha = new Handler();
        refreshing = true;
        ha.postDelayed(new Runnable() {
            @Override
            public void run() {
                getRetroData();

            }
        }, 60000);


    }

    private void getRetroData() {
        // The request path is "getvendorgamesv2/" followed by the list name, for example
        // "getvendorgamesv2/4j".
        Call<AllData> call = RetroFitForGames.getService().getall("getvendorgamesv2/" + which);

        call.enqueue(new Callback<AllData>() {
            @Override
            public void onResponse(Call<AllData> call, Response<AllData> response) {

                // Both panels are hidden before the body is checked; when the body is null,
                // onFailure then shows the retry panel again.
                linlaProgressBar = view.findViewById(R.id.linlaProgress);
                linlaProgressBar.setVisibility(View.GONE);

                linlaRetry = view.findViewById(R.id.linlaRetry);
                linlaRetry.setVisibility(View.GONE);

                AllData data = response.body();
                // An error answer has no body and is handled as a failure.
                if (data == null) {
                    // The failure handler never reads the throwable, so null is passed.
                    onFailure(call, null);
                    return;
                }
                Log.i("DATA", String.valueOf(data.getResults().size()));
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject;
                String link;
                String thumbnail;
                String name;
                String type;
                String packagename;
                // With zero results the loop never runs and the grid stays hidden, yet the file
                // below is still written with an empty array, which getRecent will later show as
                // an empty grid.
                for (int i = 0; i < data.getResults().size(); i++) {
                    link = String.valueOf(data.getResults().get(i).getLink());
                    thumbnail = String.valueOf(data.getResults().get(i).getThumb());
                    name = String.valueOf(data.getResults().get(i).getName());
                    type = String.valueOf(data.getResults().get(i).getType());
                    packagename = String.valueOf(data.getResults().get(i).getPackageName());

                    try {
                        jsonObject = new JSONObject();
                        jsonObject.put("name", name);
                        jsonObject.put("link", link);
                        jsonObject.put("imageurl", thumbnail);
                        jsonObject.put("type", type);
                        jsonObject.put("packagename", packagename);
                        jsonArray.put(jsonObject);

                    } catch (Exception e) {
                    }

                    // Unlike getRecent, these cards are appended without clearing the lists or
                    // dropping repeated links.
                    listCards.add(new CardContainer(name, link, thumbnail,type,packagename, null));
                    cards.add(new CardContainer(name, link, thumbnail,type,packagename, null));
                    // A new adapter over both lists is set after each card, so the grid becomes
                    // visible as soon as the first result is added.
                    adapterf = new GridAdapter(getContext(), listCards, cards, "image");
                    gridView.setAdapter(adapterf);
                    gridView.setVisibility(View.VISIBLE);

                }
                try { //if it works first time writes to a file
                    // This uses the same path and layout as refreshGamesCache, so either response
                    // leaves a file that getRecent can load.
                    File file = new File(mContext.getExternalFilesDir("/app/"), which + ".json");
                    // The old file is deleted and a fresh empty one created before the JSON text
                    // is written into it.
                    if (file.exists())
                        file.delete();
                    file.createNewFile();
                    JSONObject json = new JSONObject();
                    json.put(which, jsonArray);


                    FavFunction.writeJsonFile(file, json.toString());

                } catch (Exception e) {

                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(Call<AllData> call, Throwable t) {
                // The layout manager is set again and the grid hidden, so a retry starts from a
                // hidden grid just as the first load did.
                gridView = view.findViewById(R.id.gridView1);
                GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return 1;
                    }

                });
                gridView.setLayoutManager(gridLayoutManager);
                gridView.setVisibility(View.GONE);

                linlaProgressBar = view.findViewById(R.id.linlaProgress);
                linlaProgressBar.setVisibility(View.GONE);


                linlaRetry = view.findViewById(R.id.linlaRetry);
                linlaRetry.setVisibility(View.VISIBLE);
                // Each tap on the retry panel starts a new request; the panel stays visible until
                // a response arrives.
                linlaRetry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getRetroData();
                    }
                });

            }
        });


    }

    public void getRecent() {
        //block to use the file if it exists first
        try {
            // Same path that getRetroData and refreshGamesCache write, so whichever ran last
            // decides what is loaded here.
            File file = new File(mContext.getExternalFilesDir("/app/"), which + ".json");
            JSONObject json;
            JSONArray jsonArray;
            String type;
            String packagename;

            if (!file.exists()) { //making a json file if it doesnt exist
                // Only the "4j" list is bundled; any other list is fetched from the server.
                if (!"4j".equals(which)) {
                    getRetroData();
                    return;
                }
                //import the  data from local file
                InputStream in = mContext.getAssets().open("4j.json");
                // Here the list name is "4j", so this is the same file that was found missing
                // above.
                file = new File(mContext.getExternalFilesDir("/app/"), "4j.json");
                OutputStream out = new FileOutputStream(file);
                // Copies the asset in chunks of up to 1024 bytes until read reports no more data.
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }

                out.flush();
                out.close();
                in.close();
                // The recursive call re-reads the file just written, so the parsed cache is the
                // only path that fills the grid.
                getRecent(); // run it on it's own again

                return;

            }
            // The whole file is read into one string before parsing.
            String fileString = FavouriteTab.getStringFromFile(file.toString());
            Log.i(TAG, "getRecent: " + fileString);
            // A file of zero or one character skips the load entirely, leaving the progress panel
            // shown, the grid hidden and no refresh started.
            if (fileString.length() > 1) {
                json = new JSONObject(fileString);
                // getJSONArray throws when the file has no key for this list, and the catch below
                // then abandons the load.
                jsonArray = json.getJSONArray(which);

                storagelength = jsonArray.length();
                // Both lists are cleared so a reload replaces the cards instead of adding to them.
                listCards.clear();
                cards.clear();

                // Keeps only the first entry for each link: entries with links A, B, A give two
                // cards, A and B, while storagelength is still 3.
                Set<String> uniqueList = new HashSet<>();

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // name, link and imageurl are required; getString throws when one is missing,
                    // which abandons the whole load.
                    String name = jsonObject.getString("name");
                    String link = jsonObject.getString("link");
                    String imageurl = jsonObject.getString("imageurl");
                    // type and packagename are optional, and entries without them get null.
                    if (jsonObject.has("type")) {
                        type = jsonObject.getString("type");
                    } else {
                        type = null;
                    }
                    if (jsonObject.has("packagename")) {
                        packagename = jsonObject.getString("packagename");
                    } else {
                        packagename = null;
                    }

                    if (!uniqueList.contains(link)) {
                        uniqueList.add(link);
                        listCards.add(new CardContainer(name, link, imageurl, type,packagename, null));
                        cards.add(new CardContainer(name, link, imageurl,type,packagename, null));
                    }
                }
                linlaProgressBar = view.findViewById(R.id.linlaProgress);
                linlaProgressBar.setVisibility(View.GONE);
                adapterf = new GridAdapter(getContext(), listCards, cards, "image");
                gridView.setAdapter(adapterf);
                gridView.setVisibility(View.VISIBLE);
                // The cached cards are shown first; only then does a background download start to
                // update the file.
                refreshGamesCache();




            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Downloads the same list as getRetroData and rewrites the cache file with it, but leaves the
     * grid and both card lists untouched. A null body or a failed request keeps the existing file
     * as it is.
     */
    public void refreshGamesCache() {
        Call<AllData> call = RetroFitForGames.getService().getall("getvendorgamesv2/" + which);

        call.enqueue(new Callback<AllData>() {
            @Override
            public void onResponse(Call<AllData> call, Response<AllData> response) {

                // Hides the progress panel again; getRecent has already hidden it before starting
                // this call.
                linlaProgressBar = view.findViewById(R.id.linlaProgress);
                linlaProgressBar.setVisibility(View.GONE);

                AllData data = response.body();
                // An error answer is ignored, so the cached file and the grid stay unchanged.
                if (data == null) {
                    return;
                }

                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject;
                String link;
                String thumbnail;
                String name;
                String type;
                String packagename;

                for (int i = 0; i < data.getResults().size(); i++) {
                    link = String.valueOf(data.getResults().get(i).getLink());
                    thumbnail = String.valueOf(data.getResults().get(i).getThumb());
                    name = String.valueOf(data.getResults().get(i).getName());
                    type = String.valueOf(data.getResults().get(i).getType());
                    packagename = String.valueOf(data.getResults().get(i).getPackageName());


                    try {

                        jsonObject = new JSONObject();
                        jsonObject.put("name", name);
                        jsonObject.put("link", link);
                        jsonObject.put("imageurl", thumbnail);
                        jsonObject.put("type", type);
                        jsonObject.put("packagename", packagename);
                        jsonArray.put(jsonObject);

                    } catch (Exception e) {
                    }


                }
                // Uses the same file layout that getRecent reads, with one key for the list name
                // holding the array of entries.
                try { //if it works first time writes to a file
                    File file = new File(mContext.getExternalFilesDir("/app/"), which + ".json");
                    if (file.exists())
                        file.delete();
                    file.createNewFile();
                    JSONObject json = new JSONObject();
                    json.put(which, jsonArray);


                    FavFunction.writeJsonFile(file, json.toString());

                } catch (Exception e) {

                    e.printStackTrace();
                }


            }

            // A failed refresh does nothing, so the cached list stays on screen and in the file.
            @Override
            public void onFailure(Call<AllData> call, Throwable t) {
            }
        });

    }

}
