/*
 * Hosts two tabs in a ViewPager, each a TalkShowFragment that differs only by its talkshow_type
 * argument, 1 for the first tab and 2 for the second. The pager, its pages and the tab icons are
 * all built in initViews when the view is inflated, and one screen-view hit is sent when the
 * fragment is created.
 */
package com.selbera.pakistancurrentaffairs.fragments2;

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
import com.selbera.pakistancurrentaffairs.adapter.SimpleFragmentPagerAdapter;
import com.selbera.pakistancurrentaffairs.talkshow.TalkShowFragment;

import java.util.ArrayList;

public class TalkshowContainerFragment extends Fragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Indexed by tab position: entry 0 goes on the first tab, entry 1 on the second, matching the
     * order the fragments are added in initViews.
     */
    Integer[] tabIcons = {
            R.drawable.tab_latest_bg,
            R.drawable.tab_trending_bg,

    };

    public TalkshowContainerFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtain the tracker from the application.
        PakistanCurrentAffairs application = (PakistanCurrentAffairs) getActivity().getApplication();
        Tracker mTracker = application.getTracker();
        mTracker.setScreenName("TalkshowContainer");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_talkshow_contianer, container, false);

        initViews(v);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initViews(View v) {
        tabLayout = (TabLayout) v.findViewById(R.id.tabs);
        viewPager = (ViewPager) v.findViewById(R.id.viewpager);

        //Add fragments to pager view
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(createLatestTab());
        fragments.add(createTrendingTab());

        // The child fragment manager ties the two pages to this fragment's lifecycle rather than
        // the activity's.
        viewPager.setAdapter(new SimpleFragmentPagerAdapter(getChildFragmentManager(), fragments));

        //Setup the pager view to listen tabChanges
        tabLayout.setupWithViewPager(viewPager);
        // setupWithViewPager creates one tab per page, so tabs 0 and 1 exist only after that call,
        // and the icons can only be set after it.
        tabLayout.getTabAt(0).setIcon(tabIcons[0]);
        tabLayout.getTabAt(1).setIcon(tabIcons[1]);

    }

    /**
     * Same as createLatestTab except for the talkshow_type value.
     */
    private Fragment createTrendingTab() {
        Bundle args = new Bundle();
        args.putInt("talkshow_type", 2);
        TalkShowFragment talkShowFragment = new TalkShowFragment();
        talkShowFragment.setArguments(args);
        return talkShowFragment;
    }

    private Fragment createLatestTab() {
        Bundle args = new Bundle();
        args.putInt("talkshow_type", 1);
        TalkShowFragment talkShowFragment = new TalkShowFragment();
        talkShowFragment.setArguments(args);
        return talkShowFragment;
    }
}
