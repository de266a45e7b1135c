/*
 * Checks that MainContainer starts with four sections, each backed by the expected fragment in
 * R.id.container, with three tabs each for talk shows and columns. It also checks that an
 * announcement stored in AppPreferences is shown in a dialog on the first launch and not on the
 * next. Each launch builds a fresh activity over the same preferences.
 */
package com.selbera.pakistancurrentaffairs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;

import com.selbera.pakistancurrentaffairs.fragment.DailyColumnsFragment;
import com.selbera.pakistancurrentaffairs.fragment.DailyTalkshowsFragment;
import com.selbera.pakistancurrentaffairs.fragment.FavoriteTalkshowsFragment;
import com.selbera.pakistancurrentaffairs.fragment.LiveChannelsFragment;
import com.selbera.pakistancurrentaffairs.model.Announcement;
import com.selbera.pakistancurrentaffairs.ui.MainContainer;
import com.selbera.pakistancurrentaffairs.utils.AppPreferences;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The launcher opens with its four sections and shows a stored announcement once. */
@RunWith(RobolectricTestRunner.class)
public class MainContainerTest {

    @BeforeClass
    public static void api() {
        // Runs once, before any test in the class builds an activity.
        TestApi.start();
    }

    @Test
    public void opensWithFourSectionsAndTheLatestVideos() throws Exception {
        MainContainer main = Robolectric.buildActivity(MainContainer.class).setup().get();
        TabLayout sections = (TabLayout) main.findViewById(R.id.sections);
        assertEquals(4, sections.getTabCount());
        assertEquals(3, main.talkshowsTabLayout.getTabCount());
        final RecyclerView videos = (RecyclerView) main.findViewById(R.id.latest_video_list);
        // Waits until the first page of latest videos has reached the adapter.
        Loopers.idleMainUntil(() -> videos.getAdapter() != null && videos.getAdapter().getItemCount() > 0, 10000);

        Class<?>[] expected = {DailyTalkshowsFragment.class, DailyColumnsFragment.class, LiveChannelsFragment.class, FavoriteTalkshowsFragment.class};
        // Goes from tab 3 down to 0 so that every select changes the tab: tab 0 starts selected,
        // and selecting a tab that is already selected counts as a reselection, not a selection.
        for (int i = expected.length - 1; i >= 0; i--) {
            sections.getTabAt(i).select();
            // Commits the fragment swap now, so findFragmentById sees the new fragment.
            main.getSupportFragmentManager().executePendingTransactions();
            assertTrue(expected[i].isInstance(main.getSupportFragmentManager().findFragmentById(R.id.container)));
        }
        // The columns tabs are counted only after the columns section has been shown.
        assertEquals(3, main.columnsTabLayout.getTabCount());
    }

    @Test
    public void showsAStoredAnnouncementOnce() {
        AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());
        prefs.setNotification(new Announcement(2, "Budget", "Budget debate tonight"));
        // The stored announcement is marked as showable, which lets the next launch show it.
        prefs.setNotifShowable(true);

        Robolectric.buildActivity(MainContainer.class).setup();
        // The message is the second text shown in the dialog.
        assertEquals("Budget debate tonight", Screens.visibleTexts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).get(1));

        // Clears the recorded dialog, so a null result below means the second launch showed none.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(MainContainer.class).setup();
        // The first showing used up the showable flag, so the same stored announcement does not
        // appear again.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
