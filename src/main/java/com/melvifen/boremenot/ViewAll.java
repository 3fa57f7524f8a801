package com.melvifen.boremenot;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.melvifen.boremenot.Config.Config;
import com.melvifen.boremenot.Tabs.ImageTab;
import com.melvifen.boremenot.Tabs.ShopsTab;

/**
 * Opened from the home screen: VIEW_WHAT "shops" shows the shops of COUNTRY (ShopsTab), anything
 * else the games grid (ImageTab).
 */
public class ViewAll extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation; after recreation the fragment manager restores the fragment
        // already added.
        if (savedInstanceState == null) {
            Fragment fragment;
            // The constant comes first so a missing VIEW_WHAT, which is null, falls through to the
            // games grid.
            if ("shops".equals(getIntent().getStringExtra("VIEW_WHAT"))) {
                // ShopsTab takes its country from Config.country when it is made.
                Config.country = getIntent().getStringExtra("COUNTRY");
                fragment = new ShopsTab();
            } else {
                fragment = new ImageTab();
            }
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }
}
