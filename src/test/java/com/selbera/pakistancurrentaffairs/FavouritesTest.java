/*
 * Drives the favourites screens under Robolectric: the favourites section of MainContainer and
 * FavTalkshowsListActivity, which is opened from the menu. Favourites are seeded straight into
 * LocalDatabaseHelper. The tests then tap close buttons, swipe rows and press the snackbar action,
 * advancing the paused main looper's clock with idle so that timed animations and callbacks run.
 * The first test checks that a removal reaches the database only once the section is left, and
 * that an undone removal never does. The second checks that removing a show in the list activity
 * clears its heart on the talk show tab and on the show's own screen once the list pauses.
 */
package com.selbera.pakistancurrentaffairs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ToggleButton;

import com.selbera.pakistancurrentaffairs.model.Talkshow;
import com.selbera.pakistancurrentaffairs.ui.FavTalkshowsListActivity;
import com.selbera.pakistancurrentaffairs.ui.MainContainer;
import com.selbera.pakistancurrentaffairs.ui.VideosByTalkshowIDActivity;
import com.selbera.pakistancurrentaffairs.utils.LocalDatabaseHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** The saved talk shows, removed by close button or swipe with UNDO, written on pause. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    @BeforeClass
    public static void api() {
        // Runs once, before any test in the class builds an activity.
        TestApi.start();
    }

    private static void idle(long ms) {
        // Moves the main looper's clock forward by ms and runs every task that falls due by then,
        // so delayed removals and snackbar timers can fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Fakes a rightward drag across the row's vertical centre. It goes down at x=50, makes ten
     * moves each 25 px further and 10 ms later, ending at x=300, and lifts at 120 ms. The final
     * second of idling lets the swipe-out animation and the removal it triggers finish.
     */
    private static void swipe(RecyclerView list, View row) {
        // getTop is relative to the list, so y is the row's centre in the list's own coordinates,
        // which is where dispatchTouchEvent expects it.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50 + i * 25, y, 0));
            // Idling between moves advances the clock along with the event times, so the drag is
            // seen as moving at a real speed.
            idle(10);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 300, y, 0));
        idle(1000);
    }

    @Test
    public void favouritesSectionRemovesWithUndoAndWritesOnLeaving() {
        // Used both to seed favourites before the screen reads them and to check what the screen
        // has written.
        LocalDatabaseHelper db = new LocalDatabaseHelper(RuntimeEnvironment.getApplication());
        MainContainer main = Robolectric.buildActivity(MainContainer.class).setup().get();
        TabLayout sections = (TabLayout) main.findViewById(R.id.sections);
        // Tab 3 is the favourites section; with an empty database it shows a toast instead of
        // rows.
        sections.getTabAt(3).select();
        idle(100);
        assertEquals("You haven't favorited any talkshow.", ShadowToast.getTextOfLatestToast());

        db.addFavorite(new Talkshow("", "1", "Capital Review", "http://127.0.0.1/img/talkshow-1.png"));
        db.addFavorite(new Talkshow("", "2", "Night Report", "http://127.0.0.1/img/talkshow-2.png"));
        // Favourites added after the section was built only appear once it is rebuilt, so the test
        // leaves the section and comes back.
        sections.getTabAt(0).select();
        sections.getTabAt(3).select();
        idle(100);
        View decor = main.getWindow().getDecorView();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.fav_talkshows_list);
        assertTrue(Screens.visibleTexts(list).containsAll(Arrays.asList("Capital Review", "Night Report")));

        // Row 0 is Capital Review, the first one added.
        View close = list.getChildAt(0).findViewById(R.id.btn_close);
        close.performClick();
        close.performClick(); // a second tap on the row on its way out does nothing
        idle(100);
        assertFalse(Screens.visibleTexts(list).contains("Capital Review"));
        assertTrue(Screens.visibleTexts(decor).contains("Favorite removed."));
        // Undo puts the show back at its old place, row 0.
        decor.findViewById(R.id.snackbar_action).performClick();
        idle(500);
        assertEquals("Capital Review", Screens.visibleTexts(list.getChildAt(0)).get(0));

        // After the undo, row 1 is Night Report.
        swipe(list, list.getChildAt(1));
        assertFalse(Screens.visibleTexts(list).contains("Night Report"));
        // Both rows are still in the database: nothing removed on screen is written while the
        // section stays open.
        assertEquals(2, db.getFavoriteTalkshows().size());
        sections.getTabAt(0).select(); // the favourites section pauses
        // Runs the tab switch's fragment transaction now, so the favourites fragment pauses before
        // the next assertion.
        main.getSupportFragmentManager().executePendingTransactions();
        // Only Night Report is gone from the database, because Capital Review's removal was
        // undone.
        assertEquals(1, db.getFavoriteTalkshows().size());
        assertEquals("Capital Review", db.getFavoriteTalkshows().get(0).getName());
    }

    @Test
    public void menuFavouritesTellsTheOpenListsAndOpensTheVideos() throws Exception {
        MainContainer main = Robolectric.buildActivity(MainContainer.class).setup().get();
        main.talkshowsTabLayout.getTabAt(1).select();
        // A one-slot array lets the lambda store the list it finds, since captured locals must be
        // effectively final.
        final RecyclerView[] shows = new RecyclerView[1];
        Loopers.idleMainUntil(() -> (shows[0] = (RecyclerView) main.findViewById(R.id.talkshow_list)) != null && shows[0].getChildCount() > 0, 10000);
        shows[0].getChildAt(0).findViewById(R.id.btn_fav).performClick();
        // The show's name is read from the row, so the later checks do not depend on which show
        // the API lists first.
        String name = ((android.widget.TextView) shows[0].getChildAt(0).findViewById(R.id.talkshow_name)).getText().toString();

        shadowOf(main).clickMenuItem(R.id.action_fav);
        // Robolectric records started activities instead of launching them, so the favourites list
        // is built from the intent the menu tap recorded.
        ActivityController<FavTalkshowsListActivity> favourites = Robolectric.buildActivity(FavTalkshowsListActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        idle(100);
        RecyclerView list = favourites.get().talkshowList;
        assertEquals(name, Screens.visibleTexts(list.getChildAt(0)).get(0));
        list.getChildAt(0).findViewById(R.id.card_view).performClick();
        Intent videos = shadowOf(favourites.get()).getNextStartedActivity();
        VideosByTalkshowIDActivity show = Robolectric.buildActivity(VideosByTalkshowIDActivity.class, videos).setup().get();
        // The videos screen marks the show as a favourite because it was hearted in the tab.
        assertTrue(show.findViewById(R.id.btn_fav).isSelected());
        assertEquals(name + "'s Videos", ((CollapsingToolbarLayout) show.findViewById(R.id.collapsing_toolbar)).getTitle());

        list.getChildAt(0).findViewById(R.id.btn_close).performClick();
        // The removal is written on pause, and idling lets what the pause sets off reach the tab
        // and the videos screen.
        favourites.pause();
        idle(100);
        assertFalse(((ToggleButton) shows[0].getChildAt(0).findViewById(R.id.btn_fav)).isChecked());
        assertFalse(show.findViewById(R.id.btn_fav).isSelected());
    }
}
