/*
 * Robolectric tests of the columns section against the local web API. They cover Daily Columns and
 * the column view (zoom, menu, view count, saving the image), paging with ad rows and
 * pull-to-refresh, the alphabet-indexed columnist list with its per-columnist pages, newspapers
 * and their columnists, and the retry views shown when the API does not answer. The helpers open
 * MainContainer on a columns tab, wait for lists to fill, tap rows and capture the activity each
 * tap starts, and fire the pull-to-refresh listener. TestApi.stop is always paired with restart in
 * finally, so later steps and tests reach the server again.
 */
package com.selbera.pakistancurrentaffairs;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selbera.pakistancurrentaffairs.fragments.ColumnistFragment;
import com.selbera.pakistancurrentaffairs.fragments.LatestColumnsFragment;
import com.selbera.pakistancurrentaffairs.fragments.NewspapersFragment;
import com.selbera.pakistancurrentaffairs.model.Column;
import com.selbera.pakistancurrentaffairs.model.Columnist;
import com.selbera.pakistancurrentaffairs.model.Columnist2;
import com.selbera.pakistancurrentaffairs.ui.ColumnByColumnistIDActivity;
import com.selbera.pakistancurrentaffairs.ui.ColumnViewActivity;
import com.selbera.pakistancurrentaffairs.ui.ColumnistByPaperActivity;
import com.selbera.pakistancurrentaffairs.ui.MainContainer;
import com.selbera.pakistancurrentaffairs.ui.SettingsActivity;
import com.turingtechnologies.materialscrollbar.AlphabetIndicator;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

/** Daily columns and the column view, columnists, newspapers. */
@RunWith(RobolectricTestRunner.class)
public class ColumnsTest {

    @BeforeClass
    public static void api() {
        TestApi.start();
    }

    private MainContainer main;

    /** Opens the launcher's "Columns" section on the given tab and returns that tab's view. */
    private View columnsTab(int position, Class<? extends Fragment> type) {
        // Every call builds a fresh MainContainer. Top tab 1 is Columns; the inner position is 0
        // for daily columns, 1 for columnists and 2 for newspapers.
        main = Robolectric.buildActivity(MainContainer.class).setup().get();
        ((TabLayout) main.findViewById(R.id.sections)).getTabAt(1).select();
        // Commits the section swap now, so the columns fragment and its tab layout exist before
        // the inner tab is selected.
        main.getSupportFragmentManager().executePendingTransactions();
        main.columnsTabLayout.getTabAt(position).select();
        shadowOf(getMainLooper()).idle();
        // The inner tabs are child fragments of the fragment in R.id.container, so the search
        // looks there and fails if none has the wanted type.
        for (Fragment f : main.getSupportFragmentManager().findFragmentById(R.id.container).getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static RecyclerView loaded(View root, int id) throws InterruptedException {
        final RecyclerView list = (RecyclerView) root.findViewById(id);
        // Waits for both the adapter and at least one laid-out row, because loading is
        // asynchronous.
        Loopers.idleMainUntil(() -> list.getAdapter() != null && list.getChildCount() > 0, 10000);
        return list;
    }

    private static List<String> row(RecyclerView list, int position) {
        // Texts of the row's view in screen order; the position must already be laid out or the
        // holder is null.
        return Screens.visibleTexts(list.findViewHolderForAdapterPosition(position).itemView);
    }

    private static Intent tap(RecyclerView list, int position) {
        // Scrolls and idles first so the row's holder exists to be clicked.
        list.scrollToPosition(position);
        shadowOf(getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Robolectric records the started activity instead of launching it; tests build the target
        // activity themselves from this intent.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Scrolls to the last row until the list says it has no more. */
    private static void scrollToEnd(final RecyclerView list) throws InterruptedException {
        final View root = list.getRootView();
        // Each round scrolls to the last row, then waits until the count changes (a page or loader
        // row added) or "End of the list." appears, which ends the loop.
        while (!Screens.visibleTexts(root).contains("End of the list.")) {
            final int rows = list.getAdapter().getItemCount();
            list.scrollToPosition(rows - 1);
            Loopers.idleMainUntil(() -> list.getAdapter().getItemCount() != rows
                    || Screens.visibleTexts(root).contains("End of the list."), 10000);
        }
    }

    /**
     * In these lists type 0 is the loader row, 1 a column row and 2 an ad row.
     */
    private static int rowsOfType(RecyclerView list, int type) {
        int n = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == type) n++;
        }
        return n;
    }

    private static void pullToRefresh(SwipeRefreshLayout swipe) throws Exception {
        // setRefreshing(true) alone does not call the listener, so the private mListener is read
        // and called directly, as a user's pull would do.
        swipe.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    private static ColumnViewActivity shown(Intent intent) throws InterruptedException {
        ColumnViewActivity view = Robolectric.buildActivity(ColumnViewActivity.class, intent).setup().get();
        final View scroll = view.findViewById(R.id.scroll_view), retry = view.findViewById(R.id.no_internet);
        // The column view has finished loading once either the content or the retry view is
        // visible.
        Loopers.idleMainUntil(() -> scroll.getVisibility() == View.VISIBLE || retry.getVisibility() == View.VISIBLE, 10000);
        return view;
    }

    private static AlphabetIndicator indicator(RecyclerView list) {
        // The alphabet scroll bar is a sibling of the list in the same parent.
        ViewGroup parent = (ViewGroup) list.getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) instanceof AlphabetIndicator) return (AlphabetIndicator) parent.getChildAt(i);
        }
        throw new AssertionError("no scroll bar letter");
    }

