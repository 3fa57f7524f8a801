/*
 * Exercises the game page, webViewActivity2, one behaviour per test. Each test opens it through
 * open, with an intent carrying the link, image URL and name. setUp first writes a one-game
 * 4j.json, which the back-press offer reads. The tests cover loading and progress, play counting
 * against the API, favourites, sharing, the fullscreen prompt and its saved preference, back-press
 * offers, shortcut pinning and offline start.
 */
package com.melvifen.boremenot;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.melvifen.boremenot.Harness.alertTitle;
import static com.melvifen.boremenot.Harness.click;
import static com.melvifen.boremenot.Harness.latestDialog;
import static com.melvifen.boremenot.Harness.nextStartedActivity;
import static com.melvifen.boremenot.Harness.readAppFile;
import static com.melvifen.boremenot.Harness.writeAppFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.melvifen.boremenot.RetroFitClasses.RetroFitForGames;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivity2Test {
    static final String LINK = "https://gameapi.example/games/space-runner";

    @Before
    public void setUp() throws Exception {
        Harness.setUp();
        // Word Hunt is the only game in this file, so it is the one the back-press test expects to
        // be offered.
        writeAppFile("4j.json", "{\"4j\":[{\"name\":\"Word Hunt\",\"link\":\"https://gameapi.example/games/word-hunt\","
                + "\"imageurl\":\"https://gameapi.example/img/word-hunt.png\",\"type\":\"game\"}]}");
    }

    /**
     * setup() drives the activity through create, start and resume, so the WebView has been told
     * to load before this returns.
     */
    static webViewActivity2 open(String link) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), webViewActivity2.class)
                .putExtra("WEB_LINK", link)
                .putExtra("IMAGE_URL", "https://gameapi.example/img/space-runner.png")
                .putExtra("GAME_NAME", "Space Runner");
        return Robolectric.buildActivity(webViewActivity2.class, intent).setup().get();
    }

    @Test
    public void opensTheGameCountsThePlayAndTitlesItWhenLoaded() throws Exception {
        List<String> answered = new CopyOnWriteArrayList<>();
        // Swaps the app's static service for one whose interceptor records each path after its
        // response arrives. Only answered calls are listed. A copy-on-write list is used because
        // the test thread reads it while the interceptor may add from another thread.
        RetroFitForGames.postService = Harness.service(RetroFitForGames.PostService.class, "https://gameapi.example/api/",
                new OkHttpClient.Builder().addInterceptor(chain -> {
                    okhttp3.Response response = chain.proceed(chain.request());
                    answered.add(chain.request().url().encodedPath());
                    return response;
                }).build());
        // A link of its own, not LINK, so its play count on the server starts from zero for this
        // test.
        String link = "https://gameapi.example/games/counted";
        webViewActivity2 game = open(link);
        WebView web = game.findViewById(R.id.webView1);
        assertEquals(link, shadowOf(web).getLastLoadedUrl());

        ProgressBar progress = game.findViewById(R.id.progressBar2);
        // Progress is fed straight to the WebChromeClient. At 40 the title reads Loading... and
        // the bar shows 40; at 100 the title becomes the game name and the bar is gone.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals("Loading...", game.getTitle().toString());
        assertEquals(40, progress.getProgress());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals("Space Runner", game.getTitle().toString());
        assertEquals(View.GONE, progress.getVisibility());

        ((webViewActivity2.WebViewJsInterface2) shadowOf(web).getJavascriptInterface("com4j.moregames")).init();
        // The init call just above, made as the page's script would through the interface named
        // com4j.moregames, shows the gameend toast.
        assertEquals("gameend", ShadowToast.getTextOfLatestToast());

        // The app's own count was the first for this link.
        String encoded = Base64.getEncoder().encodeToString(link.getBytes(StandardCharsets.UTF_8));
        // The path carries the link in Base64; waitFor polls until the interceptor has seen the
        // app's count call answered.
        assertTrue(Harness.waitFor(() -> answered.contains("/api/increasecount/" + encoded)));
        // The test counts once more itself. The app's call made 1 and this one makes 2; a second
        // count by the app would have given 3.
        try (InputStream in = new URL("https://gameapi.example/api/increasecount/" + encoded).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("\"count\":2"));
        }
    }

    @Test
    public void onlyWebLinksAreLoaded() {
        // A file: URL is not loaded, so the shadow's last loaded URL stays null.
        webViewActivity2 game = open("file:///sdcard/game.html");
        assertNull(shadowOf((WebView) game.findViewById(R.id.webView1)).getLastLoadedUrl());
    }

    @Test
    public void favouriteIconAddsTheGame() {
        webViewActivity2 game = open(LINK);
        game.findViewById(R.id.favicon).performClick();
        Dialog dialog = latestDialog();
        assertEquals("Do you want to add Space Runner to  your favorites?",
                ((TextView) dialog.findViewById(R.id.txt_dia)).getText().toString());
        dialog.findViewById(R.id.btn_yes).performClick();
        assertEquals("Added to Favorites", ShadowToast.getTextOfLatestToast());
        // Accepting writes the game to racingfavourites.json; the check matches on the link's last
        // path segment.
        assertTrue(readAppFile("racingfavourites.json").contains("space-runner"));
    }

    @Test
    public void shareIconSharesTheAppText() {
        webViewActivity2 game = open(LINK);
        game.findViewById(R.id.shareicon).performClick();
        Intent share = nextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the app's send_intent string resource, not the game's link.
        assertEquals(game.getString(R.string.send_intent), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void fullscreenAsksOnceItIsToldNotToAndHidesTheBarsWithNoAdLoaded() {
        webViewActivity2 game = open(LINK);
        View fullscreen = game.findViewById(R.id.gofullscreen);
        assertEquals(View.VISIBLE, fullscreen.getVisibility());
        fullscreen.performClick();
        Dialog dialog = latestDialog();
        assertEquals("Watch an ad to go fullscreen? ", ((TextView) dialog.findViewById(R.id.txt_dia)).getText().toString());
        CheckBox dontAsk = dialog.findViewById(R.id.checkBox);
        assertEquals("Don't ask again.", dontAsk.getText().toString());
        dontAsk.performClick();
        assertEquals("true", game.getSharedPreferences(webViewActivity2.RewardAdAlwaysPref, 0).getString("rewardadshowalways", null));
        dialog.findViewById(R.id.btn_yes).performClick();
        assertEquals(View.GONE, game.findViewById(R.id.app_bar).getVisibility());
        assertEquals(View.GONE, game.findViewById(R.id.adView).getVisibility());

        // A fresh activity reads the saved preference, so the click goes fullscreen with no
        // prompt.
        webViewActivity2 next = open(LINK);
        next.findViewById(R.id.gofullscreen).performClick();
        // The latest dialog is still the first activity's, which proves no new prompt was shown.
        assertSame(dialog, latestDialog());
        assertEquals(View.GONE, next.findViewById(R.id.app_bar).getVisibility());
    }

    @Test
    public void backOnlineOffersAnotherGame() {
        webViewActivity2 game = open(LINK);
        game.onBackPressed();
        assertEquals("Have you tried this awesome game?", alertTitle());
        AlertDialog offer = (AlertDialog) latestDialog();
        assertEquals("Do you want to try Word Hunt Game?",
                ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        assertEquals("NEXT GAME!", offer.getButton(BUTTON_NEUTRAL).getText().toString());
        // The positive button finishes this page and starts another for the offered game, checked
        // by its WEB_LINK extra.
        click(offer.getButton(BUTTON_POSITIVE));
        assertTrue(game.isFinishing());
        assertEquals("https://gameapi.example/games/word-hunt", nextStartedActivity().getStringExtra("WEB_LINK"));

        webViewActivity2 other = open(LINK);
        other.onBackPressed();
        // The negative button only finishes the page.
        click(((AlertDialog) latestDialog()).getButton(BUTTON_NEGATIVE));
        assertTrue(other.isFinishing());

        // With no games file there is no game to offer, so back leaves.
        Harness.appFile("4j.json").delete();
        webViewActivity2 alone = open(LINK);
        alone.onBackPressed();
        assertTrue(alone.isFinishing());
        // No activity was started, so nothing leaves this page for another game.
        assertNull(nextStartedActivity());
    }

    @Test
    public void downloadPinsAShortcutThatReopensTheGame() {
        webViewActivity2 game = open(LINK);
        // download is called directly. Robolectric's ShortcutManager records the pinned shortcut,
        // whose intent carries the same link and image extras that open reads, so tapping it
        // reopens this game.
        game.download();
        ShortcutManager shortcuts = game.getSystemService(ShortcutManager.class);
        ShortcutInfo pinned = shortcuts.getPinnedShortcuts().get(0);
        assertEquals("Space Runner", pinned.getShortLabel().toString());
        assertEquals(LINK, pinned.getIntent().getStringExtra("WEB_LINK"));
        assertEquals("https://gameapi.example/img/space-runner.png", pinned.getIntent().getStringExtra("IMAGE_URL"));
    }

    @Test
    public void offlineTheGameIsNotLoadedAndBackLeaves() {
        // Offline, the page shows the internet alert and loads no URL, and back then finishes it.
        Harness.goOffline();
        webViewActivity2 game = open(LINK);
        assertEquals("You need internet to use this app.", alertTitle());
        assertNull(shadowOf((WebView) game.findViewById(R.id.webView1)).getLastLoadedUrl());
        game.onBackPressed();
        assertTrue(game.isFinishing());
    }
}
