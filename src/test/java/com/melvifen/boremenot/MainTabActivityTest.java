/*
 * Robolectric tests for ViewAll in its games and shops modes, and for MainTabActivity with its
 * tabs, favourites tab and home-screen shortcuts. Tests swap RetroFit postService fields or
 * pre-write cache files and GET_SHOP_FLAG preferences before building an activity. They then check
 * which views are visible, what the lists show, and whether the caches and preferences changed.
 * gamesList swaps ViewAll's games tab for an ImageTab of another list, and favouritesTab finds the
 * FavouriteTab view inside a MainTabActivity. The SHOPS and FAVOURITE caches, the game LINK and
 * the shortcut lookup come from the other test classes.
 */
package com.melvifen.boremenot;

import static com.melvifen.boremenot.Harness.names;
import static com.melvifen.boremenot.Harness.nextStartedActivity;
import static com.melvifen.boremenot.Harness.readAppFile;
import static com.melvifen.boremenot.Harness.waitFor;
import static com.melvifen.boremenot.Harness.writeAppFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.melvifen.boremenot.RetroFitClasses.RetroFitForBanners;
import com.melvifen.boremenot.RetroFitClasses.RetroFitForGames;
import com.melvifen.boremenot.RetroFitClasses.RetroFitForShopFlag;
import com.melvifen.boremenot.RetroFitClasses.RetroFitForShops;
import com.melvifen.boremenot.Tabs.FavouriteTab;
import com.melvifen.boremenot.Tabs.ImageTab;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

    @Before
    public void setUp() throws Exception {
        Harness.setUp();
    }

    /** The games screen, then the games tab in it swapped for one of another list. */
    private static ViewAll gamesList(String which) {
        ViewAll viewAll = Robolectric.buildActivity(ViewAll.class, new Intent().putExtra("VIEW_WHAT", "allgames")).setup().get();
        Bundle params = new Bundle();
        params.putString("params", which);
        ImageTab tab = new ImageTab();
        tab.setArguments(params);
        // The ImageTab replaces whatever is at android.R.id.content. commitNow makes its view
        // exist by the time the caller looks for it, and the "params" argument names the list the
        // tab shows.
        viewAll.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, tab).commitNow();
        return viewAll;
    }

    @Test
    public void aGamesTabOfAnotherListFetchesItFromTheServer() {
        ViewAll viewAll = gamesList("arcade");
        // The arcade list shows Brick Breaker at once. The later reply is saved to arcade.json,
        // named after the params value.
        assertEquals(Collections.singletonList("Brick Breaker"), names(viewAll.findViewById(R.id.gridView1)));
        assertTrue(waitFor(() -> readAppFile("arcade.json").contains("brick-breaker")));
    }

    @Test
    public void gamesTabOnServerErrorsKeepsItsCacheOrOffersARetry() {
        RetroFitForGames.postService = Harness.failing(RetroFitForGames.PostService.class);
        // With the games service failing, the grid still shows the bundled games and 4j.json never
        // gains the server-only Bubble Pop.
        ViewAll cached = Robolectric.buildActivity(ViewAll.class, new Intent().putExtra("VIEW_WHAT", "allgames")).setup().get();
        assertTrue(names(cached.findViewById(R.id.gridView1)).contains("Space Runner"));
        Harness.settle(1000);
        assertFalse(readAppFile("4j.json").contains("Bubble Pop"));

        // The arcade list has no cache here, so on the same failure it shows the retry view
        // instead.
        View retry = gamesList("arcade").findViewById(R.id.linlaRetry);
        assertTrue(waitFor(() -> retry.getVisibility() == View.VISIBLE));
    }

    @Test
    public void shopsTabOnServerErrorsOffersARetryOrKeepsItsCache() throws Exception {
        RetroFitForShops.postService = Harness.failing(RetroFitForShops.PostService.class);
        RetroFitForBanners.postService = Harness.failing(RetroFitForBanners.PostService.class);
        Intent shops = new Intent().putExtra("VIEW_WHAT", "shops").putExtra("COUNTRY", "in");
        ViewAll viewAll = Robolectric.buildActivity(ViewAll.class, shops).setup().get();
        // With no in.json and both services failing, the shops tab shows its retry view and the
        // ads placeholder.
        assertTrue(waitFor(() -> viewAll.findViewById(R.id.linlaRetrySh).getVisibility() == View.VISIBLE));
        assertEquals(View.VISIBLE, viewAll.findViewById(R.id.adsPlaceholder).getVisibility());

        writeAppFile("in.json", HomePageV2Test.SHOPS);
        // Once in.json exists, the same failure shows the cached Corner Shop, and after settling
        // the file is still exactly that cache.
        ViewAll cached = Robolectric.buildActivity(ViewAll.class, shops).setup().get();
        assertEquals(Collections.singletonList("Corner Shop"), names(cached.findViewById(R.id.recyclerView)));
        Harness.settle(1000);
        assertEquals(HomePageV2Test.SHOPS, readAppFile("in.json"));
    }

    /**
     * Returns the view of the first FavouriteTab among the activity's fragments, or null if there
     * is none. The callers assume one is present.
     */
    private static View favouritesTab(MainTabActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FavouriteTab) {
                return fragment.getView();
            }
        }
        return null;
    }

    @Test
    public void tabsFollowTheSavedShopFlagAndTheServersFlagIsSavedForTheNextStart() {
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        LinearLayout strip = (LinearLayout) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        // With no saved shop flag there are only two tabs. Clicking a tab moves the pager, and
        // moving the pager selects the tab, so the two stay in step both ways.
        assertEquals(2, strip.getChildCount());
        assertEquals("All Games", ((TextView) strip.getChildAt(0)).getText().toString());
        assertEquals("Favorites", ((TextView) strip.getChildAt(1)).getText().toString());
        assertTrue(strip.getChildAt(0).isSelected());
        strip.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(strip.getChildAt(1).isSelected());
        pager.setCurrentItem(0);
        assertTrue(strip.getChildAt(0).isSelected());

        activity.findViewById(R.id.shareicon).performClick();
        assertEquals(Intent.ACTION_SEND, nextStartedActivity().getAction());

        SharedPreferences prefs = activity.getSharedPreferences("GET_SHOP_FLAG", 0);
        // The server's reply saves the shop flag, so the next start builds three pages with Shops
        // third.
        assertTrue(waitFor(() -> prefs.getBoolean("shopFlag", false)));
        MainTabActivity next = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ViewPager nextPager = next.findViewById(R.id.pager);
        assertEquals(3, nextPager.getAdapter().getCount());
        assertEquals("Shops", nextPager.getAdapter().getPageTitle(2).toString());
    }

    @Test
    public void aFalseShopFlagIsNeitherSavedNorClearsASavedOne() {
        // The interceptor answers every request with a fixed 200 reply (shop flag false, country
        // "us") without touching the network.
        RetroFitForShopFlag.postService = Harness.service(RetroFitForShopFlag.PostService.class, "https://gameapi.example/api/",
                new OkHttpClient.Builder().addInterceptor(chain -> new Response.Builder()
                        .request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                        .body(ResponseBody.create(MediaType.get("application/json"), "{\"shopflag\":false,\"countryname\":\"us\"}"))
                        .build()).build());
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("GET_SHOP_FLAG", 0);
        Robolectric.buildActivity(MainTabActivity.class).setup();
        Harness.settle(1000);
        // A false flag leaves no shopFlag key at all.
        assertFalse(prefs.contains("shopFlag"));

        // A saved true flag and its country survive a later false reply unchanged.
        prefs.edit().putBoolean("shopFlag", true).putString("country", "in").commit();
        Robolectric.buildActivity(MainTabActivity.class).setup();
        Harness.settle(1000);
        assertTrue(prefs.getBoolean("shopFlag", false));
        assertEquals("in", prefs.getString("country", null));
    }

    @Test
    public void favouritesTabShowsTheFavouritesOrTheSadHint() throws Exception {
        View empty = favouritesTab(Robolectric.buildActivity(MainTabActivity.class).setup().get());
        // With no favourites, the tab reuses the linlaRetry layout to show the hint text.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.linlaRetry).getVisibility());
        assertEquals("You don't have any favorites. Long press a game to add it to favorites tab.",
                ((TextView) empty.findViewById(R.id.textView5)).getText().toString());

        writeAppFile("racingfavourites.json", HomePageV2Test.FAVOURITE);
        // Once the file exists, the hint is gone and the duplicate link is shown once.
        View filled = favouritesTab(Robolectric.buildActivity(MainTabActivity.class).setup().get());
        assertEquals(View.GONE, filled.findViewById(R.id.linlaRetry).getVisibility());
        assertEquals(Collections.singletonList("Tile Match"), names(filled.findViewById(R.id.gridView1)));
    }

    @Test
    public void anEmptyGamesCacheShowsNothingAndAsksNothing() throws Exception {
        // An empty 4j.json leaves the grid invisible and the progress view showing. The file is
        // still empty after settling, so no reply was saved over it.
        writeAppFile("4j.json", "");
        ViewAll viewAll = Robolectric.buildActivity(ViewAll.class, new Intent().putExtra("VIEW_WHAT", "allgames")).setup().get();
        Harness.settle(1000);
        assertEquals(View.INVISIBLE, viewAll.findViewById(R.id.gridView1).getVisibility());
        assertEquals(View.VISIBLE, viewAll.findViewById(R.id.linlaProgress).getVisibility());
        assertEquals("", readAppFile("4j.json"));
    }

    @Test
    public void shopsThatCannotBeFetchedOfferARetry() {
        RetroFitForShops.postService = Harness.unreachable(RetroFitForShops.PostService.class);
        ActivityController<ViewAll> controller = Robolectric.buildActivity(ViewAll.class,
                new Intent().putExtra("VIEW_WHAT", "shops").putExtra("COUNTRY", "in")).setup();
        ViewAll viewAll = controller.get();
        View retry = viewAll.findViewById(R.id.linlaRetrySh);
        // When the shop service cannot be reached, the retry view shows and the list is gone.
        assertTrue(waitFor(() -> retry.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, viewAll.findViewById(R.id.recyclerView).getVisibility());
        // The unreachable service is cleared before the click. The progress view shows at once,
        // and the list appears once the new call's reply is in.
        RetroFitForShops.postService = null;
        retry.performClick();
        assertEquals(View.VISIBLE, viewAll.findViewById(R.id.linlaProgressSh).getVisibility());
        assertTrue(waitFor(() -> viewAll.findViewById(R.id.recyclerView).getVisibility() == View.VISIBLE));
        controller.pause().stop().destroy();
    }

    @Test
    public void shortcutsReopenTheGameTheTabsAndTheShop() {
        // Each addShortcut registers a shortcut whose intent GridAdapterTest.shortcut finds by
        // name, and each intent is then replayed into the activity it targets.
        FavFunction favourites = new FavFunction(RuntimeEnvironment.getApplication());
        Bitmap icon = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        // A "game" shortcut opens webViewActivity2 and loads the game's link.
        favourites.addShortcut("Space Runner", WebViewActivity2Test.LINK, "https://gameapi.example/img/space-runner.png", "game", "", icon);
        webViewActivity2 game = Robolectric.buildActivity(webViewActivity2.class,
                GridAdapterTest.shortcut("Space Runner").getIntent()).setup().get();
        assertEquals(WebViewActivity2Test.LINK, shadowOf((WebView) game.findViewById(R.id.webView1)).getLastLoadedUrl());

        // A "website" shortcut opens MainTabActivity. With no shop flag saved, that gives two
        // pages.
        favourites.addShortcut("Game News", "https://gameapi.example/games/news", "https://gameapi.example/img/news.png", "website", "", icon);
        Intent tabs = GridAdapterTest.shortcut("Game News").getIntent();
        assertEquals(MainTabActivity.class.getName(), tabs.getComponent().getClassName());
        assertEquals(2, ((ViewPager) Robolectric.buildActivity(MainTabActivity.class, tabs).setup().get()
                .findViewById(R.id.pager)).getAdapter().getCount());

        // The overload without a type opens ShopWebview. Its WebView is the second child of the
        // first view under content.
        favourites.addShortcut("Toy Town", "https://gameapi.example/shops/toy-town", "https://gameapi.example/img/toy-town.png", icon);
        ShopWebview shop = Robolectric.buildActivity(ShopWebview.class, GridAdapterTest.shortcut("Toy Town").getIntent()).setup().get();
        WebView page = (WebView) ((ViewGroup) ((ViewGroup) shop.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        assertEquals("https://gameapi.example/shops/toy-town", shadowOf(page).getLastLoadedUrl());
    }
}
