/*
 * Drives the talk show screens from MainContainer and the activities they start. Covered are the
 * paged latest videos list with its ad rows, pull-to-refresh and retry, the latest and trending
 * talk show tabs with their favourite hearts, the TV channel grid, a channel's and a talk show's
 * screens, and favourites opened from FavTalkshowsListActivity. Paging is checked through
 * scrollToEnd, which scrolls to the last adapter row and waits until that row's view type is no
 * longer 0, the loading row. Tests that stop TestApi restart it in a finally block, so later tests
 * find it running. The private helpers idle the main looper, read row texts and find child
 * fragments by type or by their talkshow_type argument.
 */
package com.selbera.pakistancurrentaffairs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbera.pakistancurrentaffairs.adapter.LatestVideoAdapter;
import com.selbera.pakistancurrentaffairs.fragments2.TalkshowContainerFragment;
import com.selbera.pakistancurrentaffairs.fragments2.TvChannelFragment;
import com.selbera.pakistancurrentaffairs.model.Channel;
import com.selbera.pakistancurrentaffairs.model.TalkShow;
import com.selbera.pakistancurrentaffairs.model.Talkshow;
import com.selbera.pakistancurrentaffairs.model.VideoItem;
import com.selbera.pakistancurrentaffairs.ui.FavTalkshowsListActivity;
import com.selbera.pakistancurrentaffairs.ui.MainContainer;
import com.selbera.pakistancurrentaffairs.ui.MainPlayerActivity;
import com.selbera.pakistancurrentaffairs.ui.SettingsActivity;
import com.selbera.pakistancurrentaffairs.ui.TalkShowListByChannelIDActivity;
import com.selbera.pakistancurrentaffairs.ui.VideosByTalkshowIDActivity;
import com.selbera.pakistancurrentaffairs.utils.ActionCallback;
import com.selbera.pakistancurrentaffairs.utils.LocalDatabaseHelper;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/** Latest videos, talk show tabs, TV channels and a talk show's videos, from MainContainer. */
@RunWith(RobolectricTestRunner.class)
public class TalkshowsTest {
    /**
     * The broadcast action the app sends when a favourite changes. Sending it here makes open
     * lists redraw their hearts.
     */
    private static final String UPDATE_LISTS = "com.matsol.pakistancurrentaffairs.UPDATE_LISTS";

    @BeforeClass
    public static void api() {
        // Runs once, before any test in the class builds an activity.
        TestApi.start();
    }

    @Test
    public void latestVideosPageOnScrollAndOpenThePlayer() throws Exception {
        MainContainer main = Robolectric.buildActivity(MainContainer.class).setup().get();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.latest_video_list);
        // names waits for the list to show rows, so the first page has arrived when the list is
        // read.
        List<String> page = names(list, R.id.video_name);
        assertEquals("Capital Review episode 14", page.get(0));
        View first = list.getChildAt(0);
        assertEquals("Capital Review", text(first, R.id.talkshow_name));
        assertEquals("2024-05-28 21:00:00", text(first, R.id.date));
        assertEquals("1136", text(first, R.id.total_views));
        // Only the format of the comment count is checked, not its value.
        assertTrue(text(first, R.id.total_comments).matches("\\d+"));
        loaded((ImageView) first.findViewById(R.id.latest_video_img));
        loaded((ImageView) first.findViewById(R.id.channel_img));
        list.scrollToPosition(6);
        settle();
        // Adapter position 6 is an ad row, after the first six videos at positions 0 to 5.
        assertTrue(list.findViewHolderForAdapterPosition(6) instanceof LatestVideoAdapter.AdViewHolder);

        scrollToEnd(list); // offset 10: ids 18..9
        scrollToEnd(list); // offset 20: ids 8..1
        scrollToEnd(list); // offset 30: no more
        assertEquals("Night Report episode 1", lastName(list));
        // The end-of-list message appears once a load-more finds no further videos.
        assertTrue(Screens.visibleTexts(main.getWindow().getDecorView()).contains("End of the list."));
        list.scrollToPosition(6);
        settle();
        assertEquals(1, adViews(list, 6)); // bound again on the way back, the ad row holds one ad

