/*
 * Shows three child fragments in a ViewPager and ties them to a tab strip held by the host
 * activity. Views are bound when the layout is inflated in onCreateView. Tabs are built afterwards
 * in onActivityCreated, once the pager and tab layout exist. onCreate records a screen view with
 * the analytics tracker.
 */
package com.selbera.pakistancurrentaffairs.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.selbera.pakistancurrentaffairs.PakistanCurrentAffairs;
import com.selbera.pakistancurrentaffairs.R;
import com.selbera.pakistancurrentaffairs.adapter.TabsPagerAdapter;
import com.selbera.pakistancurrentaffairs.fragments2.LatestVideoFragment;
import com.selbera.pakistancurrentaffairs.fragments2.TalkshowContainerFragment;
import com.selbera.pakistancurrentaffairs.fragments2.TvChannelFragment;
import com.selbera.pakistancurrentaffairs.ui.MainContainer;

import java.util.ArrayList;

public class DailyTalkshowsFragment extends Fragment {

    private ViewPager viewPager;
    private TabLayout tabLayout;

    private void setupTabs() {
        ArrayList<Fragment> fragments = new ArrayList<>();

        // The pages appear as tabs in the order they are added.
        fragments.add(new LatestVideoFragment());
        fragments.add(new TalkshowContainerFragment());
        fragments.add(new TvChannelFragment());

        // The child fragment manager keeps the pages scoped to this fragment rather than to the
        // activity.
        viewPager.setAdapter(new TabsPagerAdapter(getChildFragmentManager(), fragments, getContext(), 1));
        // The host may provide no tab layout, in which case the pager is swipeable but has no
        // tabs.
        if (tabLayout != null) {
            tabLayout.setupWithViewPager(viewPager);
        }
    }

    private void bindViews(View v) {
        viewPager = (ViewPager) v.findViewById(R.id.viewpager);
        // The host must be a MainContainer, and the tab strip belongs to that activity's layout,
        // not this one.
        tabLayout = ((MainContainer)getActivity()).talkshowsTabLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupTabs();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application must be PakistanCurrentAffairs to supply the tracker.
        Tracker gaTracker =((PakistanCurrentAffairs)getActivity().getApplication()).getTracker();
        gaTracker.setScreenName("FragmentDailyTalkshows");
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_main, container, false);
        bindViews(v);
        return v;
    }
}
