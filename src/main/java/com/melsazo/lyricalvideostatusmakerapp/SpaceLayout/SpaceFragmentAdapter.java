/*
 * Pages come from a fixed fragment list: position n shows the nth fragment, and the page count is
 * the list size.
 */
package com.melsazo.lyricalvideostatusmakerapp.SpaceLayout;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

class SpaceFragmentAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    SpaceFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        // The caller's list is held by reference, so later changes to it are visible to the pager.
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
