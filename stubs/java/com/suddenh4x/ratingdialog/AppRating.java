// Small working replacement for the AppRating rating-dialog library, written from the app's calls:
// it counts launches, and days since the first, in the app's preferences; once the set minimums are
// met it asks for a star rating, and a rating at or above the threshold goes to Play's in-app review.
package com.suddenh4x.ratingdialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.FrameLayout;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.suddenh4x.ratingdialog.preferences.RatingThreshold;

public class AppRating {
    static final String PREFS = "app_rating";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    public static class Builder {
        private final Activity activity;
        private int minimumLaunchTimes;
        private int minimumDays;
        private int minimumLaunchTimesToShowAgain;
        private int minimumDaysToShowAgain;
        private RatingThreshold ratingThreshold = RatingThreshold.THREE;
        private boolean googleInAppReview;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setMinimumLaunchTimes(int launchTimes) {
            minimumLaunchTimes = launchTimes;
            return this;
        }

        public Builder setMinimumDays(int days) {
            minimumDays = days;
            return this;
        }

        public Builder setMinimumLaunchTimesToShowAgain(int launchTimes) {
            minimumLaunchTimesToShowAgain = launchTimes;
            return this;
        }

        public Builder setMinimumDaysToShowAgain(int days) {
            minimumDaysToShowAgain = days;
            return this;
        }

        public Builder setRatingThreshold(RatingThreshold threshold) {
            ratingThreshold = threshold;
            return this;
        }

        public Builder useGoogleInAppReview() {
            googleInAppReview = true;
            return this;
        }

        /** Counts this launch; shows the rating dialog and returns true when the minimums are met. */
        public boolean showIfMeetsConditions() {
            SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            long now = System.currentTimeMillis();
            long since = prefs.getLong("since", now);
            int launches = prefs.getInt("launches", 0) + 1;
            boolean shownBefore = prefs.getBoolean("shown", false);
            int launchesNeeded = shownBefore ? minimumLaunchTimesToShowAgain : minimumLaunchTimes;
            int daysNeeded = shownBefore ? minimumDaysToShowAgain : minimumDays;
            boolean show = launches >= launchesNeeded && (now - since) / DAY_MILLIS >= daysNeeded;
            if (show) {
                // Counting starts again for the next showing.
                prefs.edit().putBoolean("shown", true).putInt("launches", 0).putLong("since", now).apply();
                showDialog();
            } else {
                prefs.edit().putInt("launches", launches).putLong("since", since).apply();
            }
            return show;
        }

        private void showDialog() {
            final RatingBar ratingBar = new RatingBar(activity);
            ratingBar.setNumStars(5);
            ratingBar.setStepSize(1);
            FrameLayout frame = new FrameLayout(activity);
            frame.addView(ratingBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
            new AlertDialog.Builder(activity)
                    .setTitle("How do you like this app?")
                    .setView(frame)
                    .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (googleInAppReview && ratingBar.getRating() >= ratingThreshold.getStars()) {
                                startInAppReview();
                            }
                        }
                    })
                    .setNegativeButton("Later", null)
                    .show();
        }

        private void startInAppReview() {
            final ReviewManager manager = ReviewManagerFactory.create(activity);
            manager.requestReviewFlow().addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                @Override
                public void onComplete(Task<ReviewInfo> task) {
                    if (task.isSuccessful()) {
                        manager.launchReviewFlow(activity, task.getResult());
                    }
                }
            });
        }
    }
}
