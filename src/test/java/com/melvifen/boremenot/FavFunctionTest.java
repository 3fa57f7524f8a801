/*
 * Tests of FavFunction's favourites list, checked by reading racingfavourites.json in the app's
 * external files directory. Most calls use a fresh FavFunction, so each later call must find what
 * earlier ones wrote in the file rather than in memory. The second half of the first test reuses
 * one instance, the way a screen holds one. Entries are matched by link.
 */
package com.melvifen.boremenot;

import static com.melvifen.boremenot.Harness.readAppFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FavFunctionTest {

    /**
     * A new instance on each call, with the Robolectric application as its context.
     */
    private static FavFunction favourites() {
        return new FavFunction(RuntimeEnvironment.getApplication());
    }

    @Test
    public void favouritesAreKeptOncePerLink() throws Exception {
        assertTrue(favourites().addToFavorite("a.png", "https://gameapi.example/games/a", "A", "game", ""));
        // The same link a second time still returns true, but the file ends with only two entries,
        // A and B.
        assertTrue(favourites().addToFavorite("a2.png", "https://gameapi.example/games/a", "A again", "game", ""));
        assertTrue(favourites().addToFavorite("b.png", "https://gameapi.example/games/b", "B", "app", "com.example.b"));
        JSONObject saved = new JSONObject(readAppFile("racingfavourites.json"));
        assertEquals(2, saved.getJSONArray("favourites").length());
        // Index 1 is B because entries keep the order they were added; packagename is stored
        // alongside the other fields.
        assertEquals("com.example.b", saved.getJSONArray("favourites").getJSONObject(1).getString("packagename"));

        // One instance, as a screen keeps: a duplicate doesn't stop the next new link.
        FavFunction same = favourites();
        assertTrue(same.addToFavorite("a.png", "https://gameapi.example/games/a", "A", "game", ""));
        // On the reused instance, the rejected duplicate of A doesn't block C, so the file holds
        // A, B and C: three entries.
        assertTrue(same.addToFavorite("c.png", "https://gameapi.example/games/c", "C", "game", ""));
        assertEquals(3, new JSONObject(readAppFile("racingfavourites.json")).getJSONArray("favourites").length());
    }

    @Test
    public void removingAFavouriteGivesItsIndexAndKeepsTheOthers() throws Exception {
        // -1 for a link that is not in the list, here before any favourite was saved.
        assertEquals(-1, favourites().removeFromFavorite("https://gameapi.example/games/a"));
        favourites().addToFavorite("a.png", "https://gameapi.example/games/a", "A", "game", "");
        favourites().addToFavorite("b.png", "https://gameapi.example/games/b", "B", "game", "");
        favourites().addToFavorite("c.png", "https://gameapi.example/games/c", "C", "game", "");
        // 1 is B's index in [A, B, C] before the removal.
        assertEquals(1, favourites().removeFromFavorite("https://gameapi.example/games/b"));
        assertEquals(-1, favourites().removeFromFavorite("https://gameapi.example/games/x"));
        String saved = readAppFile("racingfavourites.json");
        // Android's org.json writes '/' as '\/', so the removed link is looked for in that escaped
        // form.
        assertFalse(saved.contains("games\\/b"));
        assertEquals(2, new JSONObject(saved).getJSONArray("favourites").length());
    }
}