        list.scrollToPosition(0);
        settle();
        list.getChildAt(0).findViewById(R.id.card_view).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(MainPlayerActivity.class.getName(), play.getComponent().getClassName());
        // The first row's video is passed to the player in the "video" extra, with its id.
        assertEquals("28", ((VideoItem) play.getParcelableExtra("video")).getId());
    }

    @Test
    public void latestVideosRefreshAndRetryWhenTheApiDoesNotAnswer() throws Exception {
        MainContainer main = Robolectric.buildActivity(MainContainer.class).setup().get();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.latest_video_list);
        // Loads a second page first, so the refresh below is shown to reset the list to one page.
        scrollToEnd(list);
        list.scrollToPosition(0);
        settle();
        // SwipeRefreshLayout calls its listener when its spinner animation ends, which Robolectric
        // does not draw: call it as the end of the user's swipe does.
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.swipe_refresh_layout);
        // SwipeRefreshLayout's listener is a private field with no getter, so it is read by
        // reflection. If the support library renamed the field, getDeclaredField would throw.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Sets refreshing first, so the wait below ends only once the app has cleared it after the
        // reload.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The list stays on screen while the refresh runs.
        assertTrue(list.isShown());
        Loopers.idleMainUntil(() -> !swipe.isRefreshing(), 10000);
        // 11 rows: the 10 videos of the first page plus the ad row at 6.
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals("Capital Review episode 14", names(list, R.id.video_name).get(0));
        // after the reload, the end of the list loads the second page again, once
        scrollToEnd(list);
        assertEquals(23, list.getAdapter().getItemCount()); // 20 videos and the ad rows at 6, 12 and 18
        list.scrollToPosition(11);
        settle();
        // Page one fills positions 0 to 5 and 7 to 10, with the ad at 6, so position 11 holds the
        // first video of page two.
        assertEquals("Capital Review episode 9", text(list.findViewHolderForAdapterPosition(11).itemView, R.id.video_name));

        TestApi.stop(); // a refresh that gets no answer leaves the list on screen paging on
        try {
            swipe.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
            Loopers.idleMainUntil(() -> !swipe.isRefreshing(), 10000);
        } finally {
            TestApi.restart();
        }
        // Once the API is back, paging goes on to the last video.
        scrollToEnd(list);
        assertEquals("Night Report episode 1", lastName(list));

        TestApi.stop();
        View retry;
        try {
            // A fresh activity built while the API is down shows the no_internet view in place of
            // the list.
            main = Robolectric.buildActivity(MainContainer.class).setup().get();
            retry = main.findViewById(R.id.no_internet);
            Loopers.idleMainUntil(retry::isShown, 10000);
            assertTrue(Screens.visibleTexts(main.getWindow().getDecorView()).contains("No Internet."));
        } finally {
            TestApi.restart();
        }
        retry.performClick();
        assertEquals("Capital Review episode 14", names((RecyclerView) main.findViewById(R.id.latest_video_list), R.id.video_name).get(0));
        // A successful load hides the retry view again.
        assertFalse(retry.isShown());
    }

    @Test
    public void talkShowTabsShowAndToggleFavouritesAndOpenTheShow() throws Exception {
        // Night Report, id 2, is a favourite before launch, so its heart must start checked.
        new LocalDatabaseHelper(RuntimeEnvironment.getApplication()).addFavorite(new Talkshow("", "2", "Night Report", ""));
        MainContainer main = Robolectric.buildActivity(MainContainer.class).setup().get();
        main.talkshowsTabLayout.getTabAt(1).select();
        settle();
        TalkshowContainerFragment container = child(main, TalkshowContainerFragment.class);
        TabLayout tabs = (TabLayout) container.getView().findViewById(R.id.tabs);
        assertTrue(tabs.getTabAt(0).getIcon() != null && tabs.getTabAt(1).getIcon() != null);
        // The tabs are found by their talkshow_type argument: 1 for the latest shows, 2 for
        // trending.
        RecyclerView latest = talkshowList(container, 1);
        RecyclerView trending = talkshowList(container, 2);
        assertEquals("[Weekend Special, Power Hour, Between Us]", names(latest, R.id.talkshow_name).subList(0, 3).toString());
        assertEquals("[Tomorrow Today, Night Report, Capital Review]", names(trending, R.id.talkshow_name).subList(0, 3).toString());
        assertTrue(((Checkable) trending.getChildAt(1).findViewById(R.id.btn_fav)).isChecked());
        assertFalse(((Checkable) latest.getChildAt(0).findViewById(R.id.btn_fav)).isChecked());

        LocalDatabaseHelper favourites = new LocalDatabaseHelper(main);
        View heart = latest.getChildAt(0).findViewById(R.id.btn_fav);
        heart.performClick();
        // Id 7 is Weekend Special. Tapping its heart writes it to the database after Night Report,
        // which is why it sits at index 1.
        assertTrue(favourites.isFavorite("7"));
        assertEquals("Weekend Special", favourites.getFavoriteTalkshows().get(1).getName());
        favourites.addFavorite(new Talkshow("", "7", "Weekend Special", "")); // as the other tab's heart, drawn before, does
        // Adding an id that is already stored leaves a single row for it.
        assertEquals(2, favourites.getFavoriteTalkshows().size());
        // A second tap on the same heart removes the favourite.
        heart.performClick();
        assertFalse(favourites.isFavorite("7"));

        // Trending row 1 is Night Report, so the intent carries id 2.
        trending.getChildAt(1).findViewById(R.id.card_view).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(VideosByTalkshowIDActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("2", ((TalkShow) open.getParcelableExtra("talkshow")).getId());
    }

    @Test
    public void talkShowsPageOnAfterAFavouriteChangesElsewhere() throws Exception {
        // Appends nine shows, ids 8 to 16, to the "talkshows" array of the API's data. The tab
        // then has 16 shows in all: ten on the first page and six on the second.
        Consumer<JSONObject> sixteenShows = data -> {
            for (int id = 8; id <= 16; id++) {
                Map<String, String> show = new HashMap<>();
                show.put("pk_id", String.valueOf(id));
                show.put("name", "Show " + id);
                show.put("img", "talkshow-" + id + ".png");
                show.put("channel_id", "3");
                show.put("total_views", "100");
                data.optJSONArray("talkshows").put(new JSONObject(show));
            }
        };
        TestApi.stop();
        // The API is stopped and restarted so that it serves the data as changed by the consumer.
        TestApi.restart(sixteenShows);
        try {
            MainContainer main = Robolectric.buildActivity(MainContainer.class).setup().get();
            main.talkshowsTabLayout.getTabAt(1).select();
            settle();
            final RecyclerView latest = talkshowList(child(main, TalkshowContainerFragment.class), 1);
            // The newest show, id 16, comes first.
            assertEquals("Show 16", names(latest, R.id.talkshow_name).get(0));
            // Acts as if a favourite had changed on another screen. The rest of the test checks
            // that paging still works after the list redraws.
            main.sendBroadcast(new Intent(UPDATE_LISTS));
            settle();
            TestApi.stop(); // the page that got no answer is asked for again
            try {
                // Scrolling to the end with the API down makes the page request fail and shows No
                // Internet.
                latest.scrollToPosition(latest.getAdapter().getItemCount() - 1);
                Loopers.idleMainUntil(() -> Screens.visibleTexts(main.getWindow().getDecorView()).contains("No Internet."), 10000);
            } finally {
                TestApi.restart(sixteenShows);
            }
            latest.scrollBy(0, -100); // the user scrolls again
            scrollToEnd(latest);
            assertEquals(18, latest.getAdapter().getItemCount()); // the second page: six shows, and the ad rows at 6 and 12
            // The next load-more, as the list's scroll listener calls it: called here, because the answer
            // to the one the last scroll asked for may already have taken its loading row away.
            ((ActionCallback) talkshowTab(child(main, TalkshowContainerFragment.class), 1)).perform();
            assertEquals(0, latest.getAdapter().getItemViewType(18)); // the loading row at 18 is no ad
            Loopers.idleMainUntil(() -> Screens.visibleTexts(main.getWindow().getDecorView()).contains("End of the list."), 10000);
            // Rows of view type 1 are shows. Exactly 16 means no page was lost or loaded twice.
            int shows = 0;
            for (int i = 0; i < latest.getAdapter().getItemCount(); i++) {
                if (latest.getAdapter().getItemViewType(i) == 1) shows++;
            }
            assertEquals(16, shows);
            // 40 steps of 100 px scroll well past the top, so the ad row is bound afresh.
            for (int i = 0; i < 40; i++) latest.scrollBy(0, -100); // back to the top
            latest.scrollToPosition(6);
            settle();
            assertEquals(1, adViews(latest, 6)); // bound again on the way back, the ad row holds one ad
        } finally {
            TestApi.stop();
            // Restarting without the consumer brings back the usual data for the tests that
            // follow.
            TestApi.restart();
        }
    }

    @Test
    public void tvChannelOpensItsTalkShowsColouredAndTitled() throws Exception {
        MainContainer main = Robolectric.buildActivity(MainContainer.class).setup().get();
        turnTo(main, 2);
        turnTo(main, 0); // the pager drops the channels page's view
        turnTo(main, 2);
        // The grid is read from the TvChannelFragment child of the section's container.
        RecyclerView grid = (RecyclerView) child(main, TvChannelFragment.class).getView().findViewById(R.id.tv_channel_grid);
        assertEquals("City News", names(grid, R.id.channel_name).get(0));
        assertEquals(5, grid.getAdapter().getItemCount()); // each channel once
        grid.getChildAt(0).findViewById(R.id.card_view).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // The first channel's id goes to the channel screen in the "channel" extra.
        assertEquals("1", ((Channel) open.getParcelableExtra("channel")).getId());

        TalkShowListByChannelIDActivity channel = Robolectric.buildActivity(TalkShowListByChannelIDActivity.class, open).setup().get();
        CollapsingToolbarLayout bar = (CollapsingToolbarLayout) channel.findViewById(R.id.collapsing_toolbar);
        // The toolbar title is built from the channel name.
        assertEquals("City News's Talkshows", bar.getTitle().toString());
        // The toolbar background is filled with the channel's colour.
        assertEquals(0xFFD32F2F, ((ColorDrawable) bar.getBackground()).getColor());
        RecyclerView shows = (RecyclerView) channel.findViewById(R.id.talkshow_list);
        List<String> names = names(shows, R.id.talkshow_name);
        assertEquals("[Between Us, Capital Review]", names.toString());
        ImageView image = (ImageView) channel.findViewById(R.id.image);
        loaded(image);
        // The drawable's bounds are mapped through the image matrix to get the size the image is
        // actually drawn at.
        RectF drawn = new RectF(image.getDrawable().getBounds());
        image.getImageMatrix().mapRect(drawn);
        assertTrue(drawn.width() < bar.getWidth() && drawn.height() < bar.getHeight()); // the colour shows around the image

        new LocalDatabaseHelper(channel).addFavorite(new Talkshow("", "1", "Capital Review", ""));
        channel.sendBroadcast(new Intent(UPDATE_LISTS));
        settle();
        // Capital Review, id 1, is row 1, and its heart is checked once the broadcast has been
        // handled.
        assertTrue(((Checkable) shows.getChildAt(1).findViewById(R.id.btn_fav)).isChecked());

        shadowOf(channel).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(channel).getNextStartedActivity().getComponent().getClassName());
        shadowOf(channel).clickMenuItem(R.id.action_fav);
        assertEquals(FavTalkshowsListActivity.class.getName(), shadowOf(channel).getNextStartedActivity().getComponent().getClassName());
        shadowOf(channel).clickMenuItem(R.id.action_about);
        // The About item opens a dialog on this screen as well.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void talkShowVideosPageAndToggleTheFavourite() throws Exception {
        MainContainer main = Robolectric.buildActivity(MainContainer.class).setup().get();
        main.talkshowsTabLayout.getTabAt(1).select();
        settle();
        RecyclerView trending = talkshowList(child(main, TalkshowContainerFragment.class), 2);
        // Trending row 2 is Capital Review, whose videos are opened next.
        assertEquals("Capital Review", names(trending, R.id.talkshow_name).get(2));
        trending.getChildAt(2).findViewById(R.id.card_view).performClick();

        VideosByTalkshowIDActivity show = Robolectric.buildActivity(VideosByTalkshowIDActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Capital Review's Videos", ((CollapsingToolbarLayout) show.findViewById(R.id.collapsing_toolbar)).getTitle().toString());
        RecyclerView videos = (RecyclerView) show.findViewById(R.id.latest_video_list);
        assertEquals("Capital Review episode 14", names(videos, R.id.video_name).get(0));
        loaded((ImageView) show.findViewById(R.id.image));
        TestApi.stop(); // the page that got no answer is asked for again
        try {
            // Scrolling to the last row with the API down makes the next page fail.
            videos.scrollToPosition(videos.getAdapter().getItemCount() - 1);
            Loopers.idleMainUntil(() -> Screens.visibleTexts(show.getWindow().getDecorView()).contains("No Internet."), 10000);
        } finally {
            TestApi.restart();
        }
        // A new scroll is needed before the failed page is asked for again.
        videos.scrollBy(0, -100); // the user scrolls again
        scrollToEnd(videos);
        assertEquals("Capital Review episode 1", lastName(videos));

        View fav = show.findViewById(R.id.btn_fav);
        assertFalse(fav.isSelected());
        fav.performClick();
        assertTrue(fav.isSelected());
        assertTrue(new LocalDatabaseHelper(show).isFavorite("1"));
        // The shadow application records every broadcast sent, and the favourite toggle sends
        // UPDATE_LISTS last.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(UPDATE_LISTS, sent.get(sent.size() - 1).getAction());
        fav.performClick();
        assertFalse(fav.isSelected());
        assertFalse(new LocalDatabaseHelper(show).isFavorite("1"));
    }

    @Test
    public void talkShowVideosFromTheFavouritesList() throws Exception {
        LocalDatabaseHelper favourites = new LocalDatabaseHelper(RuntimeEnvironment.getApplication());
        // The image URL is resolved against the api.base.url system property, so the picture loads
        // from the same server as the lists.
        favourites.addFavorite(new Talkshow("", "5", "Between Us", URI.create(System.getProperty("api.base.url")).resolve("/img/talkshow-5.png").toString()));
        FavTalkshowsListActivity list = Robolectric.buildActivity(FavTalkshowsListActivity.class).setup().get();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.fav_talkshows_list);
        assertEquals("Between Us", names(rows, R.id.talkshow_name).get(0));
        rows.getChildAt(0).findViewById(R.id.card_view).performClick();

        VideosByTalkshowIDActivity show = Robolectric.buildActivity(VideosByTalkshowIDActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("Between Us's Videos", ((CollapsingToolbarLayout) show.findViewById(R.id.collapsing_toolbar)).getTitle().toString());
        assertEquals("Between Us episode 3", names((RecyclerView) show.findViewById(R.id.latest_video_list), R.id.video_name).get(0));
        loaded((ImageView) show.findViewById(R.id.image));
        View fav = show.findViewById(R.id.btn_fav);
        assertTrue(fav.isSelected());
        fav.performClick();
        assertFalse(favourites.isFavorite("5"));
    }

    @Test
    public void aShowWithoutVideosAndAChannelWithoutShowsSaySo() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Id 7 has no videos, so the screen shows only its banner text and the empty message.
        assertEquals("[Ad, No Video against this talkshow right now]", shown(Robolectric.buildActivity(VideosByTalkshowIDActivity.class,
                new Intent(app, VideosByTalkshowIDActivity.class).putExtra("talkshow", new TalkShow("7", "Weekend Special", ""))).setup().get()));
        assertEquals("[Ad, No Talkshows against this channel]", shown(Robolectric.buildActivity(TalkShowListByChannelIDActivity.class,
                new Intent(app, TalkShowListByChannelIDActivity.class).putExtra("channel", new Channel("5", "Capital TV", "", "#7B1FA2"))).setup().get()));
    }

    /** The texts an activity shows, beside its banner, once its request has been answered. */
    private static String shown(Activity activity) throws InterruptedException {
        final View decor = activity.getWindow().getDecorView();
        // The banner alone counts as one text, so more than one means the answer has been drawn.
        Loopers.idleMainUntil(() -> Screens.visibleTexts(decor).size() > 1, 10000);
        return Screens.visibleTexts(decor).toString();
    }

    private static void settle() {
        // Three passes run work that the layout or callbacks of an earlier pass have queued.
        for (int i = 0; i < 3; i++) shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a tab, then lets the clock pass and draws the window until the pager's page change ends. */
    private static void turnTo(MainContainer main, int tab) {
        main.talkshowsTabLayout.getTabAt(tab).select();
        // A 1x1 canvas is enough: drawing the decor view runs the draw-time scrolling work that
        // carries the pager's page change forward.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // Twenty steps of 50 ms give one second of clock for the page change to end.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            main.getWindow().getDecorView().draw(canvas);
        }
    }

    /** The texts of a list's rows under one id, once the list shows rows. */
    private static List<String> names(final RecyclerView list, int id) throws InterruptedException {
        Loopers.idleMainUntil(() -> list.isShown() && list.getChildCount() > 0, 10000);
        settle();
        List<String> names = new ArrayList<>();
        // Rows without the id, such as ad rows, are skipped, so the result holds content rows
        // only.
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v != null) names.add(((TextView) v).getText().toString());
        }
        return names;
    }

    private static int adViews(RecyclerView list, int position) {
        // Counts the views inside the ad row's container; a rebound row that kept its old ad and
        // added another would count 2.
        return ((ViewGroup) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ad_container)).getChildCount();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Waits for the stand-in's image (160x90), not the no_img fallback, to be in the view. */
    private static void loaded(final ImageView image) throws InterruptedException {
        // The width and height are compared as a 16:9 ratio, not as exact sizes: 160 x 9 = 1440 =
        // 90 x 16, so a scaled copy such as 320x180 passes too.
        Loopers.idleMainUntil(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() * 9 == ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight() * 16, 10000);
    }

    /** Scrolls to the last row and waits for the next page (or the end of the list) to arrive. */
    private static void scrollToEnd(final RecyclerView list) throws InterruptedException {
        // Waits for rows first, so the adapter already holds the current page.
        names(list, R.id.video_name);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        settle();
        final RecyclerView.Adapter adapter = list.getAdapter();
        // View type 0 is the loading row. The wait ends when a new page or the end-of-list state
        // has replaced it.
        Loopers.idleMainUntil(() -> adapter.getItemViewType(adapter.getItemCount() - 1) != 0, 10000);
        settle();
    }

    private static String lastName(RecyclerView list) {
        // Scrolling first binds the last row, so its view holder can be found.
        int last = list.getAdapter().getItemCount() - 1;
        list.scrollToPosition(last);
        settle();
        return text(list.findViewHolderForAdapterPosition(last).itemView, R.id.video_name);
    }

    private static <T extends Fragment> T child(MainContainer main, Class<T> type) {
        // The talk show and channel pages are children of the fragment in R.id.container, not of
        // the activity.
        for (Fragment f : main.getSupportFragmentManager().findFragmentById(R.id.container).getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        // Failing here makes the test fail, naming the missing fragment type.
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static Fragment talkshowTab(Fragment container, int type) {
        for (Fragment f : container.getChildFragmentManager().getFragments()) {
            // Each child tab is expected to carry arguments with a talkshow_type.
            if (f.getArguments().getInt("talkshow_type") == type) return f;
        }
        throw new AssertionError("no talk show tab " + type);
    }

    private static RecyclerView talkshowList(Fragment container, int type) {
        return (RecyclerView) talkshowTab(container, type).getView().findViewById(R.id.talkshow_list);
    }
}
