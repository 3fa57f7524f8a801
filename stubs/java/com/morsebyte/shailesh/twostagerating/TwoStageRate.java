// Small working replacement for the TwoStageRate library, written from the app's calls: it counts
// launches, and days since the first, in the app's preferences. Once the caller's minimums of
// launches, days and events are met it asks whether the user likes the app, then offers the store
// page. The app records no events, so with an events minimum above 0 the prompt stays away.
package com.morsebyte.shailesh.twostagerating;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

public class TwoStageRate {
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    private final Context context;
    private int installDays;
    private int launchTimes;
    private int eventsTimes;

    private TwoStageRate(Context context) {
        this.context = context;
    }

    public static TwoStageRate with(Context context) {
        return new TwoStageRate(context);
    }

    public TwoStageRate setInstallDays(int days) {
        installDays = days;
        return this;
    }

    public TwoStageRate setLaunchTimes(int times) {
        launchTimes = times;
        return this;
    }

    public TwoStageRate setEventsTimes(int times) {
        eventsTimes = times;
        return this;
    }

    /** Counts this launch, then asks for a rating once when all minimums are met. */
    public void showIfMeetsConditions() {
        final SharedPreferences prefs = context.getSharedPreferences("two_stage_rate", Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        long since = prefs.getLong("since", now);
        int launches = prefs.getInt("launches", 0) + 1;
        prefs.edit().putLong("since", since).putInt("launches", launches).apply();
        if (prefs.getBoolean("asked", false) || launches < launchTimes
                || (now - since) / DAY_MILLIS < installDays || prefs.getInt("events", 0) < eventsTimes) {
            return;
        }
        prefs.edit().putBoolean("asked", true).apply();
        new AlertDialog.Builder(context)
                .setMessage("Do you like this app?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        askForStoreRating();
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    private void askForStoreRating() {
        new AlertDialog.Builder(context)
                .setMessage("Would you rate it on the store?")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
                    }
                })
                .setNegativeButton("Later", null)
                .show();
    }
}
