/*
 * Runs a web game inside a WebView, using the link, image, id and name passed as intent extras.
 * onCreate reads the player's stored high score for that game from a local SQLite database and
 * reports the play to a counting endpoint with the Base64 of the URL. It loads the page only when
 * the device is online and the URL uses http or https. Early in onCreate, getRandomGame picks a
 * game from a local JSON file; pressing back later offers it in a dialog that restarts this same
 * activity with that game's extras. Toolbar icons share the app, add the game to favourites and go
 * fullscreen, where a rewarded ad is shown before the toolbar and banner are hidden. download
 * builds a home-screen shortcut back to the game.
 */
package com.melvifen.boremenot;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.melvifen.boremenot.Config.Config;
import com.melvifen.boremenot.Model.IncreaseCount;
import com.melvifen.boremenot.RetroFitClasses.RetroFitForGames;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fields are filled in onCreate from the launching intent; the random-game fields are filled by
 * getRandomGame and read by the back-press dialog.
 */
public class webViewActivity2 extends AppCompatActivity{

    /**
     * startTime is set when onCreate begins; endTime is set each time the random-game dialog is
     * built.
     */
    long startTime;
    long endTime;
    private WebView webview;
    private String imageUrl;
    private String weburl;
    private String gameName;
    private String fromChallenges;
    private String gameId;
    private Toolbar mTopToolbar;
    ProgressBar progressNew;
    int score = 0;
    /**
     * Stays 0 when the challenge query finds no row or fails.
     */
    int highScore;
    private final String TAG = "webViewActivity2";
    private boolean displayedHighScore = false;
    /**
     * Taken from the optional BEAT_SCORE extra; 0 when the launching intent omits it.
     */
    int beatScore;
    Bitmap scaledIcon;
    Target shortcutIcon;
    /**
     * Both stay open for the life of the activity and are closed in onDestroy, cursor first.
     */
    private SQLiteDatabase challengeDatabase;
    private Cursor c;
    /**
     * storagelength is the size of the "4j" array in the last file read. The random-game fields
     * stay null until a game is picked, and a null linkRandom makes back exit directly.
     */
    Integer storagelength = 0;
    String nameRandom = null,linkRandom =null,typeRandom=null,imageurlRandom;
    Context mContext;
    FavFunction favf;

    AdView mAdView;