    private static RecyclerView columnsOf(Intent intent, String name) throws InterruptedException {
        ColumnByColumnistIDActivity activity = Robolectric.buildActivity(ColumnByColumnistIDActivity.class, intent).setup().get();
        assertEquals(name + "'s Columns", ((CollapsingToolbarLayout) activity.findViewById(R.id.collapsing_toolbar)).getTitle());
        RecyclerView list = loaded(activity.getWindow().getDecorView(), R.id.column_list);
        // The second text of row 0 is the columnist's name, so the page really lists that
        // columnist.
        assertEquals(name, row(list, 0).get(1));
        return list;
    }

    @Test
    public void dailyColumnsOpenAColumnAndCountItsView() throws Exception {
        View tab = columnsTab(0, LatestColumnsFragment.class);
        RecyclerView list = loaded(tab, R.id.latest_video_list);
        List<String> first = row(list, 0);
        assertEquals("Economy notes 30", first.get(0));
        assertEquals("Zahid Qureshi", first.get(1));
        assertEquals("The Morning Post", first.get(2));
        assertEquals("2024-05-30", first.get(3));
        // Row texts are title, columnist, paper, date and view count; the count is kept to compare
        // after the refresh.
        int views = Integer.parseInt(first.get(4));

        ColumnViewActivity view = shown(tap(list, 0));
        assertEquals("Economy notes 30 By Zahid Qureshi", view.getSupportActionBar().getTitle());
        ImageView image = (ImageView) view.findViewById(R.id.column_img);
        assertTrue(image.getDrawable() != null && image.isShown());
        Field zoom = ColumnViewActivity.class.getDeclaredField("photoViewAttacher");
        zoom.setAccessible(true);
        // The zoom view's display rect is as wide as the image view, within 1 px, so the picture
        // starts fitted to the screen width.
        assertEquals(image.getWidth(), ((PhotoViewAttacher) zoom.get(view)).getDisplayRect().width(), 1f);
        shadowOf(view).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());
        shadowOf(view).clickMenuItem(R.id.action_about);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        pullToRefresh((SwipeRefreshLayout) tab.findViewById(R.id.swipe_refresh_layout));
        // Opening the column must add one view on the server, and the refresh must reload it into
        // row 0 (for example 368 becomes 369).
        Loopers.idleMainUntil(() -> String.valueOf(views + 1).equals(row(list, 0).get(4)), 10000);
    }

    @Test
    public void pagesKeepEveryColumnBesideTheAdRowsAndRestartOnRefresh() throws Exception {
        View tab = columnsTab(0, LatestColumnsFragment.class);
        final RecyclerView list = loaded(tab, R.id.latest_video_list);
        scrollToEnd(list);
        assertEquals(30, rowsOfType(list, 1)); // every column has its row
        Loopers.idleMainUntil(() -> rowsOfType(list, 0) == 0, 10000); // no loader row left in the list
        // Position 6 is the first ad row.
        assertEquals(2, list.getAdapter().getItemViewType(6));
        list.scrollToPosition(6);
        shadowOf(getMainLooper()).idle();
        // 40 steps down and 40 back recycle the ad row, so it is bound again.
        for (int i = 0; i < 80; i++) list.scrollBy(0, i < 40 ? 100 : -100); // down the list and back
        ViewGroup ad = (ViewGroup) list.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.ad_container);
        assertEquals(1, ad.getChildCount()); // bound again on the way back, the ad row holds one ad

        pullToRefresh((SwipeRefreshLayout) tab.findViewById(R.id.swipe_refresh_layout));
        // A refresh starts again from the first page, leaving fewer than 12 rows.
        Loopers.idleMainUntil(() -> list.getAdapter().getItemCount() < 12, 10000);
        final int rows = list.getAdapter().getItemCount();
        list.scrollToPosition(rows - 1);
        Loopers.idleMainUntil(() -> rowsOfType(list, 1) == 20 && rowsOfType(list, 0) == 0, 10000); // one page more, once

        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) tab.findViewById(R.id.swipe_refresh_layout);
        TestApi.stop(); // a refresh that gets no answer leaves the list on screen paging on
        try {
            pullToRefresh(swipe);
            // Waits until the spinner stops; with no answer the old rows stay.
            Loopers.idleMainUntil(() -> !swipe.isRefreshing(), 10000);
        } finally {
            TestApi.restart();
        }
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // Paging then continues from where it was, reaching all 30 columns with no loader row
        // left.
        Loopers.idleMainUntil(() -> rowsOfType(list, 1) == 30 && rowsOfType(list, 0) == 0, 10000);
    }

    @Test
    public void savingAColumnAsksForStorageThenWritesThePicture() throws Exception {
        ColumnViewActivity view = shown(tap(loaded(columnsTab(0, LatestColumnsFragment.class), R.id.latest_video_list), 0));
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(view).clickMenuItem(R.id.action_save);
        // Saving asks for WRITE_EXTERNAL_STORAGE before writing anything.
        assertEquals(storage[0], shadowOf(view).getLastRequestedPermission().requestedPermissions[0]);

        // Request code 1 with a denied result must only show the toast and write nothing.
        view.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Please Allow the permission to save this column", ShadowToast.getTextOfLatestToast());

        view.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        Loopers.idleMainUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("Column saved to "), 10000);
        File saved = new File(ShadowToast.getTextOfLatestToast().substring("Column saved to ".length()));
        // The name comes from the column id, 30 for the newest column.
        assertEquals("column_30.jpg", saved.getName());
        assertTrue(saved.length() > 0);
    }

    @Test
    public void columnistsWithLettersOpenTheirPagedColumns() throws Exception {
        RecyclerView list = loaded(columnsTab(1, ColumnistFragment.class), R.id.columnist_list);
        // The served data has eight columnists.
        assertEquals(8, list.getAdapter().getItemCount());
        // A row shows the badge letter, then the name.
        assertEquals(Arrays.asList("A", "Ayesha Siddiqui"), row(list, 0));
        Set<Integer> colours = new HashSet<>(); // each badge keeps its own random colour
        for (int i = 0; i < list.getChildCount(); i++) {
            colours.add(((GradientDrawable) list.getChildAt(i).findViewById(R.id.text_drawable).getBackground()).getColor().getDefaultColor());
        }
        assertNotEquals(1, colours.size());

        list.scrollBy(0, 200);
        shadowOf(getMainLooper()).idle();
        int top = ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
        assertTrue(top > 0);
        // After scrolling, the scroll bar letter matches the first visible row's badge letter.
        assertEquals(row(list, top).get(0), indicator(list).getText().toString());

        // Row 7 is the last columnist; the tap must open their page.
        RecyclerView columns = columnsOf(tap(list, 7), "Zahid Qureshi");
        scrollToEnd(columns);
        assertEquals(12, rowsOfType(columns, 1)); // both pages, none hidden behind an ad row
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void newspapersOpenTheirColumnistsAndTheirColumns() throws Exception {
        RecyclerView grid = loaded(columnsTab(2, NewspapersFragment.class), R.id.columnist_list);
        // Row 0 is The Morning Post, as the title below shows.
        assertEquals("Daily Awaz", row(grid, 1).get(0));
        ColumnistByPaperActivity paper = Robolectric.buildActivity(ColumnistByPaperActivity.class, tap(grid, 0)).setup().get();
        assertEquals("The Morning Post", paper.getSupportActionBar().getTitle());
        RecyclerView list = loaded(paper.getWindow().getDecorView(), R.id.columnist_list);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Kamran Shah", row(list, 1).get(1));
        // Throws if the columnist list has no scroll bar letter.
        indicator(list);

        Intent columns = tap(list, 0);
        // The tapped row passes its Columnist as the "columnist" extra.
        assertEquals("Ayesha Siddiqui", ((Columnist) columns.getParcelableExtra("columnist")).getName());
        RecyclerView three = columnsOf(columns, "Ayesha Siddiqui");
        Loopers.idleMainUntil(() -> Screens.visibleTexts(three.getRootView()).contains("End of the list."), 10000);
        for (int frame = 0; frame < 60; frame++) { // three columns leave the screen half empty: no page is asked for again
            // Each frame moves the looper clock 16 ms and sleeps 5 ms of real time, so background
            // work also gets to run; the count must stay 3 for all 60 frames.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(5);
            assertEquals(3, three.getAdapter().getItemCount());
        }

        // Paper 4 has no columnists, so the screen must show its empty-list message.
        final ColumnistByPaperActivity none = Robolectric.buildActivity(ColumnistByPaperActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ColumnistByPaperActivity.class).putExtra("paper", new Columnist2("4", "The Weekly Review", ""))).setup().get();
        Loopers.idleMainUntil(() -> Screens.visibleTexts(none.getWindow().getDecorView()).contains("No Columnist against this paper right now"), 10000);
    }

    @Test
    public void retryViewsWhenTheApiDoesNotAnswer() throws Exception {
        // Points the image at the same server, swapping the API path for img/retry.png, so the
        // image also fails while the server is stopped.
        String image = System.getProperty("api.base.url").replace("v1-4/webapi/", "img/retry.png");
        Intent column = new Intent(RuntimeEnvironment.getApplication(), ColumnViewActivity.class).putExtra("column",
                new Column("29", "Cities notes 29", "", "4", "Bilal Ahmed", image, "2", "Daily Awaz", "2024-05-29", "369"));
        // Stopped before either screen is built, so both show their retry view first.
        TestApi.stop();
        View tab;
        ColumnViewActivity view;
        try {
            tab = columnsTab(0, LatestColumnsFragment.class);
            final View noInternet = tab.findViewById(R.id.no_internet);
            Loopers.idleMainUntil(noInternet::isShown, 10000);
            view = shown(column);
            assertTrue(view.findViewById(R.id.no_internet).isShown());
        } finally {
            TestApi.restart();
        }
        // Runs after the restart: tapping retry must reload the list, and row 0 must appear.
        tab.findViewById(R.id.no_internet).performClick();
        assertEquals("Economy notes 30", row(loaded(tab, R.id.latest_video_list), 0).get(0));
        // The column view's retry must show the scroll view once the server answers.
        view.findViewById(R.id.no_internet).performClick();
        final View scroll = view.findViewById(R.id.scroll_view);
        Loopers.idleMainUntil(scroll::isShown, 10000);
    }
}
