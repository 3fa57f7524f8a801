package com.melvifen.boremenot;

import static com.melvifen.boremenot.Harness.card;
import static com.melvifen.boremenot.Harness.names;
import static com.melvifen.boremenot.Harness.nextStartedActivity;
import static com.melvifen.boremenot.Harness.readAppFile;
import static com.melvifen.boremenot.Harness.startHome;
import static com.melvifen.boremenot.Harness.waitFor;
import static com.melvifen.boremenot.Harness.writeAppFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvifen.boremenot.RetroFitClasses.RetroFitForGames;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GridAdapterTest {
    /**
     * Three cards, one for each way a tap leaves the app: a Play Store link, an app with a package
     * name, and a website. The top-level key 4j matches the file name allGames writes it to.
     */
    static final String CARDS = "{\"4j\":["
            + "{\"name\":\"Racer\",\"link\":\"https://play.google.com/store/apps/details?id=com.example.racer\",\"imageurl\":\"https://gameapi.example/img/racer.png\",\"type\":\"game\",\"packagename\":\"\"},"
            + "{\"name\":\"Puzzle Box\",\"link\":\"https://gameapi.example/apps/puzzle-box\",\"imageurl\":\"https://gameapi.example/img/puzzle-box.png\",\"type\":\"app\",\"packagename\":\"com.example.puzzlebox\"},"
            + "{\"name\":\"Game News\",\"link\":\"https://gameapi.example/games/news\",\"imageurl\":\"https://gameapi.example/img/news.png\",\"type\":\"website\",\"packagename\":\"\"}]}";

    @Before
    public void setUp() throws Exception {
        Harness.setUp();
    }

    private static RecyclerView allGames() throws Exception {
        // Written before the activity is built so the grid finds these three cards when it loads.
        writeAppFile("4j.json", CARDS);
        // setup() takes the activity through create, start and resume, so the grid is laid out
        // before its views are looked up.
        ViewAll viewAll = Robolectric.buildActivity(ViewAll.class, new Intent().putExtra("VIEW_WHAT", "allgames")).setup().get();
        return viewAll.findViewById(R.id.gridView1);
    }

    private static ShortcutManager shortcuts() {
        return RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class);
    }

    /** The shortcut with that id that the launcher was asked to pin. */
    static ShortcutInfo shortcut(String id) {
        // A linear scan by id; the tests use the game or shop name as the id and get null when
        // nothing with that id was pinned.
        for (ShortcutInfo shortcut : shortcuts().getPinnedShortcuts()) {
            if (shortcut.getId().equals(id)) {
                return shortcut;
            }
        }
        return null;
    }

    @Test
    public void tapOnAWebGameOpensTheGameScreen() {
        HomePageV2 home = startHome();
        card(home.findViewById(R.id.topgames_rv), "Space Runner").performClick();
        Intent game = nextStartedActivity();
        assertEquals(webViewActivity2.class.getName(), game.getComponent().getClassName());
        assertEquals("https://gameapi.example/games/space-runner", game.getStringExtra("WEB_LINK"));
        assertEquals("https://gameapi.example/img/space-runner.png", game.getStringExtra("IMAGE_URL"));
        assertEquals("Space Runner", game.getStringExtra("GAME_NAME"));
        // The PARCEL extra holds the whole list of the grid, six games on the home screen, not
        // only the tapped one.
        assertEquals(6, game.getParcelableArrayListExtra(GridAdapter.PARCEL).size());
    }

    @Test
    public void tapOnAStoreLinkAnAppOrAWebsiteLeavesTheApp() throws Exception {
        RecyclerView grid = allGames();
        card(grid, "Racer").performClick();
        // A Play Store link opens as it is.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.racer", nextStartedActivity().getDataString());
        card(grid, "Puzzle Box").performClick();
        assertEquals("market://details?id=com.example.puzzlebox", nextStartedActivity().getDataString());
        card(grid, "Game News").performClick();
        // A website card opens its own link.
        assertEquals("https://gameapi.example/games/news", nextStartedActivity().getDataString());

        // Registering a launcher activity for the package makes it count as installed, so the same
        // tap now launches the app instead of the store.
        ComponentName puzzle = new ComponentName("com.example.puzzlebox", "com.example.puzzlebox.Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(puzzle);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(puzzle, launcher);
        card(grid, "Puzzle Box").performClick();
        assertEquals(puzzle, nextStartedActivity().getComponent());
    }

    @Test
    public void anAppCardOpensTheStoreWebPageWhenNoStoreAppCanTakeIt() throws Exception {
        RecyclerView grid = allGames();
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
        shadowOf(packageManager).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(packageManager).addIntentFilterForActivity(browser, web);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        card(grid, "Puzzle Box").performClick();
        // The fallback is the https Play Store page for the same package.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.puzzlebox", nextStartedActivity().getDataString());
    }

    @Test
    public void longPressYesAddsTheFavouriteAndAShortcut() {
        HomePageV2 home = startHome();
        card(home.findViewById(R.id.topgames_rv), "Car Rally").performLongClick();
        Dialog dialog = Harness.latestDialog();
        // The dialog text is checked word for word, exactly as the app shows it.
        assertEquals("Adding Car Rally to favorites... Do you also want to create it's homescreen shortcut?",
                ((TextView) dialog.findViewById(R.id.txt_dia)).getText().toString());
        // Yes both saves the favourite and pins a shortcut whose intent opens webViewActivity2.
        dialog.findViewById(R.id.btn_yes).performClick();
        assertTrue(readAppFile("racingfavourites.json").contains("car-rally"));
        assertEquals(webViewActivity2.class.getName(), shortcut("Car Rally").getIntent().getComponent().getClassName());

        // A new home activity reads favourites from the file, so the saved game shows in the
        // favourites row.
        HomePageV2 reloaded = startHome();
        assertEquals(Arrays.asList("Car Rally"), names(reloaded.findViewById(R.id.favgames_rv)));
    }

    @Test
    public void longPressNoAddsTheFavouriteOnly() {
        HomePageV2 home = startHome();
        card(home.findViewById(R.id.topgames_rv), "Word Hunt").performLongClick();
        Harness.latestDialog().findViewById(R.id.btn_no).performClick();
        assertTrue(readAppFile("racingfavourites.json").contains("Word Hunt"));
        // Answering no saves the favourite but pins no shortcut.
        assertTrue(shortcuts().getPinnedShortcuts().isEmpty());
    }

    @Test
    public void longPressOnAFavouriteRemovesItAndAnEmptiedRowShowsTheHint() throws Exception {
        // Writes a one-entry favourites file before the home screen starts; this entry has no
        // packagename key.
        writeAppFile("racingfavourites.json", "{\"favourites\":[{\"name\":\"Tile Match\","
                + "\"link\":\"https://gameapi.example/games/tile-match\",\"imageurl\":\"https://gameapi.example/img/tile-match.png\",\"type\":\"game\"}]}");
        HomePageV2 home = startHome();
        RecyclerView favourites = home.findViewById(R.id.favgames_rv);
        card(favourites, "Tile Match").performLongClick();
        Dialog dialog = Harness.latestDialog();
        assertEquals("Do you want to remove Tile Match from your favorites?",
                ((TextView) dialog.findViewById(R.id.txt_dia)).getText().toString());
        dialog.findViewById(R.id.btn_yes).performClick();
        // The yes answer updates both the adapter and the file at once, and the emptied row shows
        // the emptyFavGames hint.
        assertEquals(0, favourites.getAdapter().getItemCount());
        assertFalse(readAppFile("racingfavourites.json").contains("tile-match"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.emptyFavGames).getVisibility());
    }

    @Test
    public void twoHidesBeforeTheirAnswersRemoveExactlyThoseCards() {
        HomePageV2 home = startHome();
        RecyclerView grid = home.findViewById(R.id.topgames_rv);
        // Both hides are clicked before either server answer arrives. Once one card is removed the
        // positions shift, so the test confirms that each answer removes its own card and not
        // whatever sits at its old index.
        card(grid, "Tile Match").findViewById(R.id.hide).performClick();
        card(grid, "Word Hunt").findViewById(R.id.hide).performClick();
        assertTrue(waitFor(() -> grid.getAdapter().getItemCount() == 4));
        assertEquals(Arrays.asList("Space Runner", "Car Rally", "Puzzle Box", "Game News"), names(grid));
        // The toast shows the server's message through HideGame.toString. Which of the two answers
        // lands last can vary, so only the common prefix is checked.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Hidden: https://gameapi.example/games/"));
    }

    @Test
    public void aFailedHideToastsAndKeepsTheCard() {
        // Set before startHome so the grid's hide request cannot connect; Harness.setUp resets the
        // service for the next test.
        RetroFitForGames.postService = Harness.unreachable(RetroFitForGames.PostService.class);
        HomePageV2 home = startHome();
        RecyclerView grid = home.findViewById(R.id.topgames_rv);
        card(grid, "Space Runner").findViewById(R.id.hide).performClick();
        assertTrue(waitFor(() -> "failed".equals(ShadowToast.getTextOfLatestToast())));
        // After the failure toast, all six cards remain.
        assertEquals(6, grid.getAdapter().getItemCount());
    }

    @Test
    public void shopCardOpensTheShopAndLongPressMakesItsShortcut() {
        HomePageV2 home = startHome();
        // The shopping section stays hidden until the shops arrive from the server, so the test
        // waits for it.
        assertTrue(waitFor(() -> home.findViewById(R.id.shopping).getVisibility() == View.VISIBLE));
        View shop = card(home.findViewById(R.id.shopping_rv), "Toy Town");
        shop.performClick();
        Intent page = nextStartedActivity();
        assertEquals(ShopWebview.class.getName(), page.getComponent().getClassName());
        assertEquals("https://gameapi.example/shops/toy-town", page.getStringExtra("SHOP_URL"));
        assertEquals("Toy Town", page.getStringExtra("SHOP_NAME"));
        // Building ShopWebview from the same intent shows SHOP_NAME as the action bar title.
        assertEquals("Toy Town", Robolectric.buildActivity(ShopWebview.class, page).setup().get().getSupportActionBar().getTitle());

        // A long press on a shop pins its shortcut directly, with no dialog, under the shop's name
        // as id.
        shop.performLongClick();
        Intent reopen = shortcut("Toy Town").getIntent();
        assertEquals(ShopWebview.class.getName(), reopen.getComponent().getClassName());
        assertEquals("https://gameapi.example/shops/toy-town", reopen.getStringExtra("SHOP_URL"));
    }
}
