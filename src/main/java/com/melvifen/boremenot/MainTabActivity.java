/*
 * Builds the main screen: a ViewPager of game, favorite and optional shop tabs, a toolbar share
 * button, sliding tabs and a rating prompt. Whether the shop tab exists comes from the shopFlag
 * cached in the GET_SHOP_FLAG preferences, read before the network check starts.
 * getRetroDataForFlag only writes those preferences, so a new answer takes effect on a later
 * onCreate. The cached country, when present and not "none", is copied into Config.country at
 * startup.
 */
package com.melvifen.boremenot;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.melvifen.boremenot.Config.Config;
import com.melvifen.boremenot.Model.ShoppingFlag;
import com.melvifen.boremenot.RetroFitClasses.RetroFitForShopFlag;
import com.google.android.material.tabs.TabLayout;
import com.morsebyte.shailesh.twostagerating.TwoStageRate;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainTabActivity extends AppCompatActivity {
    ViewPagerAdapter adapter;
    SlidingTabLayout tabs;
    ViewPager pager;
    /**
     * Always three titles; numTabs, passed along with them, is set to 3 or 2 from the shop flag.
     */
    String[] titles = {"All Games", "Favorites", "Shops"};
    int numTabs = 3;
    public SharedPreferences prefShopFlag;
    public ImageView logout;
    private static final String TAG = "MainTabActivity";
    boolean shopFlag = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_with_tabs_new);
        prefShopFlag = getSharedPreferences("GET_SHOP_FLAG", MODE_PRIVATE);
        String prefCountry = prefShopFlag.getString("country", null);
        Log.i(TAG, "onCreate: Country: " + prefCountry);
        shopFlag = prefShopFlag.getBoolean("shopFlag", false);
        // A missing country gives null, the equals call throws and the catch leaves Config.country
        // unchanged; "none" also leaves it unchanged.
        try {
            if (!prefCountry.equals("none")) {
                Config.country = prefCountry;
            }
        } catch (Exception e) {

        }


        // Runs asynchronously and does not change numTabs for this launch.
        getRetroDataForFlag();

        if (shopFlag) {
            numTabs = 3;
        } else {
            numTabs = 2;
        }

        adapter = new ViewPagerAdapter(getSupportFragmentManager(), titles, numTabs);
        pager = findViewById(R.id.pager);
        pager.setAdapter(adapter);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);


        ImageView sharebtn = toolbar.findViewById(R.id.shareicon);
        logout = toolbar.findViewById(R.id.logouticon);


        sharebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares a fixed plain-text message through any app that accepts ACTION_SEND.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "I found this great app having more than 101 games in one app. You too download 101 Game Store App from http://applink.example/download .");
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            }
        });


        TabLayout tabLayout = findViewById(R.id.tab_layout);
        if (tabLayout != null) {
            tabLayout.setupWithViewPager(pager);
            tabLayout.setTabTextColors(Color.parseColor("#C9C9C9"), Color.parseColor("#FFFFFF"));

            // Tabs 0 and 1 always exist; tab 2 is only asked for when shopFlag made the adapter
            // build three.
            tabLayout.getTabAt(0).setIcon(R.drawable.allgames_tab_icon);
            tabLayout.getTabAt(1).setIcon(R.drawable.favorite_tab_icon);
            if (shopFlag) {
                tabLayout.getTabAt(2).setIcon(R.drawable.shops_tab_icon);
            }


        }
        Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.place);
        drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor
                (this, R.color.colorAccent), PorterDuff.Mode.MULTIPLY));


// Assiging the sliding tab layout view
        tabs = findViewById(R.id.tabs);
        tabs.setDistributeEvenly(true); // To make the Tabs Fixed set this true, This makes the tabs Space Evenly in Available width

// Setting the color for the tabs
        tabs.setSelectedIndicatorColors(ContextCompat.getColor(this, R.color.colorAccent));
// Setting the SlidingTabLayout setting with the ViewPager
        tabs.setViewPager(pager);

        // Getting instance of TwoStageRate class
        final TwoStageRate twoStageRate = TwoStageRate.with(this);

// Setting up custom settings for our Rate Dialog
        twoStageRate.setInstallDays(3)
                .setLaunchTimes(3)
                .setEventsTimes(8);
// Finally showing the dialog if
// app is launched more than 3 times
// and if there were more 8 events and
// if it was installed mminimum 3 days before.
        twoStageRate.showIfMeetsConditions();

    }

    private void getRetroDataForFlag() {
        RetroFitForShopFlag.getService().getall("getcountry").enqueue(new Callback<ShoppingFlag>() {
            @Override
            public void onResponse(@NonNull Call<ShoppingFlag> call, @NonNull Response<ShoppingFlag> response) {
                ShoppingFlag shoppingFlag = response.body();
                if (shoppingFlag == null) {
                    return;
                }
                // String.valueOf turns a null country name into the text "null".
                String country = String.valueOf(shoppingFlag.getCountryName());
                boolean shopFlag = shoppingFlag.isShopFlag();
                Log.i(TAG, "onResponse: Executing" + shopFlag);
                // Only a true flag is written, together with the country; a false answer writes
                // nothing, so a stored true stays set.
                if (shopFlag) {
                    // Two separate edits, each applied asynchronously.
                    prefShopFlag.edit().putBoolean("shopFlag", shopFlag).apply();
                    prefShopFlag.edit().putString("country", country).apply();
                }
            }

            @Override
            public void onFailure(Call<ShoppingFlag> call, Throwable t) {
                // A failure only logs; the cached preferences keep their old values.
                Log.e(TAG, "onFailure: " + t);
            }
        });
    }

}
