/*
 * Launches whichever activity the manifest marks as the launcher, the way the home screen would,
 * then polls until the shopping list and the second ad card are both visible. It then prints the
 * toolbar title, the top games, the favourites (or the empty hint), the popular shops when shown,
 * and the URL of each visible ad slot.
 */
package com.melvifen.boremenot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the app as a user would, under Robolectric with the game
 * server's stand-in, and prints what the home screen shows. It asserts nothing, and the test run
 * leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Harness.setUp();
        Context app = RuntimeEnvironment.getApplication();
        // The activity class is read from the launch intent rather than named, so the run follows
        // any change to the manifest's launcher entry.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launched = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity home = Robolectric.buildActivity(launched, launcher).setup().get();
        // waitFor's boolean result is ignored here, so printing goes ahead even if the wait gives
        // up.
        Harness.waitFor(() -> home.findViewById(R.id.shopping).getVisibility() == View.VISIBLE
                && home.findViewById(R.id.wvcardad2).getVisibility() == View.VISIBLE);

        System.out.println("== " + ((Toolbar) home.findViewById(R.id.toolbar)).getTitle());
        System.out.println("Top games: " + String.join(", ", Harness.names(home.findViewById(R.id.topgames_rv))));
        TextView hint = home.findViewById(R.id.emptyFavGames);
        // When the empty hint is visible its text is printed in place of the favourites list's
        // names.
        System.out.println("Favourites: " + (hint.getVisibility() == View.VISIBLE
                ? hint.getText() : String.join(", ", Harness.names(home.findViewById(R.id.favgames_rv)))));
        if (home.findViewById(R.id.shopping).getVisibility() == View.VISIBLE) {
            System.out.println("Popular shops: " + String.join(", ", Harness.names(home.findViewById(R.id.shopping_rv))));
        }
        // Pairs of card container then its WebView: i=0 gives slot 1 (wvcardad1, wvad1), i=2 gives
        // slot 2 (wvcardad2, wvad2).
        int[] slots = {R.id.wvcardad1, R.id.wvad1, R.id.wvcardad2, R.id.wvad2};
        for (int i = 0; i < slots.length; i += 2) {
            if (home.findViewById(slots[i]).getVisibility() == View.VISIBLE) {
                // Robolectric's WebView shadow records the last URL passed to loadUrl, so this
                // prints what the slot asked to show.
                System.out.println("Ad slot " + (i / 2 + 1) + ": " + shadowOf((WebView) home.findViewById(slots[i + 1])).getLastLoadedUrl());
            }
        }
    }
}
