/*
 * Hosts three child fragments in a ViewPager and links them to a tab strip owned by the host
 * activity. onCreateView inflates the layout and binds the pager and the tab layout. setupTabs
 * runs later, in onActivityCreated, so both are already set. onCreate sends a screen view to the
 * analytics tracker.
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
import com.selbera.pakistancurrentaffairs.fragments.ColumnistFragment;
import com.selbera.pakistancurrentaffairs.fragments.LatestColumnsFragment;
import com.selbera.pakistancurrentaffairs.fragments.NewspapersFragment;
import com.selbera.pakistancurrentaffairs.ui.MainContainer;

import java.util.ArrayList;

public class DailyColumnsFragment extends Fragment {

    private ViewPager viewPager;
    private TabLayout tabLayout;

    private void setupTabs() {
        // The order pages are added here is the order of the tabs.
        ArrayList<Fragment> fragments = new ArrayList<>();

        fragments.add(new LatestColumnsFragment());
        fragments.add(new ColumnistFragment());
        fragments.add(new NewspapersFragment());

        // The child fragment manager ties the pages to this fragment's lifecycle rather than the
        // activity's.
        viewPager.setAdapter(new TabsPagerAdapter(getChildFragmentManager(), fragments, getContext(), 3));
        // The host's tab layout may be null, in which case the pager works without tabs.
        if (tabLayout != null) {
            tabLayout.setupWithViewPager(viewPager);
        }
    }

    private void bindViews(View v) {
        viewPager = (ViewPager) v.findViewById(R.id.viewpager);
        // The host must be a MainContainer, because the tab strip lives in that activity's layout
        // rather than this fragment's.
        tabLayout = ((MainContainer)getActivity()).columnsTabLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupTabs();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application object must be PakistanCurrentAffairs, which supplies the shared
        // tracker.
        Tracker gaTracker =((PakistanCurrentAffairs)getActivity().getApplication()).getTracker();
        gaTracker.setScreenName("FragmentDailyColumns");
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_main, container, false);
        bindViews(v);
        return v;
    }
}
