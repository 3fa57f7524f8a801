/*
 * Shows the shops for the configured country as a three-column grid, with a banner slider above
 * it. When the view is created, a per-country JSON cache file is checked first. If the file
 * exists, the grid is filled from it and a background request rewrites the file. If it does not
 * exist, the shops come from the network, are shown, and are then written to the file. Banners are
 * fetched on every view creation, and a Timer that runs from onStart to onStop advances the
 * slider. The shop and banner lists, the country and the looked-up views are fields shared by the
 * Retrofit callbacks.
 */
package com.melvifen.boremenot.Tabs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.melvifen.boremenot.Config.Config;
import com.melvifen.boremenot.FavFunction;
import com.melvifen.boremenot.Model.AllBanners;
import com.melvifen.boremenot.Model.AllShops;
import com.melvifen.boremenot.Model.Banner;
import com.melvifen.boremenot.Model.Shop;
import com.melvifen.boremenot.R;
import com.melvifen.boremenot.RetroFitClasses.RetroFitForBanners;
import com.melvifen.boremenot.RetroFitClasses.RetroFitForShops;
import com.melvifen.boremenot.ShopRecyclerViewAdapter;
import com.melvifen.boremenot.SliderAdapter;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The cache file is "<country>.json" in the app's external files directory and holds one object,
 * {"<country>": [{"name", "link", "thumb", "thumbBig", "cashback"}, ...]}, which both network
 * paths write and getRecentShops reads.
 */
public class ShopsTab extends Fragment {
    private static final String TAG = "ShopsTab";

    /**
     * Set in onCreateView and stays null until then; the adapters and the cache file paths all
     * depend on it.
     */
    private Context mContext = null;
    /**
     * Cleared only by getRecentShops; getRetroDataForShops appends to it.
     */
    private ArrayList<Shop> shopList = new ArrayList<>();
    private ArrayList<Banner> bannerList = new ArrayList<>();
    private RecyclerView recyclerView;
    private ShopRecyclerViewAdapter mAdapter;
    /**
     * Assigned in onActivityCreated from getView(); the local rootView in onCreateView shadows it.
     * Callbacks use this field to look views up again.
     */
    private View rootView;
    SharedPreferences prefShopFlag;

    private ViewPager viewPager;

    /**
     * Non-null only between onStart and onStop.
     */
    private Timer timer;
    private TabLayout indicator;
    private ImageView adsPlaceholder;
    /**
     * Shown while shops load and hidden by every response; onFailure swaps it for the retry panel.
     */
    protected LinearLayout linlaProgressBar;
    protected LinearLayout linlaRetry;
    /**
     * Number of entries parsed from the cache file; stays 0 when no file is read.
     */
    Integer storagelength = 0;
    /**
     * Copied from Config.country when the fragment is constructed and not reassigned here. It
     * builds the request paths, the cache file name and the file's top-level key.
     */
    private String country = Config.country;

    /**
     * Android re-creates fragments through a public no-argument constructor, so state is not
     * passed in here.
     */
    public ShopsTab() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView: Country = " + country);
        View rootView = inflater.inflate(R.layout.fragment_shops, container, false);
        mContext = getContext();

