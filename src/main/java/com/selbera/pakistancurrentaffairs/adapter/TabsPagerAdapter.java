/*
 * Feeds a ViewPager from a list of fragments and labels each page from one of three string-array
 * resources, chosen by the type argument.
 */
package com.selbera.pakistancurrentaffairs.adapter;

import android.content.Context;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.selbera.pakistancurrentaffairs.R;

import java.util.ArrayList;

public class TabsPagerAdapter extends FragmentPagerAdapter {

    String[] titles;

    ArrayList<Fragment> fragments;

    public TabsPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, Context context, int type) {
        super(fm);
        this.fragments = fragments;
        // Types 1, 2 and 3 pick tabs_title, player_tabs_title and columns_tab_title; any other
        // value leaves titles null, and getPageTitle then throws NullPointerException.
        switch (type) {
            case 1:
                titles = context.getResources().getStringArray(R.array.tabs_title);
                break;
            case 2:
                titles = context.getResources().getStringArray(R.array.player_tabs_title);
                break;
            case 3:
                titles = context.getResources().getStringArray(R.array.columns_tab_title);
                break;
        }

    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles match fragments by index, so the chosen array needs at least as many entries as
        // the fragment list.
        return titles[position];
    }


}
