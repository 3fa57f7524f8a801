/*
 * Builds a home screen for a game catalogue. It shows a three-column grid of games, a grid of
 * favourites, an optional grid of shops for the user's country, two web-view ad cards, a banner ad
 * and a random-game dialog. Game and shop lists are read from JSON files in the app's external
 * files directory and shown at once, then re-downloaded in the background so new data shows on a
 * later load. A missing games file is seeded from a bundled asset, and a missing shops file is
 * downloaded first. A shop flag and country saved in shared preferences decide at startup whether
 * shops appear, and a server answer can switch them on during the run. A small SQLite table of
 * notification URLs decides whether a launch carrying a store URL is passed on as a broadcast.
 */
package com.melvifen.boremenot;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvifen.boremenot.Config.Config;
import com.melvifen.boremenot.Model.AllBanners;
import com.melvifen.boremenot.Model.AllData;
import com.melvifen.boremenot.Model.AllShops;
import com.melvifen.boremenot.Model.Shop;
import com.melvifen.boremenot.Model.ShoppingFlag;
import com.melvifen.boremenot.RetroFitClasses.RetroFitForBanners;
import com.melvifen.boremenot.RetroFitClasses.RetroFitForGames;
import com.melvifen.boremenot.RetroFitClasses.RetroFitForShopFlag;
import com.melvifen.boremenot.RetroFitClasses.RetroFitForShops;
import com.melvifen.boremenot.Tabs.FavouriteTab;
import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.picasso.Picasso;
import com.suddenh4x.ratingdialog.AppRating;
import com.suddenh4x.ratingdialog.preferences.RatingThreshold;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity holds all state in instance fields that its callbacks read and overwrite. Network
 * callbacks and click listeners can therefore change the screen and these fields at any time after
 * onCreate returns.
 */
public class HomePageV2 extends AppCompatActivity {

