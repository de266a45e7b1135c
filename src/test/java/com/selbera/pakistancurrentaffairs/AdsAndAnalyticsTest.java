/*
 * Robolectric tests against the local web API that check ads and screen tracking. Each detail
 * screen shows a banner on every visit, and one "Ads" log line, the interstitial, appears only on
 * a given visit count. The latest-videos list puts an ad row at positions 6, 12, 18 and so on
 * without dropping any video. Every screen and section fragment reports its name to the
 * application's tracker.
 */
package com.selbera.pakistancurrentaffairs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;

import com.selbera.pakistancurrentaffairs.model.Channel;
import com.selbera.pakistancurrentaffairs.model.Column;
import com.selbera.pakistancurrentaffairs.model.Columnist;
import com.selbera.pakistancurrentaffairs.model.Columnist2;
import com.selbera.pakistancurrentaffairs.model.TalkShow;
import com.selbera.pakistancurrentaffairs.ui.ColumnByColumnistIDActivity;
import com.selbera.pakistancurrentaffairs.ui.ColumnViewActivity;
import com.selbera.pakistancurrentaffairs.ui.ColumnistByPaperActivity;
import com.selbera.pakistancurrentaffairs.ui.FavTalkshowsListActivity;
import com.selbera.pakistancurrentaffairs.ui.MainContainer;
import com.selbera.pakistancurrentaffairs.ui.TalkShowListByChannelIDActivity;
import com.selbera.pakistancurrentaffairs.ui.VideosByTalkshowIDActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** List ad rows, banners, counted interstitials and screen views, through the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AdsAndAnalyticsTest {

    @BeforeClass
    public static void api() {
        // The web API the app calls must be running before any activity is built.
        TestApi.start();
    }

    private static void idle() {
        // Runs every task posted to the main looper, so asynchronous UI work finishes before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> screenViews() {
        // Names recorded so far by the application's tracker; the tests check that these contain
        // the expected names, not that they match exactly.
        return ((PakistanCurrentAffairs) RuntimeEnvironment.getApplication()).getTracker().getScreenViews();
    }

    @Test
    public void bannersAndInterstitialsOnTheCountedVisitsAndScreenViews() {
        // from a fresh install: no ad unit id is stored, the app's own are used
        Object[][] screens = { // screen, its intent, the visit that shows an interstitial
                {ColumnistByPaperActivity.class, new Intent().putExtra("paper", new Columnist2("1", "Daily Dawn", "p.png")), 4},
                {ColumnViewActivity.class, new Intent().putExtra("column", new Column("1", "Col", "l", "1", "A", "c.png", "1", "P", "2024-05-01", "3")), 3},
                {ColumnByColumnistIDActivity.class, new Intent().putExtra("columnist", new Columnist("1", "A", "A", 0xFF000000)), 4},
                {TalkShowListByChannelIDActivity.class, new Intent().putExtra("channel", new Channel("1", "PTV", "c.png", "#FF0000")), 5},
                {VideosByTalkshowIDActivity.class, new Intent().putExtra("talkshow", new TalkShow("1", "Capital Review", "t.png")), 4},
                {FavTalkshowsListActivity.class, new Intent(), 5}};
        for (Object[] screen : screens) {
            @SuppressWarnings("unchecked") Class<Activity> type = (Class<Activity>) screen[0];
            int every = (Integer) screen[2];
            // Visits run from 1 to every+1. For ColumnViewActivity (every = 3), visits 1 and 2 log
            // nothing, visit 3 logs once and visit 4 nothing again. Each visit builds a new
            // activity, so the visit count must outlive the activity.
            for (int visit = 1; visit <= every + 1; visit++) {
                // Cleared so the count below sees only this visit's log lines.
                ShadowLog.clear();
                Activity activity = Robolectric.buildActivity(type, (Intent) screen[1]).setup().get();
                idle();
                // Every visit, the banner container's only visible text is "Ad".
                assertEquals(Arrays.asList("Ad"), Screens.visibleTexts(activity.findViewById(R.id.ad_container)));
                // The message names the class and visit, so a failure shows which screen and which
                // visit broke.
                assertEquals(type + " " + visit, visit == every ? 1 : 0, ShadowLog.getLogsForTag("Ads").size());
            }
        }
        assertTrue(screenViews().containsAll(Arrays.asList("ColumnistByPaperActivity", "ColumnViewActivity",
                "ColumnByColumnistIDActivity", "TalkShowListByChannelIDActivity", "VideosByTalkshowIDActivity")));
    }

    @Test
    public void listAdRowsTakeEverySixthPositionAndHideNoVideo() throws Exception {
        MainContainer main = Robolectric.buildActivity(MainContainer.class).setup().get();
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.latest_video_list);
        // The first page arrives asynchronously, so the loop cannot start until the adapter is
        // set.
        Loopers.idleMainUntil(() -> list.getAdapter() != null, 10000);
        Set<String> shown = new HashSet<>();
        // No fixed end: the item count grows as pages load, and the loop stops only once p passes
        // the final count.
        for (int p = 0; ; p++) {
            final int position = p;
            list.scrollToPosition(p);
            // View type 0 is the loading row; the wait ends when the real row at p is bound, or
            // when p is past the end.
            Loopers.idleMainUntil(() -> position >= list.getAdapter().getItemCount() || (list.findViewHolderForAdapterPosition(position) != null
                    && list.getAdapter().getItemViewType(position) != 0), 10000);
            if (p >= list.getAdapter().getItemCount()) break;
            list.scrollToPosition(p); // a row that came with its page, in the loading row's place, may reach below the screen
            idle();
            List<String> texts = Screens.visibleTexts(list.findViewHolderForAdapterPosition(p).itemView);
            // Rows 6, 12, 18 and so on must show only "Ad", and no other row may; p > 1 excludes
            // row 0, even though 0 % 6 == 0.
            assertEquals("row " + p, p > 1 && p % 6 == 0, new HashSet<>(texts).equals(Collections.singleton("Ad")));
            // The first text of a content row is its video name; it is collected for the check
            // below.
            if (!texts.isEmpty()) shown.add(texts.get(0));
        }
        // Every video in the served data.json must appear in some row, so none is lost between
        // pages or hidden behind an ad row.
        JSONArray videos = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/webapi/data.json")), "UTF-8")).getJSONArray("videos");
        for (int i = 0; i < videos.length(); i++) {
            String name = videos.getJSONObject(i).getString("name");
            assertTrue(name, shown.contains(name));
        }

        TabLayout sections = (TabLayout) main.findViewById(R.id.sections);
        // Tab 0 is already shown, so tabs 1 to 3 are selected in turn. executePendingTransactions
        // commits each fragment swap at once, so every section's fragments are created and report
        // their screen views.
        for (int i = 1; i < 4; i++) {
            sections.getTabAt(i).select();
            main.getSupportFragmentManager().executePendingTransactions();
            idle();
        }
        assertTrue(screenViews().containsAll(Arrays.asList("MainContainer", "FragmentDailyTalkshows", "LatestVideoFragment",
                "TalkshowContainer", "FragmentDailyColumns", "LatestColumnsFragment", "FragmentLiveChannel", "FavTalkshowsFragment")));
    }
}
