/*
 * getItem creates a new fragment each time the pager asks for a page. Positions 0 and 1 are fixed,
 * and every position from 2 up yields a ShopsTab. Titles are looked up by position, so titles
 * needs at least numTabs entries.
 */
package com.melvifen.boremenot;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.melvifen.boremenot.Tabs.FavouriteTab;
import com.melvifen.boremenot.Tabs.ImageTab;
import com.melvifen.boremenot.Tabs.ShopsTab;

/**
 * MainTabActivity's pages: all games, favourites and, when numTabs is 3, shops; each titled from
 * titles.
 */
public class ViewPagerAdapter extends FragmentStatePagerAdapter {
    private final String[] titles;
    private final int numTabs;

    public ViewPagerAdapter(FragmentManager fm, String[] titles, int numTabs) {
        // With this behaviour only the fragment of the current page is resumed; the pages next to
        // it stay started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.titles = titles;
        this.numTabs = numTabs;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new ImageTab();
            case 1:
                return new FavouriteTab();
            default:
                return new ShopsTab();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position at or past titles.length throws ArrayIndexOutOfBoundsException.
        return titles[position];
    }

    @Override
    public int getCount() {
        return numTabs;
    }
}
