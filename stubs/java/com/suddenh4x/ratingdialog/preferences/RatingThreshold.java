// Part of the small working replacement for the AppRating library (see AppRating.java).
package com.suddenh4x.ratingdialog.preferences;

/** The lowest number of stars that counts as a good rating. */
public enum RatingThreshold {
    ONE, TWO, THREE, FOUR, FIVE;

    public int getStars() {
        return ordinal() + 1;
    }
}
