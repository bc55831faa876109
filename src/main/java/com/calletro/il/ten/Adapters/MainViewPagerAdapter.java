/*
 * Serves the pages of a fragment pager straight from a caller's list: the page count is the list
 * size and each position returns the fragment at that index.
 */
package com.calletro.il.ten.Adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of MainActivity's view pager, in list order (0 ArticleTab, 1 VodTab).
 */
public class MainViewPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragments;

    public MainViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // The position is the list index, and a position outside the list throws.
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