    RewardedAd mRewardedAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview1);

        startTime = System.currentTimeMillis();
        // mContext must be assigned before getRandomGame runs, because that method resolves its
        // file through mContext.
        mContext = this;

        getRandomGame();

      // Offline, the alert is shown but setup continues; the page load further down is skipped.
      if(!isNetworkAvailable()){
          noNetworkAlert();
      }

        mAdView = findViewById(R.id.adView);

        // The rewarded ad must finish loading before a fullscreen tap; until then showRewardedAd
        // just hides the bars without an ad.
        loadBannerAds();
       loadRewardedAd();

        mTopToolbar = findViewById(R.id.app_bar);


        Button fullscreenClick = mTopToolbar.findViewById(R.id.gofullscreen);

        fullscreenClick.setVisibility(View.VISIBLE);

        setSupportActionBar(mTopToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        progressNew = findViewById(R.id.progressBar2);

        progressNew.setProgress(0);

        final Intent linkIntent = getIntent();

        // getExtras() must be non-null here, so the launching intent has to carry at least one
        // extra.
        weburl = linkIntent.getExtras().getString("WEB_LINK");
        imageUrl = linkIntent.getExtras().getString("IMAGE_URL");
        gameId = linkIntent.getExtras().getString("GAME_ID");
        gameName = linkIntent.getExtras().getString("GAME_NAME");

        // For example, an intent with BEAT_SCORE 250 sets beatScore to 250; without the key it is
        // 0.
        if (linkIntent.getExtras().containsKey("BEAT_SCORE")) {
            beatScore = linkIntent.getExtras().getInt("BEAT_SCORE");
        } else {
            beatScore = 0;
        }

        //====== Challenges Check ==================
        if (linkIntent.getExtras().containsKey("FROM_CHALLENGES")) {

            fromChallenges = linkIntent.getExtras().getString("FROM_CHALLENGES");
            Log.i(TAG, "onCreate: FROM_CHALLENGES: " + fromChallenges);
        }

        try {

            // The table is named by Config.googleUserId and filtered with gameid LIKE the GAME_ID
            // extra. The first matching row's my_highscore becomes highScore. With no rows,
            // moveToFirst returns false and getInt throws; the catch leaves highScore at 0.
            challengeDatabase = this.openOrCreateDatabase("Challenge", MODE_PRIVATE, null);
            c = challengeDatabase.rawQuery("SELECT * FROM " + Config.googleUserId + " WHERE gameid LIKE ?", new String[]{gameId});

            int highScoreColumn = c.getColumnIndex("my_highscore");
            c.moveToFirst();

            highScore = c.getInt(highScoreColumn);

        } catch (Exception e) {
            e.printStackTrace();
        }
        ImageView share = mTopToolbar.findViewById(R.id.shareicon);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                // The shared text comes from a string resource, so it is the same for every game.
                share.putExtra(Intent.EXTRA_TEXT, getString(R.string.send_intent));
                share.setType("text/plain");
                startActivity(share);
            }
        });
        ImageView fav = mTopToolbar.findViewById(R.id.favicon);
        fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final Dialog dialog = new Dialog(mContext);
                dialog.setContentView(R.layout.custom_dialog);
                TextView txt = dialog.findViewById(R.id.txt_dia);
                txt.setText("Do you want to add " + gameName + " to  your favorites?");
                dialog.show();
                Button yesButton = dialog.findViewById(R.id.btn_yes);
                yesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        favf = new FavFunction(mContext);
                        // The toast appears only when addToFavorite returns true; the dialog is
                        // dismissed either way.
                        Boolean added = favf.addToFavorite(imageUrl, weburl, gameName, "", "");
                        if (added) {
                            Toast.makeText(mContext, "Added to Favorites", Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }
                });
                Button noButton = dialog.findViewById(R.id.btn_no);
                noButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });
        fullscreenClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // itemClicked stores rewardadshowalways in the same MyPrefs file. Any non-null
                // value skips the confirmation and shows the ad at once.
                SharedPreferences preferences = getSharedPreferences(RewardAdAlwaysPref, MODE_PRIVATE);
                String rewardadshowalways = preferences.getString("rewardadshowalways", null);
                if (rewardadshowalways != null){
                    showRewardedAd();
                }
                else startDialog();
            }
        });

        byte[] data = null;
        try {
            // UTF-8 is always supported, so data is non-null whenever weburl is.
            data = weburl.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // For example, "ab" encodes to YWI=; Base64.DEFAULT also ends the output with a line
        // break. The result is appended to the increasecount/ path.
        String base64 = Base64.encodeToString(data, Base64.DEFAULT);
        Call<IncreaseCount> call = RetroFitForGames.getService().increasecount("increasecount/" + base64);
        // The response and any failure are ignored; the call only records that the game was
        // opened.
        call.enqueue(new Callback<IncreaseCount>() {
            @Override
            public void onResponse(Call<IncreaseCount> call, Response<IncreaseCount> response) {
            }

            @Override
            public void onFailure(Call<IncreaseCount> call, Throwable t) {
            }
        });

        webview = findViewById(R.id.webView1);

        // A plain WebViewClient makes links open inside this WebView instead of being handed to a
        // browser.
        webview.setWebViewClient(new WebViewClient() {
        });

        webview.setFocusable(true);
        webview.setFocusableInTouchMode(true);

        WebSettings set = webview.getSettings();

        set.setDomStorageEnabled(true);

        // The cache is capped at 8 MiB. The later setAppCachePath call, with the app's cache
        // directory, replaces this path.
        set.setAppCacheMaxSize(8 * 1024 * 1024);
        set.setAppCachePath("/data/data/" + getPackageName() + "/cache");
        set.setAllowFileAccess(true);
        set.setAppCacheEnabled(true);
        set.setJavaScriptEnabled(true);
        set.setRenderPriority(WebSettings.RenderPriority.HIGH);
        set.setAppCachePath(getApplicationContext().getCacheDir().getPath());
        set.setCacheMode(WebSettings.LOAD_DEFAULT);

        set.setDomStorageEnabled(true);

        set.setDatabaseEnabled(true);

        webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setUseWideViewPort(true);

        set.setPluginState(WebSettings.PluginState.ON);
        set.setDomStorageEnabled(true);

        // Page JavaScript can call the interface's @JavascriptInterface methods through this
        // object name.
        webview.addJavascriptInterface(new WebViewJsInterface2(getApplicationContext(), webview), "com4j.moregames");

        webview.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Every progress update resets the title to Loading... and shows the bar. For
                // example, 40 leaves the bar at 40; at 100 the title becomes gameName and the bar
                // is hidden.
                setTitle("Loading...");
                progressNew.setVisibility(View.VISIBLE);
                progressNew.setProgress(progress);

                if (progress == 100) {
                    setTitle(gameName);
                    progressNew.setVisibility(View.GONE);
                }
            }

        });
        if (isNetworkAvailable() && isWebUrl(weburl)) {
            webview.loadUrl(weburl);
        }
        // Applied after loadUrl and affects scripts on the loaded page, which may not open windows
        // on their own.
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        loadFBRewardedVideoAd();
    }

    /**
     * The ad is requested only once, from onCreate. On success the ad is stored; on failure
     * mRewardedAd is cleared so showRewardedAd takes its no-ad branch.
     */
    private void loadRewardedAd() {

        RewardedAd.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.d(TAG, loadAdError.getMessage());
                        mRewardedAd = null;
                    }

                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        mRewardedAd = rewardedAd;
                        Log.d(TAG, "Ad was loaded.");
                    }
                });
    }
    /**
     * The request is sent before the listener is attached, and every listener callback is empty.
     */
    private void loadBannerAds() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
            }
            @Override
            public void onAdOpened() {
            }
            @Override
            public void onAdClicked() {
            }
            @Override
            public void onAdClosed() {
            }
        });
    }

    public class WebViewJsInterface2 {
        private WebView webView;
        private Context context;

        public WebViewJsInterface2(Context context, WebView webView) {
            this.webView = webView;
            this.context = context;
        }

        @JavascriptInterface
        public void init() {
            Toast.makeText(getApplicationContext(), "gameend", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Expects a file of the form {"4j":[...]} whose entries have name, link, imageurl and an
     * optional type. random_int is uniform in 0 to length−1; with 5 entries, nextInt(5) yields 0
     * to 4. An empty array makes nextInt(0) throw, and a missing file throws too. Both are caught
     * and leave the fields as they were. The fields are set before the type check, so a recursive
     * pick overwrites them. An entry without a type throws in the inner try and is kept.
     */
    public void getRandomGame() {
        try {
            File gamesFile = new File(mContext.getExternalFilesDir("/app/"), "4j.json");
            String fileText = getStringFromFile(gamesFile.toString());
            // getStringFromFile adds a newline after every line, so an empty file gives length 0
            // and a file holding only a blank line gives length 1; both are skipped.
            if(fileText.length()>1){
                JSONObject obj = new JSONObject(fileText);
                JSONArray m_jArry = obj.getJSONArray("4j");
                storagelength = m_jArry.length();

                int min = 0,max = m_jArry.length();

                Random random = new Random();

                int random_int = random.nextInt(max - min) + min;

                JSONObject jo_inside = m_jArry.getJSONObject(random_int);
                nameRandom = jo_inside.getString("name");
                linkRandom = jo_inside.getString("link");
                imageurlRandom =  jo_inside.getString("imageurl");

                try{
                    typeRandom = jo_inside.getString("type");
                    // only web games can be opened here, so pick again for apps
                    if(typeRandom.equals("app")){
                        getRandomGame();
                    }
                }
                catch (Exception e){
                }
            }


        }catch (Exception e){
            e.printStackTrace();
        }

    }
    @Override
    protected void onPause() {
        super.onPause();
        // pauseTimers pauses JavaScript timers for every WebView in the process, so onResume must
        // call resumeTimers to undo it.
        if (webview != null) {
            webview.onPause();
            webview.pauseTimers();
        }
    }

    @Override
    public void onDestroy() {
        if (c != null) {
            c.close();
        }
        if (challengeDatabase != null) {
            challengeDatabase.close();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webview != null) {
            webview.onResume();
            webview.resumeTimers();
        }
    }

    void noNetworkAlert() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("You need internet to use this app.");
        alertDialogBuilder.setMessage("Please make sure your internet is switched on and retry.");
        alertDialogBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Retry restarts the activity with the same intent and extras, which runs the
                // network check again; OKAY only closes the alert and leaves the blank page.
                Intent intent = getIntent();
                finish();
                startActivity(intent);
            }
        });
        alertDialogBuilder.setNeutralButton("OKAY!", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });


        alertDialogBuilder.show();
    }

    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no network, so the null check comes
        // before isConnected.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Offers whatever game getRandomGame last picked. The image tap and Sure both finish this
     * instance and start a new one with only IMAGE_URL, WEB_LINK and GAME_NAME. The new instance
     * therefore has no GAME_ID, and its beatScore is 0.
     */
    public void showRandomGameInDialog(){
        endTime = System.currentTimeMillis();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View dialogLayout = LayoutInflater.from(mContext).inflate(R.layout.sample, null);
        ImageView randomGameImageview = dialogLayout.findViewById(R.id.dialog_imageview);
        randomGameImageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, webViewActivity2.class);
                intent.putExtra("IMAGE_URL", imageurlRandom);
                intent.putExtra("WEB_LINK", linkRandom);
                intent.putExtra("GAME_NAME", nameRandom);
                finish();
                mContext.startActivity(intent);
            }
        });

        // Shows the placeholder while the image loads and the error image if loading fails.
        Picasso.get()
                .load(imageurlRandom)
                .placeholder(R.mipmap.place)
                .error(R.mipmap.shop_place_holder)
                .into(randomGameImageview);

        builder.setView(dialogLayout);
        builder.setTitle("Have you tried this awesome game?");
        builder.setMessage("Do you want to try "+nameRandom+" Game?");

        builder.setPositiveButton("Sure", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(mContext, webViewActivity2.class);

                intent.putExtra("IMAGE_URL", imageurlRandom);
                intent.putExtra("WEB_LINK", linkRandom);
                intent.putExtra("GAME_NAME", nameRandom);
                finish();
                mContext.startActivity(intent);

            }
        });

        builder.setNegativeButton("EXIT", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Calls the superclass directly, because this class's onBackPressed would build
                // the dialog again instead of leaving.
                webViewActivity2.super.onBackPressed();
            }
        });

        builder.setNeutralButton("NEXT GAME!", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A fresh pick can land on the same game; a new dialog is built after the button
                // closes the current one.
                getRandomGame();
                showRandomGameInDialog();
            }
        });

        builder.show();
    }

    /**
     * Online, back goes through the random-game dialog. Offline, or with no game read to offer,
     * it exits immediately.
     */
    @Override
    public void onBackPressed() {
        if(!isNetworkAvailable() || linkRandom == null){
            super.onBackPressed();

        }
        else
            showRandomGameInDialog();

    }

    /**
     * Creates a home-screen shortcut to this game. On API 25 and up, the shortcut intent reopens
     * this activity with weburl as WEB_LINK and imageUrl as IMAGE_URL. Below 25, it opens weburl
     * through ACTION_VIEW.
     */
    public void download() {

        // ShortcutManager is only available from API 25.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {

            final Intent pinnedShortCuts = new Intent(webViewActivity2.this, webViewActivity2.class);
            pinnedShortCuts.setAction(Intent.ACTION_VIEW);
            pinnedShortCuts.putExtra("WEB_LINK", weburl);
            pinnedShortCuts.putExtra("IMAGE_URL", imageUrl);
            final ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
            // The icon is fetched asynchronously. The dynamic shortcut is registered only when the
            // bitmap arrives, and nothing happens if it fails. Picasso holds Target instances
            // weakly, so this one is kept in a field.
            Picasso.get().load(imageUrl).into(shortcutIcon = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap resource, Picasso.LoadedFrom from) {
                    // The icon is always 128x128 pixels, whatever the launcher's icon size.
                    scaledIcon = Bitmap.createScaledBitmap(resource, 128, 128, false);
                    final ShortcutInfo pinShortcut = new ShortcutInfo.Builder(getApplicationContext(), "pinned-shortcut").setShortLabel(gameName).setLongLabel(gameName).setIcon(Icon.createWithBitmap(scaledIcon)).setIntent(pinnedShortCuts).build();
                    // setDynamicShortcuts replaces the app's whole dynamic list, so only the
                    // shortcut for the last game whose icon loaded is kept.
                    shortcutManager.setDynamicShortcuts(Arrays.asList(pinShortcut));
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            });

            // requestPinShortcut needs API 26, and the launcher must report pin support.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                if (shortcutManager.isRequestPinShortcutSupported()) {

                    // Uses the same id as the dynamic shortcut, which the icon callback may not have
                    // registered yet, so it carries its own label and intent.
                    ShortcutInfo pinShortcutInfo =
                            new ShortcutInfo.Builder(getApplicationContext(), "pinned-shortcut").setShortLabel(gameName).setLongLabel(gameName).setIntent(pinnedShortCuts).build();

                    Intent pinnedShortcutCallbackIntent =
                            shortcutManager.createShortcutResultIntent(pinShortcutInfo);

                    // The launcher broadcasts the result intent built above only after the user
                    // accepts the pin.
                    PendingIntent successCallback = PendingIntent.getBroadcast(getApplicationContext(), /* request code */ 0,
                            pinnedShortcutCallbackIntent, /* flags */ 0);

                    shortcutManager.requestPinShortcut(pinShortcutInfo,
                            successCallback.getIntentSender());
                }
            }
        } else {

            // On older launchers the shortcut is added by an install broadcast whose intent opens
            // weburl through ACTION_VIEW, under the fixed name "Trial".
            Intent shortcutintent = new Intent(Intent.ACTION_VIEW);

            shortcutintent.setData(Uri.parse(weburl));

            Intent addIntent = new Intent();

            addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutintent);

            addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Trial");

            Picasso.get().load(imageUrl).into(shortcutIcon = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap resource, Picasso.LoadedFrom from) {
                    // The icon extra is added only when Picasso delivers the bitmap; sendBroadcast
                    // below is called right after into returns.
                    addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON,
                            Bitmap.createScaledBitmap(resource, 128, 128,
                                    false));

                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            });

            addIntent.putExtra("IMAGE_URL", weburl);

            addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");

            sendBroadcast(addIntent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the toolbar keeps only its up button and
        // custom views.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow goes through onBackPressed, so it leads to the same random-game dialog as
        // the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads favourites.json as {"favourites":[...]}, appends one {cardName, webLink, gameName}
     * entry and rewrites the whole file. Duplicates are not checked. A missing file is created,
     * and a file of length 1 or less starts a new array. Any exception is printed and the file is
     * left as it was before the write.
     */
    public void appendData(String link,String weburl,String gameName) {

        try {
            File favouritesFile = new File(getApplicationContext().getExternalFilesDir("/app/"), "favourites.json");
            JSONArray favourites = new JSONArray();
            String fileText = "";
            if(favouritesFile.exists()) {/**checks the file exists or not*/
                fileText = getStringFromFile(favouritesFile.toString());
                if(fileText.length()>1){
                    JSONObject fileJson = new JSONObject(fileText);
                    favourites = fileJson.getJSONArray("favourites");
                }
            }else{
                favouritesFile.createNewFile();
            }


            JSONObject item = new JSONObject();
            item.put("cardName", link);
            item.put("webLink", weburl);
            item.put("gameName", gameName);
            favourites.put(item);

            JSONObject favouritesJson = new JSONObject();
            favouritesJson.put("favourites", favourites);

            writeJsonFile(favouritesFile, favouritesJson.toString());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void writeJsonFile(File targetFile, String jsonString)  /**write json to the mentioned file*/
    {
        BufferedWriter output = null;
        try {
            if(!targetFile.exists()){
                targetFile.createNewFile();
            }
            // Opening with append false truncates the file, so jsonString replaces its whole
            // content.
            output = new BufferedWriter(new FileWriter(targetFile,false));
            output.write(jsonString);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            // Closing flushes the buffered text; output stays null if the writer could not be
            // opened.
            if(output!=null) {
                try {
                    output.close();
                }
                catch (IOException e1)
                {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * The toolbar and banner are hidden when the reward is earned, when the ad fails to show, or
     * when no ad is loaded. Dismissing without the reward leaves them visible. Dismissal clears
     * mRewardedAd, and no new ad is requested, so later taps take the no-ad branch.
     */
    public void showRewardedAd() {
        if (mRewardedAd != null) {
            mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                    Log.d(TAG, "Ad was shown.");
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    Log.d(TAG, "Ad failed to show.");
                    mTopToolbar.setVisibility(View.GONE);
                    mAdView.setVisibility(View.GONE);

                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    Log.d(TAG, "Ad was dismissed.");
                    mRewardedAd = null;

                }
            });
            mRewardedAd.show(webViewActivity2.this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    Log.d(TAG, "The user earned the reward.");
                    mTopToolbar.setVisibility(View.GONE);
                    mAdView.setVisibility(View.GONE);
                }
            });

        } else {
            Log.d(TAG, "The rewarded ad wasn't ready yet.");
            mTopToolbar.setVisibility(View.GONE);
            mAdView.setVisibility(View.GONE);

        }
    }

    public static String getStringFromFile(String filePath) throws Exception {
        File fl = new File(filePath);
        FileInputStream fin = new FileInputStream(fl);
        // InputStreamReader uses the platform default charset, which is UTF-8 on Android.
        String ret = convertStreamToString(fin);
        //Make sure you close all streams.
        fin.close();
        return ret;
    }

    public static String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        // readLine strips line endings and each line gets "\n" back, so "a" reads as "a\n" with
        // length 2.
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        return sb.toString();
    }


    SharedPreferences sharedpreferences;
    /**
     * Name of the preferences file that holds the rewardadshowalways flag.
     */
    public static final String RewardAdAlwaysPref = "MyPrefs";

    public void itemClicked(View view) {
        //code to check if this checkbox is checked!
        CheckBox checkBox = (CheckBox)view;
        // The flag is stored only when the box is checked; unchecking never removes it. Once set,
        // the fullscreen button skips the confirmation dialog.
        if(checkBox.isChecked()){
            sharedpreferences = getSharedPreferences(RewardAdAlwaysPref, MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString("rewardadshowalways", "true");
            editor.apply();
        }
    }
    public void startDialog(){
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.custom_dialog);

        // Reuses the favourites dialog layout; the checkbox is shown here only.
        CheckBox checkBox = dialog.findViewById(R.id.checkBox);
        checkBox.setVisibility(View.VISIBLE);
        checkBox.setText("Don't ask again.");

        TextView txt = dialog.findViewById(R.id.txt_dia);
        txt.setText("Watch an ad to go fullscreen? ");
        dialog.show();
        Button yesButton = dialog.findViewById(R.id.btn_yes);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ad is shown before the dialog is dismissed; whether the bars are hidden is
                // decided in showRewardedAd.
                showRewardedAd();
                dialog.dismiss();
            }
        });
        Button noButton = dialog.findViewById(R.id.btn_no);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void loadFBRewardedVideoAd() {
    }
}
