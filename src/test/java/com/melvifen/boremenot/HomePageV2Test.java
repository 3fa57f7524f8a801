/*
 * Robolectric tests for the home screen (HomePageV2) and the ViewAll screens it opens. Each test
 * starts from Harness.setUp, then either checks the state the screen reaches by itself or clicks
 * views and checks the dialogs, toasts, app files, shared preferences and started intents that
 * follow. Some tests replace the static postService fields of the RetroFit classes before an
 * activity is built, so that activity picks up the swapped service. The app files 4j.json, in.json
 * and racingfavourites.json work as caches that a screen reads at start and a server reply can
 * rewrite. The GET_SHOP_FLAG preferences carry the shop flag and country from one start to the
 * next.
 */
package com.melvifen.boremenot;

import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.melvifen.boremenot.Harness.alertTitle;
import static com.melvifen.boremenot.Harness.click;
import static com.melvifen.boremenot.Harness.latestDialog;
import static com.melvifen.boremenot.Harness.names;
import static com.melvifen.boremenot.Harness.nextStartedActivity;
import static com.melvifen.boremenot.Harness.readAppFile;
import static com.melvifen.boremenot.Harness.startHome;
import static com.melvifen.boremenot.Harness.waitFor;
import static com.melvifen.boremenot.Harness.writeAppFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.melvifen.boremenot.RetroFitClasses.RetroFitForBanners;
import com.melvifen.boremenot.RetroFitClasses.RetroFitForGames;
import com.melvifen.boremenot.RetroFitClasses.RetroFitForShopFlag;
import com.melvifen.boremenot.RetroFitClasses.RetroFitForShops;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomePageV2Test {
    /**
     * Two favourites with different names but the same link and image. A list that keeps one entry
     * per link shows only the first, "Tile Match", and the favourites tests in both test classes
     * expect exactly that one name.
     */
    static final String FAVOURITE = "{\"favourites\":["
            + "{\"name\":\"Tile Match\",\"link\":\"https://gameapi.example/games/tile-match\",\"imageurl\":\"https://gameapi.example/img/tile-match.png\",\"type\":\"game\"},"
            + "{\"name\":\"Tile Match again\",\"link\":\"https://gameapi.example/games/tile-match\",\"imageurl\":\"https://gameapi.example/img/tile-match.png\",\"type\":\"game\"}]}";

    /** A shops cache for country "in" that the server's list doesn't hold. */
    static final String SHOPS = "{\"in\":[{\"name\":\"Corner Shop\",\"link\":\"https://gameapi.example/shops/corner\","
            + "\"thumb\":\"https://gameapi.example/img/corner.png\",\"thumbBig\":\"\",\"cashback\":false}]}";

    @Before
    public void setUp() throws Exception {
        Harness.setUp();
    }

    @Test
    public void startShowsBundledGamesThenRefreshesTheCacheFromTheServerForTheNextStart() {
        // startHome returns a running home screen, and the assertions below run against it
        // straight away without any waiting.
        HomePageV2 home = startHome();
        // Checked before any waiting, so the toast must appear during setup itself.
        assertTrue(ShadowToast.showedToast("Please wait. Loading games..."));
        // The bundled list, expected in this exact order. Puzzle Box is in it even though the
        // random-game test says apps are never offered.
        assertEquals(Arrays.asList("Space Runner", "Tile Match", "Car Rally", "Word Hunt", "Puzzle Box", "Game News"),
                names(home.findViewById(R.id.topgames_rv)));
        // Bubble Pop is only on the server's list.
        assertTrue(waitFor(() -> readAppFile("4j.json").contains("Bubble Pop")));
        // sqlite_master has one row per schema object of that name, so a count of 1 means the home
        // screen created the notifications table in myDB during start.
        SQLiteDatabase db = home.openOrCreateDatabase("myDB", 0, null);
        Cursor table = db.rawQuery("SELECT name FROM sqlite_master WHERE name = ?", new String[]{"notifications"});
        assertEquals(1, table.getCount());
        table.close();
        db.close();
        // A second start reads the refreshed 4j.json, so Bubble Pop shows up without waiting. The
        // refresh is for the next start, not the screen already running.
        assertTrue(names(startHome().findViewById(R.id.topgames_rv)).contains("Bubble Pop"));
    }

    @Test
    public void serverErrorsLeaveTheHomeScreenOnItsCache() throws Exception {
        // All four services are swapped before the activity is built, so every call made during
        // setup fails.
        RetroFitForGames.postService = Harness.failing(RetroFitForGames.PostService.class);
        RetroFitForShopFlag.postService = Harness.failing(RetroFitForShopFlag.PostService.class);
        RetroFitForShops.postService = Harness.failing(RetroFitForShops.PostService.class);
        RetroFitForBanners.postService = Harness.failing(RetroFitForBanners.PostService.class);
        // commit() writes synchronously, so the saved flag and country are in place before the
        // screen reads them at start.
        RuntimeEnvironment.getApplication().getSharedPreferences("GET_SHOP_FLAG", 0).edit()
                .putBoolean("shopFlag", true).putString("country", "in").commit();
        writeAppFile("in.json", SHOPS);
        HomePageV2 home = startHome();
        // After settling, the games cache still holds the bundled Space Runner and in.json is
        // exactly the cache written above. A failing call overwrites neither file.
        Harness.settle(1000);
        assertTrue(readAppFile("4j.json").contains("Space Runner"));
        assertEquals(SHOPS, readAppFile("in.json"));
        // With the banner service failing, the first ad card stays hidden.
        assertEquals(View.GONE, home.findViewById(R.id.wvcardad1).getVisibility());

        // With the cache deleted, another start with the shop service still failing must not
        // create in.json either.
        Harness.appFile("in.json").delete();
        Robolectric.buildActivity(HomePageV2.class).setup();
        Harness.settle(1000);
        assertFalse(Harness.appFile("in.json").exists());
    }

    @Test
    public void offlineStartAsksForInternetAndRetryRestarts() {
        // Going offline before the build means the network check during setup sees no connection.
        Harness.goOffline();
        HomePageV2 home = Robolectric.buildActivity(HomePageV2.class).setup().get();
        assertEquals("You need internet to use this app.", alertTitle());
        AlertDialog alert = (AlertDialog) latestDialog();
        assertEquals("OKAY!", alert.getButton(BUTTON_NEUTRAL).getText().toString());
        // The positive button is the retry. The screen finishes and starts a fresh HomePageV2, so
        // a retry is a full restart and not a reload in place.
        click(alert.getButton(BUTTON_POSITIVE));
        assertTrue(home.isFinishing());
        assertEquals(HomePageV2.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void favouritesRowShowsHintThenRefreshedFavouritesOncePerLink() throws Exception {
        HomePageV2 home = startHome();
        TextView hint = home.findViewById(R.id.emptyFavGames);
        // With no favourites file, the row shows only the hint.
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals("Long press a game to add it to your favorites.", hint.getText().toString());

        // The file is written after start, so only the View All click can load it. The "Refreshed"
        // toast confirms the reload, and the second entry with the same link is dropped.
        writeAppFile("racingfavourites.json", FAVOURITE);
        home.findViewById(R.id.favGamesViewAll).performClick();
        assertEquals("Refreshed", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("Tile Match"), names(home.findViewById(R.id.favgames_rv)));
    }

    @Test
    public void shopsRowAppearsWhenTheServerSetsTheShopFlag() {
        HomePageV2 home = startHome();
        // The row appears only once the shop flag reply arrives. That reply also saves the flag
        // and the country "in" for later starts.
        assertTrue(waitFor(() -> home.findViewById(R.id.shopping).getVisibility() == View.VISIBLE));
        SharedPreferences prefs = home.getSharedPreferences("GET_SHOP_FLAG", 0);
        assertTrue(prefs.getBoolean("shopFlag", false));
        assertEquals("in", prefs.getString("country", null));
        // The shops come from the server's list, in its order.
        assertEquals(Arrays.asList("Book Corner", "Toy Town", "Gadget Hub"), names(home.findViewById(R.id.shopping_rv)));
    }

    @Test
    public void savedShopFlagShowsTheShopsRowAtOnceAndRefreshesTheCache() throws Exception {
        // With a saved flag the row is already visible when setup returns, checked without
        // waiting. The fetch still replaces the cached Corner Shop with the server's list.
        RuntimeEnvironment.getApplication().getSharedPreferences("GET_SHOP_FLAG", 0).edit()
                .putBoolean("shopFlag", true).putString("country", "in").commit();
        writeAppFile("in.json", SHOPS);
        HomePageV2 home = Robolectric.buildActivity(HomePageV2.class).setup().get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.shopping).getVisibility());
        assertTrue(waitFor(() -> readAppFile("in.json").contains("Book Corner")));
    }

    @Test
    public void nativeAdSlotsShowServerBannersAndOpenOnAShortTapOnly() {
        HomePageV2 home = startHome();
        // Both ad cards wait on the banner reply before they become visible.
        assertTrue(waitFor(() -> home.findViewById(R.id.wvcardad1).getVisibility() == View.VISIBLE
                && home.findViewById(R.id.wvcardad2).getVisibility() == View.VISIBLE));
        WebView ad = home.findViewById(R.id.wvad1);
        // The ad WebView loads the banner's image URL.
        assertEquals("https://gameapi.example/img/ad-gadgets.png", shadowOf(ad).getLastLoadedUrl());

        // Both touches share the down time t. The first pair is 500 ms from down to up and opens
        // nothing. The second is 50 ms and opens the offer, so any cut-off between a press and a
        // tap lies between 50 and 500 ms.
        long t = SystemClock.uptimeMillis();
        ad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ad.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(null, nextStartedActivity());
        ad.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ad.dispatchTouchEvent(MotionEvent.obtain(t, t + 1050, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals("https://gameapi.example/shops/gadget-hub/offer", nextStartedActivity().getDataString());
    }

    @Test
    public void viewAllGamesOpensTheGamesGridAndTheReturnReloadsFavourites() throws Exception {
        HomePageV2 home = startHome();
        // View all games starts ViewAll for a result, with VIEW_WHAT set to "allgames".
        home.findViewById(R.id.cardviewallgames).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals("allgames", started.intent.getStringExtra("VIEW_WHAT"));
        // The intent that was started is replayed into a real ViewAll to check that its grid holds
        // the bundled games.
        ViewAll viewAll = Robolectric.buildActivity(ViewAll.class, started.intent).setup().get();
        assertTrue(names(viewAll.findViewById(R.id.gridView1)).contains("Space Runner"));

        writeAppFile("racingfavourites.json", FAVOURITE);
        // receiveResult delivers RESULT_OK to the home screen, which reloads favourites from the
        // file written just before.
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(Collections.singletonList("Tile Match"), names(home.findViewById(R.id.favgames_rv)));
    }

    @Test
    public void viewAllShopsShowsShopsAndADealsSliderThatAdvancesByItself() {
        HomePageV2 home = startHome();
        // The View All click needs the shop row, and with it the saved country, so the test waits
        // for the row first.
        assertTrue(waitFor(() -> home.findViewById(R.id.shopping).getVisibility() == View.VISIBLE));
        home.findViewById(R.id.shoppingViewAll).performClick();
        Intent intent = nextStartedActivity();
        assertEquals("shops", intent.getStringExtra("VIEW_WHAT"));
        assertEquals("in", intent.getStringExtra("COUNTRY"));

        // The controller is kept so the activity can be taken through pause, stop and destroy at
        // the end.
        ActivityController<ViewAll> controller = Robolectric.buildActivity(ViewAll.class, intent).setup();
        ViewAll viewAll = controller.get();
        assertEquals(Arrays.asList("Book Corner", "Toy Town", "Gadget Hub"), names(viewAll.findViewById(R.id.recyclerView)));
        ViewPager slider = viewAll.findViewById(R.id.viewPager);
        // The deals adapter fills after the banner reply: two pages, each matched by one tab in
        // the indicator.
        assertTrue(waitFor(() -> slider.getAdapter() != null && slider.getAdapter().getCount() == 2));
        assertEquals(2, ((TabLayout) viewAll.findViewById(R.id.indicator)).getTabCount());
        // The pager is never touched, so reaching item 1 shows that the slider moves by itself.
        assertTrue(waitFor(() -> slider.getCurrentItem() == 1));
        // Each page of the slider opens a shop link when clicked.
        for (int i = 0; i < slider.getChildCount(); i++) {
            slider.getChildAt(i).performClick();
            assertTrue(nextStartedActivity().getDataString().startsWith("https://gameapi.example/shops/"));
        }
        // A new view of the same tab shows each deal once.
        Fragment shops = viewAll.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Detach and attach tear down and rebuild the fragment's view without creating a new
        // fragment. A count of 2 rather than 4 shows the rebuild does not append to the earlier
        // deals.
        viewAll.getSupportFragmentManager().beginTransaction().detach(shops).commitNow();
        viewAll.getSupportFragmentManager().beginTransaction().attach(shops).commitNow();
        ViewPager again = viewAll.findViewById(R.id.viewPager);
        assertTrue(waitFor(() -> again.getAdapter() != null));
        assertEquals(2, again.getAdapter().getCount());
        controller.pause().stop().destroy();
    }

    @Test
    public void randomGameCardOffersAGameToPlayOrAnother() {
        HomePageV2 home = startHome();
        // The card opens a dialog asking about one randomly chosen game.
        home.findViewById(R.id.randomgame).performClick();
        String title = alertTitle();
        assertTrue(title, title.matches("Do you want to play .+ Game\\?"));
        assertFalse("apps are not offered", title.contains("Puzzle Box"));
        // Strips the fixed prefix and suffix, so "Do you want to play Space Runner Game?" becomes
        // "Space Runner".
        String name = title.substring("Do you want to play ".length(), title.length() - " Game?".length());
        AlertDialog dialog = (AlertDialog) latestDialog();
        click(dialog.getButton(BUTTON_POSITIVE));
        Intent game = nextStartedActivity();
        assertEquals(webViewActivity2.class.getName(), game.getComponent().getClassName());
        // The game screen receives the chosen name as GAME_NAME.
        assertEquals(name, game.getStringExtra("GAME_NAME"));

        home.findViewById(R.id.randomgame).performClick();
        Dialog first = latestDialog();
        // The neutral button swaps in a new dialog with another game, not the same dialog reused.
        click(((AlertDialog) first).getButton(BUTTON_NEUTRAL));
        assertNotSame(first, latestDialog());
        // The image in the new dialog also starts the game.
        latestDialog().findViewById(R.id.dialog_imageview).performClick();
        assertEquals(webViewActivity2.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void randomGameCardOfflineAsksForInternet() {
        HomePageV2 home = startHome();
        // Going offline only after start means only the card's own check sees no network.
        Harness.goOffline();
        home.findViewById(R.id.randomgame).performClick();
        assertEquals("You need internet to use this app.", alertTitle());
    }

    @Test
    public void privacyLinkOpensThePolicyAndShareIconSharesText() {
        HomePageV2 home = startHome();
        home.findViewById(R.id.tv_privacy).performClick();
        assertTrue(nextStartedActivity().getDataString().contains("privacy-policy"));
        home.findViewById(R.id.shareicon).performClick();
        Intent share = nextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The shared text must carry a link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http"));
    }

    @Test
    public void backAsksToExitButTheFirstBackAfterFiveMinutesStartsTheReview() {
        HomePageV2 home = startHome();
        // Right after start, back shows the exit question. Its positive button finishes the
        // screen.
        home.onBackPressed();
        assertEquals("Are you sure you want to exit?",
                ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
        click(((AlertDialog) latestDialog()).getButton(BUTTON_POSITIVE));
        assertTrue(home.isFinishing());

        HomePageV2 later = startHome();
        // startTime is moved back by 301, one past 300, so the elapsed time is just over the five
        // minutes the test name refers to.
        later.startTime -= 301;
        // The latest dialog is kept so the test can compare. The first back shows no new dialog,
        // since it starts the review instead, and the second back shows the exit dialog.
        Dialog before = latestDialog();
        later.onBackPressed();
        assertSame(before, latestDialog());
        later.onBackPressed();
        assertNotSame(before, latestDialog());
    }

    @Test
    public void notificationLaunchRunsGetItUnlessTheUrlWasClicked() {
        String url = "https://play.google.com/store/apps/details?id=com.example.puzzlebox";
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), HomePageV2.class).putExtra("playstoreurl", url);
        Robolectric.buildActivity(HomePageV2.class, launch).setup();
        // Setup sends exactly one getIt broadcast for the url given in the launch extra.
        assertEquals(1, getItBroadcasts(url));
        // Idling the main looper lets the broadcast run, after which the url is opened as a
        // started activity's data.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(url, nextStartedActivity().getDataString());

        // The receiver marked the url clicked, so the next launch doesn't run it again.
        Robolectric.buildActivity(HomePageV2.class, launch).setup();
        // The count covers every broadcast since the test began, so staying at 1 means the second
        // launch sent none.
        assertEquals(1, getItBroadcasts(url));
    }

    /**
     * Counts the broadcasts the application has sent whose action is "getIt" and whose
     * playstoreurl extra equals url. Robolectric keeps these for the whole test, so the count adds
     * up across launches.
     */
    private static int getItBroadcasts(String url) {
        int count = 0;
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (Intent intent : broadcasts) {
            if ("getIt".equals(intent.getAction()) && url.equals(intent.getStringExtra("playstoreurl"))) {
                count++;
            }
        }
        return count;
    }
}