        // Views must be found first, because getRecentShops sets the adapter and the panel
        // visibility synchronously when a cache file exists.
        initializeViewElements(rootView);
        getRecentShops();
        getRetroDataForBanner();
        return rootView;
    }

    private void initializeViewElements(View rootView) {
        recyclerView = rootView.findViewById(R.id.recyclerView);
        // Three shops per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        prefShopFlag = mContext.getSharedPreferences("GET_SHOP_FLAG", Context.MODE_PRIVATE);

        linlaProgressBar = rootView.findViewById(R.id.linlaProgressSh);
        linlaRetry = rootView.findViewById(R.id.linlaRetrySh);
        viewPager = rootView.findViewById(R.id.viewPager);
        indicator = rootView.findViewById(R.id.indicator);
        adsPlaceholder = rootView.findViewById(R.id.adsPlaceholder);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        rootView = getView();
        // The loading label is set here rather than in the layout.
        TextView textView = this.linlaProgressBar.findViewById(R.id.textView2Sh);
        textView.setText(R.string.fetchin_shops);

    }


    /**
     * Fetches the popular shops, shows them, and replaces the cache file with what was received.
     */
    private void getRetroDataForShops() {
        // Request path is "getshops/<country>/popular".
        Call<AllShops> shopsCall = RetroFitForShops.getService().getall("getshops/" + country + "/popular");

        shopsCall.enqueue(new Callback<AllShops>() {
            @Override
            public void onResponse(Call<AllShops> call, Response<AllShops> response) {
                linlaProgressBar.setVisibility(View.GONE);
                linlaRetry.setVisibility(View.GONE);
                // body() is null on a non-2xx response, which is handled as a failure.
                AllShops shops = response.body();
                if (shops == null) {
                    // Reuses this callback's own onFailure so a null body shows the retry panel;
                    // the logged throwable is then "null".
                    onFailure(call, null);
                    return;
                }

                // JSON copy of the received shops, built only for the cache file.
                JSONArray shopArray = new JSONArray();
                for (int i = 0; i < shops.getShopsList().size(); i++) {
                    String shopName = shops.getShopsList().get(i).getShopName();
                    String shopLink = shops.getShopsList().get(i).getShopLink();
                    String imageLink = shops.getShopsList().get(i).getImageLink();
                    String imageLinkBig = shops.getShopsList().get(i).getBigImageLink();
                    boolean cashback = shops.getShopsList().get(i).isCashback();
                    try {
                        JSONObject jsonObject = new JSONObject();

                        jsonObject.put("name", shopName);
                        jsonObject.put("link", shopLink);
                        jsonObject.put("thumb", imageLink);
                        jsonObject.put("thumbBig", imageLinkBig);
                        jsonObject.put("cashback", cashback);
                        shopArray.put(jsonObject);
                    } catch (Exception e) {
                        Log.i(TAG, "onResponse: Something went wrong while fetching");
                    }
                    shopList.add(new Shop(shopName, shopLink, imageLink, imageLinkBig, cashback));

                }


                // A new adapter is built on each successful response and shows the whole of
                // shopList.
                mAdapter = new ShopRecyclerViewAdapter(mContext, shopList);
                recyclerView.setAdapter(mAdapter);
                recyclerView.setVisibility(View.VISIBLE);


                try {
                    // Deleting first and then creating means the file holds only this response.
                    File fileShop = new File(mContext.getExternalFilesDir("/app/"),  country + ".json");
                    if (fileShop.exists()) {
                        fileShop.delete();
                    }
                    fileShop.createNewFile();
                    JSONObject shopObj = new JSONObject();
                    shopObj.put(country, shopArray);
                    FavFunction.writeJsonFile(fileShop, shopObj.toString());
                    Log.i(TAG, "onResponse: writing json" + shopObj.toString());
                } catch (Exception e) {
                    Log.i(TAG, "onResponse: " + e);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<AllShops> call, Throwable t) {
                Log.e(TAG, "onFailure: " + t);
                recyclerView = rootView.findViewById(R.id.recyclerView);
                GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
                recyclerView.setLayoutManager(gridLayoutManager);
                recyclerView.setVisibility(View.GONE);

                linlaProgressBar = rootView.findViewById(R.id.linlaProgressSh);
                linlaProgressBar.setVisibility(View.GONE);
                linlaRetry.setVisibility(View.VISIBLE);


                // setOnClickListener keeps a single listener, so repeated failures replace it.
                // Each tap shows the progress panel and sends the request again.
                linlaRetry.setOnClickListener(view -> {
                    linlaProgressBar.setVisibility(View.VISIBLE);
                    getRetroDataForShops();

                });
            }
        });
    }

    /**
     * Fills the grid from the cache file if there is one; otherwise it falls back to the network.
     */
    private void getRecentShops() {
        try {
            File shopFile = new File(mContext.getExternalFilesDir("/app/"), country + ".json");
            JSONArray shopArray = new JSONArray();
            if (shopFile.exists()) {
                // Reads the whole file as one string.
                String rawShopsList = FavouriteTab.getStringFromFile(shopFile.toString());
                Log.i(TAG, "getRecent " + rawShopsList);

                // An empty file matches neither branch, so the progress panel stays up and no
                // request is made.
                if (rawShopsList.length() < 1) {
                } else {
                    JSONObject jObjectShops = new JSONObject(rawShopsList);
                    // Throws JSONException when the key is missing; the catch below only prints
                    // it, and nothing is shown.
                    shopArray = jObjectShops.getJSONArray(country);
                    storagelength = shopArray.length();
                    Log.i(TAG, "getRecentShops: StorageLength: " + storagelength);
                    shopList.clear();
                    for (int i = 0; i < shopArray.length(); i++) {
                        JSONObject shopDetails = shopArray.getJSONObject(i);
                        // getString and getBoolean throw on a missing field, which ends the loop.
                        // Entries already added stay on screen, because the adapter is set on each
                        // pass.
                        String shopName = shopDetails.getString("name");
                        String shopLink = shopDetails.getString("link");
                        String thumb = shopDetails.getString("thumb");
                        String thumbBig = shopDetails.getString("thumbBig");
                        boolean cashback = shopDetails.getBoolean("cashback");

                        shopList.add(new Shop(shopName, shopLink, thumb, thumbBig,cashback));
                        linlaProgressBar.setVisibility(View.GONE);
                        // These steps run once per cached entry, so a file with 20 shops rebuilds
                        // the adapter 20 times and starts 20 refresh calls through
                        // refreshShopsCache().
                        mAdapter = new ShopRecyclerViewAdapter(mContext, shopList);
                        recyclerView.setAdapter(mAdapter);
                        recyclerView.setVisibility(View.VISIBLE);
                        refreshShopsCache();
                    }
                }
            } else {
                // With no cache file, this fetch both shows the shops and creates the file.
                getRetroDataForShops();
            }
        } catch (Exception e) {
            // Parse and read errors are only printed; the panels keep their current state.
            e.printStackTrace();
        }
    }

    /**
     * Refetches the shops and rewrites the cache file only. The grid and shopList are not touched,
     * so new data appears the next time the view is built from the cache.
     */
    private void refreshShopsCache() {
        Call<AllShops> shopsCall = RetroFitForShops.getService().getall("getshops/" + country + "/popular");
        shopsCall.enqueue(new Callback<AllShops>() {

            @Override
            public void onResponse(Call<AllShops> call, Response<AllShops> response) {
                // Looks the progress panel up again through rootView before hiding it.
                linlaProgressBar = rootView.findViewById(R.id.linlaProgressSh);
                linlaProgressBar.setVisibility(View.GONE);

                AllShops shops = response.body();
                if (shops == null) {
                    // A null body is ignored, and the existing cache file stays.
                    return;
                }
                JSONArray shopArray = new JSONArray();
                for (int i = 0; i < shops.getShopsList().size(); i++) {
                    // String.valueOf turns a null field into the text "null", which is then stored
                    // in the cache as that string.
                    String shopName = String.valueOf(shops.getShopsList().get(i).getShopName());
                    String shopLink = String.valueOf(shops.getShopsList().get(i).getShopLink());
                    String imageLink = String.valueOf(shops.getShopsList().get(i).getImageLink());
                    String imageLinkBig = String.valueOf(shops.getShopsList().get(i).getBigImageLink());
                    boolean cashback = shops.getShopsList().get(i).isCashback();
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("name", shopName);
                        jsonObject.put("link", shopLink);
                        jsonObject.put("thumb", imageLink);
                        jsonObject.put("thumbBig", imageLinkBig);
                        jsonObject.put("cashback", cashback);

                        shopArray.put(jsonObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                try {
                    // Same file name and key layout as in getRetroDataForShops, so getRecentShops
                    // can read either result.
                    File fileShop = new File(mContext.getExternalFilesDir("app"), country + ".json");
                    if (fileShop.exists()) {
                        fileShop.delete();
                    }
                    fileShop.createNewFile();
                    JSONObject shopObj = new JSONObject();
                    shopObj.put(country, shopArray);
                    FavFunction.writeJsonFile(fileShop, shopObj.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<AllShops> call, Throwable t) {

            }
        });
    }

    /**
     * Runs on the Timer's background thread and moves the slider one page per tick.
     */
    private class SliderTimer extends TimerTask {

        @Override
        public void run() {
            // getActivity() is read on every tick, so this task must not outlive the
            // fragment's attachment; onStop cancels the timer for that reason.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Wraps around at the end: with 3 banners the pages go 0, 1, 2, 0. With an
                    // empty bannerList the bound is -1, so it always sets page 0.
                    if (viewPager.getCurrentItem() < bannerList.size() - 1) {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    } else {
                        viewPager.setCurrentItem(0);
                    }
                }
            });
        }
    }


    /**
     * Each successful response refills bannerList, which outlives a recreated view. The slider
     * length used by SliderTimer comes from this list.
     */
    private void getRetroDataForBanner() {

        // Request path is "getdeals/<country>".
        Call<AllBanners> call = RetroFitForBanners.getService().getall("getdeals/"+country);
        call.enqueue(new Callback<AllBanners>() {
            @Override
            public void onResponse(Call<AllBanners> call, Response<AllBanners> response) {
                // body() is null on a non-2xx response, which leaves the placeholder as a
                // failure does.
                AllBanners banners = response.body();
                if (banners == null) {
                    return;
                }
                // The placeholder is hidden only once a body arrives.
                adsPlaceholder.setVisibility(View.GONE);
                Log.i(TAG, "onResponse: " + response.body().toString());
                // Cleared so a repeated response does not stack duplicate banners.
                bannerList.clear();
                for (int i = 0; i < banners.getBannerList().size(); i++) {
                    String link = banners.getBannerList().get(i).getLink();
                    String thumb = banners.getBannerList().get(i).getThumb();
                    String thumbBig = banners.getBannerList().get(i).getThumbBig();
                    Log.i(TAG, "onResponse: Link : " + banners.getBannerList().get(i).getLink());
                    Log.i(TAG, "onResponse: Thumb : " + banners.getBannerList().get(i).getThumb());
                    Log.i(TAG, "onResponse: ThumbBig : " + banners.getBannerList().get(i).getThumbBig());

                    bannerList.add(new Banner(link, thumb, thumbBig));

                }
                SliderAdapter sliderAdapter = new SliderAdapter(mContext, bannerList);
                viewPager.setAdapter(sliderAdapter);
                // The second argument makes the indicator dots refresh when the adapter's contents
                // change.
                indicator.setupWithViewPager(viewPager, true);

            }

            @Override
            public void onFailure(Call<AllBanners> call, Throwable t) {

            }
        });
    }
    @Override
    public void onStart() {
        super.onStart();
        // Auto-advance the banner slider until onStop. First tick fires 4000 ms after the start,
        // then every 3000 ms. The timer thread only posts work to the UI thread; it never touches
        // views directly.
        timer = new Timer();
        timer.scheduleAtFixedRate(new SliderTimer(), 4000, 3000);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels the auto-advance so no further ticks post to the UI; onStart starts it again.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
