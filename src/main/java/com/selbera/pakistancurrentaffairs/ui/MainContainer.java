/*
 * Start screen that swaps one of four section fragments into R.id.container as the bottom tab
 * changes. showSection maps a tab position to a fresh fragment and shows only the sub-tab strip
 * for that section. onCreate finds the strips, adds the four tabs, attaches the listener, shows
 * the first section and then any stored announcement. The menu opens settings, the about dialog or
 * the favourites list.
 */
package com.selbera.pakistancurrentaffairs.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.selbera.pakistancurrentaffairs.PakistanCurrentAffairs;
import com.selbera.pakistancurrentaffairs.R;
import com.selbera.pakistancurrentaffairs.fragment.DailyColumnsFragment;
import com.selbera.pakistancurrentaffairs.fragment.DailyTalkshowsFragment;
import com.selbera.pakistancurrentaffairs.fragment.FavoriteTalkshowsFragment;
import com.selbera.pakistancurrentaffairs.fragment.LiveChannelsFragment;
import com.selbera.pakistancurrentaffairs.model.Announcement;
import com.selbera.pakistancurrentaffairs.utils.AppPreferences;
import com.selbera.pakistancurrentaffairs.utils.AppUtils;

/**
 * The start screen: four sections (daily talk shows, daily columns, live channels, favourites)
 * chosen from the bottom tabs. The talk show and column sections put their tabs in this
 * activity's tab strips.
 */
public class MainContainer extends AppCompatActivity {

    /**
     * Both strips must be found before showSection first runs, because it sets their visibility.
     */
    public TabLayout talkshowsTabLayout;
    public TabLayout columnsTabLayout;

    /**
     * Positions follow the tab order set in onCreate: 0 talk shows, 1 columns, 2 live, 3
     * favourites. Any other value falls to the default and shows talk shows.
     */
    private void showSection(int position) {
        Fragment section;
        switch (position) {
            case 1:
                section = new DailyColumnsFragment();
                break;
            case 2:
                section = new LiveChannelsFragment();
                break;
            case 3:
                section = new FavoriteTalkshowsFragment();
                break;
            default:
                section = new DailyTalkshowsFragment();
                break;
        }
        // Only position 0 shows the talk-show strip and only position 1 shows the column strip;
        // for 2 or 3 both strips are gone.
        talkshowsTabLayout.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        columnsTabLayout.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
        // replace removes whatever section is in the container, so each tab change builds a new
        // fragment instead of reusing the earlier one.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, section).commit();
    }

    /**
     * Shows the announcement that GcmIntentService stored, once.
     */
    private void showAnnouncement() {
        AppPreferences prefs = new AppPreferences(this);
        if (prefs.isNotifShowable()) {
            Announcement announcement = prefs.getNotification();
            new AlertDialog.Builder(this).setTitle(announcement.getTitle()).setMessage(announcement.getText())
                    .setPositiveButton("OK", null).show();
            // Cleared right after showing, so the same stored announcement does not reappear on
            // the next launch until the flag is set again.
            prefs.setNotifShowable(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tracker tracker = ((PakistanCurrentAffairs) getApplication()).getTracker();
        tracker.setScreenName("MainContainer");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        talkshowsTabLayout = (TabLayout) findViewById(R.id.talkshows_tabs);
        columnsTabLayout = (TabLayout) findViewById(R.id.columns_tabs);

        TabLayout sections = (TabLayout) findViewById(R.id.sections);
        // This tab order fixes the positions that showSection switches on. Reordering the titles
        // without changing the switch would mismatch each label and its content.
        for (String title : new String[]{"Talk Shows", "Columns", "Live", "Favorites"}) {
            sections.addTab(sections.newTab().setText(title));
        }
        // The listener is attached after the tabs exist, so the first tab's selection during
        // adding does not trigger it; the showSection(0) call below covers the start.
        sections.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showSection(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            // Reselecting the current tab does nothing, so the section is not rebuilt.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        showSection(0);
        showAnnouncement();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sub, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.action_about:
                AppUtils.showAboutDialog(this);
                break;
            case R.id.action_fav:
                startActivity(new Intent(this, FavTalkshowsListActivity.class));
                break;
        }
        // Every item still falls through to super, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
