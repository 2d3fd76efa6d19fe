/*
 * Supplies the main tabs of a ViewPager, creating a new fragment and a fixed title for each
 * position.
 */
package com.dorvilix.binhtd.musicplayer.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dorvilix.binhtd.musicplayer.fragment.BestFragment;
import com.dorvilix.binhtd.musicplayer.fragment.FavoriteFragment;
import com.dorvilix.binhtd.musicplayer.fragment.GenresFragment;

public class ViewPagerAdapter extends FragmentPagerAdapter {
    private int numberOfTabs;
    /**
     * Titles are indexed by the same positions as getItem, so the two must stay in the same order.
     */
    private String[] tabTitles = {"Top", "Genres", "Favorite"};

    /**
     * numberOfTabs sets how many pages the pager shows and must not exceed 3, since only positions
     * 0 to 2 have a title and a fragment.
     */
    public ViewPagerAdapter(FragmentManager fm, int numberOfTabs) {
        super(fm);
        this.numberOfTabs = numberOfTabs;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Any position past 2 falls through and returns null.
        switch (position) {
            case 0:
                fragment = new BestFragment();
                break;
            case 1:
                fragment = new GenresFragment();
                break;
            case 2:
                fragment = new FavoriteFragment();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return numberOfTabs;
    }
}