    /**
     * Both grids have three columns and stay invisible until getRecent or getFav has read a list
     * and set an adapter. Until then their progress bars stay visible.
     */
    private RecyclerView topgames_rv, favgames_rv;
    /**
     * Holds the favourites adapter most recently built by getFav, and the empty-check observer
     * reads it. It is static, so every instance of this activity shares it, and each getFav call
     * replaces it.
     */
    static GridAdapter adapterfFG;
    private static final String TAG = "HomePageV2";
    SQLiteDatabase sqLiteDatabase;
    InterstitialAd interstitialAd;
    private AdView mAdView;
    private RecyclerView shopping_rv;
    private ShopRecyclerViewAdapter mAdapter;
    public SharedPreferences prefShopFlag;
    private CardView shoppingCV;
    /**
     * Seconds since the epoch, not milliseconds. onBackPressed subtracts startTime from endTime
     * and compares the result with 300.
     */
    Long startTime, endTime;
    ReviewManager manager;
    /**
     * Request code used when opening ViewAll for all games. onActivityResult matches it and
     * reloads the favourites.
     */
    private static final int ACTIVITY_FAV_REQUEST = 0;
    private CardView randomgameCV;
    /**
     * The first four are filled by getRandomGame. The dialog's image and Play listeners read them
     * when tapped, not when the dialog is built.
     */
    String linkRandom, nameRandom, typeRandom, imageurlRandom, country;
    Context context;
    /**
     * Name of the game array inside 4j.json and last part of the games request path. getRecent,
     * randomGame and refreshGamesCache all use it, so the file written by the refresh is the one
     * that is read back. getRandomGame reads the literal "4j" instead.
     */
    String which = "4j";
    Boolean shownOnce = false;
    /**
     * Time of the most recent ACTION_DOWN on either ad web view. Both touch listeners read and
     * write this one field.
     */
    long m_DownTime;
    /**
     * Length of the last list read by getRandomGame, getRecentShops, randomGame or getRecent.
     * Whichever of them ran last sets it.
     */
    Integer storagelength = 0;
    boolean shopFlag = false;
    public ImageView logout;
    /**
     * listCards and cards are filled together, with a separate but equal CardContainer for each
     * game, and both go to the same GridAdapter. listCardsFG and cardsFG do the same for
     * favourites.
     */
    ArrayList<CardContainer> listCards = new ArrayList<>();
    Vector<Object> cards = new Vector<>();
    GridAdapter adapterf = null;
    ArrayList<CardContainer> listCardsFG = new ArrayList<>();
    Vector<Object> cardsFG = new Vector<>();
    private ArrayList<Shop> shopList = new ArrayList<>();
    /**
     * Counts review flows launched from the back button. Once it is 1, every back press asks to
     * exit.
     */
    Integer backcount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newhomev2);

        // Taken once per activity creation, so a Retry in noNetworkAlert, which restarts the
        // activity, also restarts the five-minute count in onBackPressed.
        startTime = (System.currentTimeMillis() / 1000);

        Toast.makeText(getApplicationContext(), "Please wait. Loading games...", Toast.LENGTH_LONG).show();

        // The rating library shows its prompt only after at least 3 launches and 3 days. It waits
        // another 3 launches and 3 days before showing it again, using the given threshold and the
        // Google in-app review flow.
        new AppRating.Builder(this)
                .setMinimumLaunchTimes(3)
                .setMinimumDays(3)
                .setMinimumLaunchTimesToShowAgain(3)
                .setMinimumDaysToShowAgain(3)
                .setRatingThreshold(RatingThreshold.FOUR)
                .useGoogleInAppReview()
                .showIfMeetsConditions();

        // Kept for Review(), which asks it for a ReviewInfo before launching the flow.
        manager = ReviewManagerFactory.create(this.getApplicationContext());

        // Later methods and anonymous listeners use this for file paths, adapters and starting
        // activities. It must therefore be set before getFav, initShops and the posted getRecent
        // run.
        context = this;


        // This only warns the user. Setup continues offline, so cached lists can still be shown.
        if (isNetworkAvailable() != true) {
            noNetworkAlert();
        }

        final TextView privacy = this.findViewById(R.id.tv_privacy);
        // Tapping the privacy text opens the policy page in a browser through ACTION_VIEW.
        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.gamestudio.example/101games-privacy-policy/"));
                startActivity(intent);
            }
        });

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        ImageView share = toolbar.findViewById(R.id.shareicon);
        logout = toolbar.findViewById(R.id.logouticon);
        // The share icon sends a fixed plain-text message through ACTION_SEND to any app that
        // handles text/plain.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "I found this great app having more than 101 games in one app. You too download 101 Game Store App from http://bit.ly/101gamestore .");
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            }
        });

        // getRetroDataForFlag writes these preferences. Before any true answer has been stored,
        // country is null and shopFlag is false.
        prefShopFlag = this.getSharedPreferences(
                "GET_SHOP_FLAG", Context.MODE_PRIVATE);

        country = prefShopFlag.getString("country", null);
        Log.i(TAG, "onCreate: Country: " + country);
        shopFlag = prefShopFlag.getBoolean("shopFlag", false);
        Log.i(TAG, "onCreate: shopflag: " + shopFlag);
        // A null country throws on equals and the empty catch leaves Config.country as it was. The
        // value "none" also leaves it unchanged, and any other saved value is copied in.
        try {
            if (!country.equals("none")) {
                Config.country = country;
            }
        } catch (Exception e) {

        }

        // Both are asynchronous Retrofit calls whose callbacks change the screen later. A true
        // shop flag in the answer calls initShops again with the server's country.
        getRetroDataForFlag();
        getNativeAds();

        shoppingCV = findViewById(R.id.shopping);
        // The shop card is shown from the saved flag alone, before the server has answered.
        if (shopFlag == true)
            shoppingCV.setVisibility(View.VISIBLE);
        topgames_rv = findViewById(R.id.topgames_rv);

        //create a 3 column grid layout for top games
        GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 3);
        // Every position takes one of the three columns, so this lookup gives the same layout as
        // the default.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;

            }

        });
        topgames_rv.setLayoutManager(layoutManager);
        topgames_rv.setVisibility(View.INVISIBLE);
        // The thread only posts getRecent to the main thread. Reading the file and building the
        // grid still run there, after the current onCreate pass has finished.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        getRecent();
                    }
                });
            }
        });

        thread.start();

        CardView view_all = findViewById(R.id.cardviewallgames);
        view_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Started for a result so that onActivityResult reloads the favourites when
                // ViewAll closes.
                Intent intent = new Intent(context, ViewAll.class);
                intent.putExtra("VIEW_WHAT", "allgames");
                startActivityForResult(intent, ACTIVITY_FAV_REQUEST);
            }
        });
        //create a 3 column layout for favorite games
        favgames_rv = findViewById(R.id.favgames_rv);

        GridLayoutManager layoutManager2 = new GridLayoutManager(getApplicationContext(), 3);
        layoutManager2.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;

            }

        });
        favgames_rv.setLayoutManager(layoutManager2);
        favgames_rv.setVisibility(View.INVISIBLE);

        // Runs synchronously and before the shop grid is set up, so the favourites appear from the
        // file without waiting for the network.
        getFav();
        final CardView favGamesViewAll = findViewById(R.id.favGamesViewAll);
        favGamesViewAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This view-all card only re-reads the favourites file and confirms with a toast.
                // It opens no other screen.
                getFav();
                Toast.makeText(context, "Refreshed", Toast.LENGTH_SHORT).show();
            }
        });

        // Uses the saved country. If the server also returns a true flag, getRetroDataForFlag
        // calls initShops a second time with its own country.
        if (shopFlag == true)
            initShops(country);

        randomgameCV = findViewById(R.id.randomgame);
        randomgameCV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked at tap time. The draw reads only the local file, but the
                // chosen game's link needs the network.
                if (isNetworkAvailable() != true) {
                    noNetworkAlert();
                } else {
                    showRandomGameInDialog();
                }
            }
        });

        // Must come before the notifications query below, which uses sqLiteDatabase. The database
        // is closed again once that check is done.
        createDataBase();


        subscribeToNotifications(true);

        Boolean goForNotification = true;

        // Extras are present on some launches, for example from a notification. Only a
        // "playstoreurl" extra triggers the lookup.
        if (this.getIntent().getExtras() != null) {
            if (this.getIntent().getExtras().getString("playstoreurl", null) != null) {
                String url = getIntent().getExtras().getString("playstoreurl");
                // (clicked OR never) yields 1 when either column is nonzero for that URL, and then
                // no broadcast is sent. With no row, moveToFirst is false and goForNotification
                // stays true, so an unknown URL is always passed on.
                Cursor res = sqLiteDatabase.rawQuery("SELECT (clicked OR never) FROM notifications where url=?", new String[]{url});
                if (res.moveToFirst()) {
                    if (res.getCount() != 0) {
                        if (res.getInt(0) == 1) {
                            goForNotification = false;
                        }
                    }
                }
                res.close();

                if (goForNotification) {
                    // An explicit broadcast to FireBaseMessageReceiver with action "getIt",
                    // carrying the same URL.
                    Intent intent = new Intent(this, FireBaseMessageReceiver.class);
                    intent.setAction("getIt");
                    intent.putExtra("playstoreurl", getIntent().getExtras().getString("playstoreurl"));
                    sendBroadcast(intent);
                }
            }
        }

        // Closed here, after the only query in this class. The field keeps the closed instance
        // from then on.
        if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
            sqLiteDatabase.close();
        }
        //set up ads

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.d(TAG, "Google Ads initialization complete");
                Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                for (String adapterClass : statusMap.keySet()) {
                    AdapterStatus status = statusMap.get(adapterClass);
                    Log.d("MyApp", String.format(
                            "Adapter name: %s, Description: %s, Latency: %d",
                            adapterClass, status.getDescription(), status.getLatency()));
                }

                // Once Google Mobile Ads has been initialized we can start banner ads
                loadBannerAds();
            }
        });

    }

    /**
     * Requests one banner into R.id.adView. Every listener callback is empty, so a failed load
     * leaves the view as it was and nothing retries.
     */
    private void loadBannerAds() {
        AdView adView = findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                // Code to be executed when the user clicks on an ad.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // Code to be executed when an ad request fails.
            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
            }
        });
    }

    /**
     * onCreate always passes true. The result of subscribing to or leaving the "boremenot" topic
     * is only logged, so a failure changes nothing else.
     */
    public void subscribeToNotifications(boolean subscribe) {
        if (subscribe) {
            FirebaseMessaging.getInstance().subscribeToTopic("boremenot")
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            String msg = "Subscribed";
                            if (!task.isSuccessful()) {
                                msg = "not Subscribed";
                            }
                            Log.d(TAG, msg);

                        }
                    });
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("boremenot").
                    addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            String msg = "unsubscribed";
                            if (!task.isSuccessful()) {

                                msg = "failed to unsubscribe";
                            }
                            Log.d(TAG, msg);
                        }
                    });
        }
    }

    /**
     * IF NOT EXISTS keeps the rows from earlier runs. The URL is the primary key, so each
     * notification URL has at most one row with its clicked and never flags.
     */
    public void createDataBase() {
        sqLiteDatabase = openOrCreateDatabase("myDB", Context.MODE_PRIVATE, null);
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS notifications(URL VARCHAR PRIMARY KEY NOT NULL," +
                "clicked INTEGER,never INTEGER)");

    }

    /**
     * Fills up to two web-view ad slots from the first two banners returned. Each slot has its own
     * try, so if only one banner comes back, only the first card is shown. An error answer has no
     * body and fills none.
     */
    void getNativeAds() {
        // Retrofit delivers this callback on the main thread, which is why it can touch views
        // directly.
        RetroFitForBanners.getService().getall("getnativeads").enqueue(new Callback<AllBanners>() {
            @Override
            public void onResponse(Call<AllBanners> call, Response<AllBanners> response) {
                AllBanners allBanners = response.body();
                if (allBanners == null) {
                    return;
                }
                Log.i(TAG, "onResponse: " + response.body().toString());
                //banner 1
                try {
                    // An empty banner list throws here, before the card is made visible, so that
                    // slot stays hidden.
                    final String link1 = allBanners.getBannerList().get(0).getLink();
                    String imageLink1 = allBanners.getBannerList().get(0).getThumb();

                    WebView webImage1 = findViewById(R.id.wvad1);
                    CardView webCard1 = findViewById(R.id.wvcardad1);
                    // The card is shown before the page loads, so a page that fails to load still
                    // leaves a visible white card.
                    webCard1.setVisibility(View.VISIBLE);
                    webImage1.setBackgroundColor(Color.WHITE);
                    WebSettings settings1 = webImage1.getSettings();
                    // Overview mode with a wide viewport scales the thumbnail page down to fit the
                    // card width.
                    settings1.setLoadWithOverviewMode(true);
                    settings1.setUseWideViewPort(true);

                    webImage1.loadUrl(imageLink1);
                    // Separates a short tap from a drag or long press so that only a tap opens the
                    // banner link.
                    webImage1.setOnTouchListener(new View.OnTouchListener() {

                                                     private static final long MAX_TOUCH_DURATION = 100;

                                                     @Override
                                                     public boolean onTouch(View v, MotionEvent event) {
                                                         switch (event.getAction()) {
                                                             case MotionEvent.ACTION_DOWN:
                                                                 m_DownTime = event.getEventTime();
                                                                 break;
                                                             case MotionEvent.ACTION_UP:
                                                                 // Example: down at 5000 ms and up at 5080 gives 80,
                                                                 // which is at most 100, so the link opens. Up at
                                                                 // 5150 gives 150 and nothing opens, so scrolling
                                                                 // across the ad does not follow it.
                                                                 if (event.getEventTime() - m_DownTime <= MAX_TOUCH_DURATION) {
                                                                     // THIS CONDITION WILL CHECK USERS TOUCH 
                                                                     // DURATION AND IF IT'S LESS THEN MAX TOUCH 
                                                                     // DURATION, THE LISTENER WILL WORK ... 
                                                                     Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link1));
                                                                     startActivity(intent);
                                                                 }
                                                         }

                                                         // Returning false lets the web view handle every
                                                         // touch itself as well, including the tap that
                                                         // opened the link.
                                                         return false;
                                                     }
                                                 }

                    );
                } catch (Exception e) {

                }

                //banner 2
                try {
                    // get(1) throws when fewer than two banners came back. The catch keeps that
                    // card hidden without affecting the first.
                    final String link2 = allBanners.getBannerList().get(1).getLink();
                    String imageLink2 = allBanners.getBannerList().get(1).getThumb();

                    WebView webImage2 = findViewById(R.id.wvad2);
                    CardView webCard2 = findViewById(R.id.wvcardad2);
                    webCard2.setVisibility(View.VISIBLE);
                    webImage2.setBackgroundColor(Color.WHITE);
                    WebSettings settings2 = webImage2.getSettings();
                    settings2.setLoadWithOverviewMode(true);
                    settings2.setUseWideViewPort(true);
                    webImage2.loadUrl(imageLink2);
                    webImage2.setOnTouchListener(new View.OnTouchListener() {

                                                     private static final long MAX_TOUCH_DURATION = 100;

                                                     @Override
                                                     public boolean onTouch(View v, MotionEvent event) {
                                                         switch (event.getAction()) {
                                                             case MotionEvent.ACTION_DOWN:
                                                                 m_DownTime = event.getEventTime();
                                                                 break;
                                                             case MotionEvent.ACTION_UP:
                                                                 if (event.getEventTime() - m_DownTime <= MAX_TOUCH_DURATION) {
                                                                     // THIS CONDITION WILL CHECK USERS TOUCH 
                                                                     // DURATION AND IF IT'S LESS THEN MAX TOUCH 
                                                                     // DURATION, THE LISTENER WILL WORK ... 
                                                                     Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link2));
                                                                     startActivity(intent);
                                                                 }
                                                         }

                                                         return false;
                                                     }
                                                 }

                    );
                } catch (Exception e) {

                }
            }

            // On a failed request neither card is made visible.
            @Override
            public void onFailure(Call<AllBanners> call, Throwable t) {

            }
        });
    }

    /**
     * Retry finishes this activity and starts it again with the same intent, so onCreate runs
     * again, including this check. The neutral button only dismisses the dialog.
     */
    void noNetworkAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("You need internet to use this app.");
        builder.setMessage("Please make sure your internet is switched on and retry.");
        builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                Intent intent = getIntent();
                finish();
                startActivity(intent);

            }
        });
        builder.setNeutralButton("OKAY!", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        builder.show();

    }

    /**
     * True only when there is an active network that reports itself connected. A null active
     * network counts as offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Overwrites the external 4j.json with the bundled asset. getRandomGame calls it only when
     * there is no such file, as getRecent copies it itself, so a server list saved in an earlier
     * run is kept. Errors are printed and ignored; a failure before close() leaves the streams
     * open.
     */
    void copyAssetsToApp() {
        try {
            InputStream is = context.getAssets().open("4j.json");
            File des = new File(context.getExternalFilesDir("/app/"), "4j.json");
            OutputStream os = new FileOutputStream(des);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
            os.flush();
            os.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws one random entry from the "4j" array and stores its name, link and image URL in the
     * Random fields. Nothing is returned, so callers read those fields after it returns.
     */
    public void getRandomGame() {

        try {
            File sFile = new File(context.getExternalFilesDir("/app/"), "4j.json");

            // On a missing file, the asset is copied and the method calls itself once to read the
            // copy.
            if (!sFile.exists()) {
                copyAssetsToApp();
                getRandomGame();
            } else {
                String s = FavouriteTab.getStringFromFile(sFile.toString());
                // An empty file skips the draw, so the fields keep the previous draw, or null on
                // the first one.
                if (s.length() > 1) {
                    JSONObject currentData = new JSONObject(s);
                    JSONArray currentList = currentData.getJSONArray("4j");
                    storagelength = currentList.length();

                    int minValue = 0;
                    int maxValue = currentList.length();
                    Random random = new Random();
                    // nextInt(n) returns 0 to n-1, so with 25 games i is 0 to 24. An empty array
                    // gives n = 0, and nextInt throws. The outer catch then only prints it, and
                    // the fields keep their old values.
                    int i = random.nextInt(maxValue - minValue) + minValue;
                    JSONObject al = currentList.getJSONObject(i);
                    nameRandom = al.getString("name");
                    linkRandom = al.getString("link");
                    imageurlRandom = al.getString("imageurl");

                    // An entry whose type is "app" is skipped by drawing again, and the inner call
                    // overwrites all four fields. An entry without "type" throws inside this try
                    // and is kept, with typeRandom still holding its last value.
                    try {
                        typeRandom = al.getString("type");
                        if (typeRandom.equals("app")) {
                            getRandomGame();
                        }
                    } catch (Exception e) {

                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The draw runs synchronously before the dialog is built. Title, image and listeners therefore
     * use whatever the draw left in the fields.
     */
    public void showRandomGameInDialog() {
        getRandomGame();
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        LayoutInflater inflater = LayoutInflater.from(context);
        View subView = inflater.inflate(R.layout.sample, null);

        final ImageView subImageView = subView.findViewById(R.id.dialog_imageview);

        // Tapping the image and pressing Play do the same thing: they open webViewActivity2 with
        // the image URL, link and name as extras.
        subImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, webViewActivity2.class);
                intent.putExtra("IMAGE_URL", imageurlRandom);
                intent.putExtra("WEB_LINK", linkRandom);
                intent.putExtra("GAME_NAME", nameRandom);
                context.startActivity(intent);
            }
        });

        // Picasso shows R.mipmap.place while loading and R.mipmap.shop_place_holder if the image
        // fails.
        Picasso.get().load(imageurlRandom).placeholder(R.mipmap.place)
                .error(R.mipmap.shop_place_holder).into(subImageView);

        dialog.setView(subView);
        dialog.setTitle("Do you want to play " + nameRandom + " Game?");
        dialog.setPositiveButton("Play", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(context, webViewActivity2.class);
                intent.putExtra("IMAGE_URL", imageurlRandom);
                intent.putExtra("WEB_LINK", linkRandom);
                intent.putExtra("GAME_NAME", nameRandom);
                context.startActivity(intent);

            }
        });
        // The button closes this dialog, then a fresh draw opens a new dialog, so the user can
        // step through games one at a time.
        dialog.setNeutralButton("NEXT GAME!", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                showRandomGameInDialog();

            }
        });
        dialog.show();
    }

    /**
     * Can run twice in one launch, once from onCreate with the saved country and once from the
     * flag callback. Each call resets the layout manager, reloads the list and rebinds the
     * view-all button to its own country.
     */
    void initShops(final String country) {
        //create a 3 column grid layout for popular shops
        shopping_rv = findViewById(R.id.shopping_rv);
        GridLayoutManager layoutManager3 = new GridLayoutManager(getApplicationContext(), 3);
        layoutManager3.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;

            }

        });
        shopping_rv.setLayoutManager(layoutManager3);
        // Kept invisible until getRecentShops or getRetroDataForShops sets an adapter.
        shopping_rv.setVisibility(View.INVISIBLE);

        // The country string is used both as the cache file name and as the JSON key inside it.
        getRecentShops(country);

        CardView cv_viewAllShops = findViewById(R.id.shoppingViewAll);
        cv_viewAllShops.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ViewAll.class);
                intent.putExtra("VIEW_WHAT", "shops");
                intent.putExtra("COUNTRY", country);
                context.startActivity(intent);

            }
        });
    }

    /**
     * Launches the in-app review flow only after requestReviewFlow succeeds. Failures and
     * completion are ignored, and whether a review card actually appears is decided by the Play
     * review library.
     */
    private void Review() {
        com.google.android.play.core.tasks.Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(new com.google.android.play.core.tasks.OnCompleteListener<ReviewInfo>() {

            @Override
            public void onComplete(@NonNull com.google.android.play.core.tasks.Task<ReviewInfo> task) {
                if (task.isSuccessful()) {
                    // We can get the ReviewInfo object
                    ReviewInfo reviewInfo = task.getResult();

                    com.google.android.play.core.tasks.Task<Void> flow = manager.launchReviewFlow(HomePageV2.this, reviewInfo);
                    flow.addOnFailureListener(new com.google.android.play.core.tasks.OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                        }
                    }).addOnCompleteListener(new com.google.android.play.core.tasks.OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull com.google.android.play.core.tasks.Task<Void> task) {
                            // The in-app review flow has finished, whether or not the user
                            // submitted a review. Continue App flow. Note you must not assume
                            // that the in-app review flow has an associated snack-bar or toast
                            // message indicating completion.
                        }
                    });

                }
            }
        });
        request.addOnFailureListener(new com.google.android.play.core.tasks.OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Example: start at 1000 s and back at 1301 s gives 301, which is over 300 with backcount
        // at 0. The review flow launches, backcount becomes 1 and the activity stays open. Any
        // back press in the first 300 seconds, or any later one, shows the exit question.
        endTime = (System.currentTimeMillis() / 1000);

        if ((endTime - startTime) > 300 && backcount == 0) {
            Review();
            backcount += 1;
        } else {
            // Not cancelable, so only Yes, which finishes the activity, or No, which just closes
            // the dialog, dismisses it.
            new AlertDialog.Builder(this)
                    .setMessage("Are you sure you want to exit?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    })
                    .setNegativeButton("No", null)
                    .show();
        }

    }

    @Override
    protected void onDestroy() {
        // Destroyed only when the field has been set.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result code, including a cancelled ViewAll, reloads the favourites from the file.
        if (requestCode == ACTIVITY_FAV_REQUEST) {
            getFav();
        }
    }

    /**
     * Shows popular shops for a country from <country>.json. If no cache exists, it downloads the
     * list first; getRetroDataForShops() calls back into this method once the file is written. If
     * the cache does exist, a background refresh through refreshShopsCache() follows, and its
     * result is seen on the next load.
     */
    private void getRecentShops(String country) {

        try {

            // Same directory and name that getRetroDataForShops writes, so a completed first
            // download is found here.
            File sFile = new File(context.getExternalFilesDir("/app/"), country + ".json");

            if (sFile.exists()) {
                String s = FavouriteTab.getStringFromFile(sFile.toString());
                Log.i(TAG, "getRecent " + s);
                // An empty file shows nothing and starts no download, so the grid stays hidden
                // until the file changes.
                if (s.length() >= 1) {

                    JSONObject currentData = new JSONObject(s);
                    // A file without an array under this country's key throws. The catch only
                    // prints it and the grid stays hidden.
                    JSONArray currentList = currentData.getJSONArray(country);
                    storagelength = currentList.length();
                    Log.i(TAG, "getRecentShops: StorageLength: " + storagelength);

                    // Cleared first because getRetroDataForShops has already added the downloaded
                    // shops to the same list before calling back here.
                    shopList.clear();

                    for (int i = 0; i < currentList.length(); i++) {
                        JSONObject al = currentList.getJSONObject(i);
                        String tempName = al.getString("name");
                        String tempLink = al.getString("link");
                        String tempThumb = al.getString("thumb");
                        String tempbigthumb = al.getString("thumbBig");
                        // getBoolean needs "cashback" to be present and boolean. A missing field
                        // in any entry throws, and the shops added before it stay in shopList.
                        boolean cb = al.getBoolean("cashback");


                        shopList.add(new Shop(tempName, tempLink, tempThumb, tempbigthumb, cb));

                        mAdapter = new ShopRecyclerViewAdapter(context, shopList);

                        shopping_rv.setAdapter(mAdapter);
                        shopping_rv.setVisibility(View.VISIBLE);


                        ProgressBar pb_viewAll = findViewById(R.id.progressShops);
                        pb_viewAll.setVisibility(View.GONE);
                        refreshShopsCache(country);


                    }
                }
            } else {
                // With no cache, the download's callback writes the file and calls this method
                // again to show it.
                getRetroDataForShops(country);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request as getRetroDataForShops, but it only rewrites the cache and never touches the
     * screen.
     */
    private void refreshShopsCache(final String country) {
        RetroFitForShops.getService().getall("getshops/" + country + "/popular")
                .enqueue(new Callback<AllShops>() {
                    @Override
                    public void onResponse(Call<AllShops> call, Response<AllShops> response) {
                        AllShops allShops = response.body();
                        if (allShops == null) {
                            return;
                        }
                        JSONArray json_list = new JSONArray();

                        // String.valueOf turns a null field into the text "null". The file then
                        // always has every key, which getRecentShops needs for its getString
                        // calls.
                        for (int i = 0; i < allShops.getShopsList().size(); i++) {
                            final String name = String.valueOf(allShops.getShopsList().get(i).getShopName());
                            final String link = String.valueOf(allShops.getShopsList().get(i).getShopLink());
                            final String thumb = String.valueOf(allShops.getShopsList().get(i).getImageLink());
                            final String bigthumb = String.valueOf(allShops.getShopsList().get(i).getBigImageLink());
                            final boolean cashback = allShops.getShopsList().get(i).isCashback();


                            try {
                                JSONObject game = new JSONObject();
                                game.put("name", name);
                                game.put("link", link);
                                game.put("thumb", thumb);
                                game.put("thumbBig", bigthumb);
                                game.put("cashback", cashback);
                                json_list.put(game);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        try {
                            // Any old file is removed before the new content is written, so a
                            // shorter list does not leave entries from the old one.
                            File file = new File(context.getExternalFilesDir("app"), country + ".json");
                            if (file.exists()) {
                                file.delete();
                            }
                            file.createNewFile();

                            JSONObject big_obj = new JSONObject();

                            // Wrapped under the country key, because that is the key
                            // getRecentShops reads.
                            big_obj.put(country, json_list);

                            FavFunction.writeJsonFile(file, big_obj.toString());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    // A failed request leaves the existing cache as it is.
                    @Override
                    public void onFailure(Call<AllShops> call, Throwable t) {

                    }
                });

    }

    //retro-download

    private void getRetroDataForShops(String country) {
        // First download for a country: it shows the shops at once, writes the cache, then reloads
        // the grid from that cache.
        RetroFitForShops.getService().getall("getshops/" + country + "/popular")
                .enqueue(new Callback<AllShops>() {
                    @Override
                    public void onResponse(Call<AllShops> call, Response<AllShops> response) {
                        AllShops allShops = response.body();
                        if (allShops == null) {
                            return;
                        }
                        JSONArray json_list = new JSONArray();

                        for (int i = 0; i < allShops.getShopsList().size(); i++) {
                            // Unlike refreshShopsCache, these values are put into the JSON as they
                            // come, without String.valueOf.
                            final String name = allShops.getShopsList().get(i).getShopName();
                            final String link = allShops.getShopsList().get(i).getShopLink();
                            final String thumb = allShops.getShopsList().get(i).getImageLink();
                            final String bigthumb = allShops.getShopsList().get(i).getBigImageLink();
                            final boolean cashback = allShops.getShopsList().get(i).isCashback();


                            try {
                                JSONObject game = new JSONObject();
                                game.put("name", name);
                                game.put("link", link);
                                game.put("thumb", thumb);
                                game.put("thumbBig", bigthumb);
                                game.put("cashback", cashback);

                                json_list.put(game);

                            } catch (Exception e) {
                                Log.i(TAG, "onResponse: Something went wrong while fetching");
                            }

                            // Appended without clearing. getRecentShops clears the list and
                            // rebuilds it from the file at the end.
                            shopList.add(new Shop(name, link, thumb, bigthumb, cashback));


                        }

                        // The grid is shown from the downloaded list before the file is written,
                        // so the shops appear even if saving fails.
                        mAdapter = new ShopRecyclerViewAdapter(context, shopList);

                        shopping_rv.setAdapter(mAdapter);
                        shopping_rv.setVisibility(View.VISIBLE);

                        ProgressBar pb_viewAll = findViewById(R.id.progressShops);
                        pb_viewAll.setVisibility(View.GONE);

                        try {

                            File file = new File(context.getExternalFilesDir("/app/"), country + ".json");
                            if (file.exists()) {
                                file.delete();
                            }
                            file.createNewFile();

                            JSONObject big_obj = new JSONObject();

                            big_obj.put(country, json_list);


                            FavFunction.writeJsonFile(file, big_obj.toString());
                            Log.i(TAG, "onResponse: writing json" + big_obj.toString());
                            // The file now exists, so getRecentShops reads it rather than
                            // downloading again.
                            getRecentShops(country);

                        } catch (Exception e) {
                            Log.i(TAG, "onResponse: " + e);
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(Call<AllShops> call, Throwable t) {
                        // On failure the progress bar stays and the shop grid stays invisible.
                        Log.e(TAG, "onFailure: " + t);
                    }
                });
    }

    /**
     * Asks the server for a country and a shop flag, and shows shops at once when the flag is
     * true.
     */
    private void getRetroDataForFlag() {
        RetroFitForShopFlag.getService().getall("getcountry")
                .enqueue(new Callback<ShoppingFlag>() {
                    @Override
                    public void onResponse(Call<ShoppingFlag> call, Response<ShoppingFlag> response) {
                        ShoppingFlag shoppingFlag = response.body();
                        if (shoppingFlag == null) {
                            return;
                        }
                        String cn = String.valueOf(shoppingFlag.getCountryName());
                        boolean sf = shoppingFlag.isShopFlag();
                        Log.i(TAG, "onResponse: Executing" + sf);
                        // Only a true flag is stored. A false or missing answer leaves the saved
                        // values as they are, so an earlier true still enables shops on the next
                        // launch.
                        if (sf == true) {
                            prefShopFlag.edit().putBoolean("shopFlag", sf).apply();
                            prefShopFlag.edit().putString("country", cn).apply();
                            shoppingCV = findViewById(R.id.shopping);
                            shoppingCV.setVisibility(View.VISIBLE);
                            // Shows the shops for the server's country right away. This can happen
                            // in addition to the onCreate call with the saved country.
                            initShops(cn);

                        }
                    }

                    @Override
                    public void onFailure(Call<ShoppingFlag> call, Throwable t) {
                        Log.e(TAG, "onFailure: " + t);
                    }
                });
    }


    public void getFav() {
        Log.i(TAG, "getting fav");
        try {
            // Favourites are read from racingfavourites.json under the key "favourites".
            File sFile = new File(context.getExternalFilesDir("/app/"), "racingfavourites.json");
            JSONArray myAllFavs = new JSONArray();

            if (sFile.exists()) {
                String s = FavouriteTab.getStringFromFile(sFile.toString());
                // A file of one character or less leaves myAllFavs empty, which leads to the empty
                // message below.
                if (s.length() > 1) {
                    JSONObject currentData = new JSONObject(s);
                    myAllFavs = currentData.getJSONArray("favourites");
                }
                listCardsFG.clear();
                cardsFG.clear();

                // Deduplicates by link, and the first entry with a given link wins. Example: three
                // favourites where two share a link give two cards.
                final HashSet<String> processed = new HashSet<>();

                for (int i = 0; i < myAllFavs.length(); i++) {
                    JSONObject al = myAllFavs.getJSONObject(i);
                    String tempName = al.getString("name");
                    String tempLink = al.getString("link");
                    String tempImage = al.getString("imageurl");
                    String tempType = null;
                    if (al.has("type"))
                        tempType = al.getString("type");
                    String tempPackageName = null;
                    if (al.has("packagename"))
                        tempPackageName = al.getString("packagename");
                    if (!processed.contains(tempLink)) {
                        processed.add(tempLink);
                        listCardsFG.add(new CardContainer(tempName, tempLink, tempImage, tempType, tempPackageName, null));
                        cardsFG.add(new CardContainer(tempName, tempLink, tempImage, tempType, tempPackageName, null));
                    }

                }

                // No favourites: the progress bar is hidden and the hint text shown, but a grid
                // set by an earlier call keeps its old adapter.
                if (myAllFavs.length() == 0) {
                    Log.i("File exists", "no");
                    ProgressBar fav = findViewById(R.id.progressFavGames);
                    fav.setVisibility(View.GONE);
                    TextView emptyFav = findViewById(R.id.emptyFavGames);
                    emptyFav.setText("Long press a game to add it to your favorites.");
                    emptyFav.setVisibility(View.VISIBLE);
                } else {
                    // A new adapter in "fav" mode is built on every call and also stored in the
                    // static adapterfFG, which the observer below reads.
                    GridAdapter gridAdapterFG = new GridAdapter(context, listCardsFG, cardsFG, "fav");
                    adapterfFG = gridAdapterFG;
                    favgames_rv.setAdapter(gridAdapterFG);
                    favgames_rv.setVisibility(View.VISIBLE);
                    findViewById(R.id.emptyFavGames).setVisibility(View.GONE);
                    ProgressBar fav = findViewById(R.id.progressFavGames);
                    fav.setVisibility(View.GONE);
                    // Only onChanged is overridden, so just a full data-set change brings back the
                    // hint when the adapter reaches zero items. Item-range notifications do not.
                    // The grid itself is not hidden.
                    gridAdapterFG.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                        @Override
                        public void onChanged() {
                            checkEmpty();
                            super.onChanged();
                        }

                        void checkEmpty() {
                            if (adapterfFG.getItemCount() == 0) {
                                ProgressBar fav = findViewById(R.id.progressFavGames);
                                fav.setVisibility(View.GONE);
                                TextView emptyFav = findViewById(R.id.emptyFavGames);
                                emptyFav.setText("Long press a game to add it to your favorites.");
                                emptyFav.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }

            } else {
                Log.i("File exists", "no");
                ProgressBar fav = findViewById(R.id.progressFavGames);
                fav.setVisibility(View.GONE);
                TextView emptyFav = findViewById(R.id.emptyFavGames);
                emptyFav.setText("Long press a game to add it to your favorites.");
                emptyFav.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.i("File existss", "no");
        }
    }

    /**
     * Draws a random game from the `which` array and opens it directly in webViewActivity2, with
     * no dialog or type filter.
     */
    public void randomGame() {
        try {
            File sFile = new File(context.getExternalFilesDir("/app/"), "4j.json");

            String s = FavouriteTab.getStringFromFile(sFile.toString());
            if (s.length() > 1) {
                JSONObject currentData = new JSONObject(s);
                JSONArray games = currentData.getJSONArray(which);
                storagelength = games.length();


                listCards.clear();
                cards.clear();


                int minValue = 0;
                int maxValue = games.length();
                Random random = new Random();
                // Same index rule as getRandomGame: 0 to n-1 for n games. An empty array throws,
                // and the catch below only prints it.
                int i = random.nextInt(maxValue - minValue) + minValue;
                JSONObject al = games.getJSONObject(i);
                String tempName = al.getString("name");
                String tempLink = al.getString("link");
                String tempImage = al.getString("imageurl");


                Intent intent = new Intent(context, webViewActivity2.class);
                intent.putExtra("IMAGE_URL", tempImage);
                intent.putExtra("WEB_LINK", tempLink);
                intent.putExtra("GAME_NAME", tempName);
                context.startActivity(intent);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the top games grid from the cached 4j.json under the app's external files directory.
     * If the file is missing, the bundled asset is copied there first and the method calls itself
     * once to read the copy. After the grid is shown from the cache, refreshGamesCache() rewrites
     * the file from the server, so new server data shows up on the next launch, not in this run.
     */
    public void getRecent() {
        try {
            File sFile = new File(context.getExternalFilesDir("/app/"), "4j.json");

            // The asset is copied inline here, not through copyAssetsToApp. The recursive call
            // then finds the file and reads it.
            if (!sFile.exists()) {
                InputStream is = context.getAssets().open("4j.json");
                File des = new File(context.getExternalFilesDir("/app/"), "4j.json");
                OutputStream os = new FileOutputStream(des);
                byte[] buffer = new byte[1024];
                int length;
                while ((length = is.read(buffer)) > 0) {
                    os.write(buffer, 0, length);
                }
                os.flush();
                os.close();
                is.close();
                getRecent();
            } else {
                String s = FavouriteTab.getStringFromFile(sFile.toString());
                Log.i(TAG, "getRecent: " + s);
                // A file of one character or less leaves the grid invisible and starts no refresh.
                if (s.length() > 1) {
                    JSONObject currentData = new JSONObject(s);
                    // Reads the array under `which`, the same key refreshGamesCache writes, so the
                    // bundled asset and server data share one format.
                    JSONArray games = currentData.getJSONArray(which);
                    storagelength = games.length();


                    listCards.clear();
                    cards.clear();


                    final HashSet<String> processed = new HashSet<>();

                    for (int i = 0; i < games.length(); i++) {
                        JSONObject al = games.getJSONObject(i);
                        String tempName = al.getString("name");
                        String tempLink = al.getString("link");
                        String tempImage = al.getString("imageurl");
                        String tempType = null;
                        String tempPackage = null;


                        if (al.has("type"))
                            tempType = al.getString("type");


                        if (al.has("packagename"))
                            tempPackage = al.getString("packagename");
                        // Duplicate links are dropped and the first occurrence is kept, just as in
                        // getFav.
                        if (!processed.contains(tempLink)) {
                            processed.add(tempLink);
                            listCards.add(new CardContainer(tempName, tempLink, tempImage, tempType, tempPackage, null));
                            cards.add(new CardContainer(tempName, tempLink, tempImage, tempType, tempPackage, null));
                        }
                    }
                    // "image" mode, unlike the "fav" mode used for favourites. adapterf keeps a
                    // reference to the grid's adapter.
                    GridAdapter gridAdapter = new GridAdapter(context, listCards, cards, "image");
                    adapterf = gridAdapter;
                    topgames_rv.setAdapter(gridAdapter);
                    topgames_rv.setVisibility(View.VISIBLE);
                    ProgressBar pb_viewAll = findViewById(R.id.progressTopGames);
                    pb_viewAll.setVisibility(View.GONE);

                    // Runs after every successful display. The download replaces the file for the
                    // next read, not the grid now on screen.
                    refreshGamesCache();

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Downloads the game list for the key in `which` and replaces 4j.json with it, stored under
     * that same key. That key is the one getRecent() and randomGame() read. A null field becomes
     * the text "null", because String.valueOf is used. A failed request or an error answer leaves
     * the old file untouched.
     */
    public void refreshGamesCache() {
        // The request path ends with `which`, so the answer matches the key used for the file.
        RetroFitForGames.getService().getall("getvendorgamesv2/" + which)
                .enqueue(new Callback<AllData>() {
                    @Override
                    public void onResponse(Call<AllData> call, Response<AllData> response) {
                        AllData allDatas = response.body();
                        if (allDatas == null) {
                            return;
                        }
                        JSONArray json_list = new JSONArray();

                        for (int i = 0; i < allDatas.getResults().size(); i++) {
                            final String link = String.valueOf(allDatas.getResults().get(i).getLink());
                            final String thumb = String.valueOf(allDatas.getResults().get(i).getThumb());
                            final String name = String.valueOf(allDatas.getResults().get(i).getName());
                            final String type = String.valueOf(allDatas.getResults().get(i).getType());
                            final String packname = String.valueOf(allDatas.getResults().get(i).getPackageName());
                            // A put that fails skips only that game. The rest are still written.
                            try {
                                JSONObject game = new JSONObject();
                                game.put("name", name);
                                game.put("link", link);
                                game.put("imageurl", thumb);
                                game.put("type", type);
                                game.put("packagename", packname);
                                json_list.put(game);

                            } catch (Exception e) {

                            }


                        }

                        try {

                            // The old file is deleted before the new content is written, so the
                            // cache holds only the latest answer.
                            File file = new File(context.getExternalFilesDir("/app/"), "4j.json");
                            if (file.exists()) {
                                file.delete();
                            }
                            file.createNewFile();

                            JSONObject big_obj = new JSONObject();

                            big_obj.put(which, json_list);

                            FavFunction.writeJsonFile(file, big_obj.toString());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    // A failed request is ignored, and the existing cache and grid stay as they
                    // are.
                    @Override
                    public void onFailure(Call<AllData> call, Throwable t) {

                    }
                });
    }

}
