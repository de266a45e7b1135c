/*
 * Robolectric tests tap one of MainContainer's latest videos, start MainPlayerActivity with the
 * intent that tap records, and check the player's web view, info text, share intent and its
 * related and comments tabs against the stub API's records. The helpers chain: tapLatestVideo
 * yields the intent, play builds the activity, tab selects a tab and idles, row waits until a view
 * holder is bound, and send fills the comment dialog. An API outage is made with TestApi.stop and
 * undone by TestApi.restart on the same port, inside finally so later steps and tests get answers.
 * Tests post comments to the shared stub, so some checks allow for comments added elsewhere.
 */
package com.selbera.pakistancurrentaffairs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.selbera.pakistancurrentaffairs.model.VideoItem;
import com.selbera.pakistancurrentaffairs.ui.MainContainer;
import com.selbera.pakistancurrentaffairs.ui.MainPlayerActivity;

import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The video player with its info, related videos and comments tabs. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    /**
     * TestApi.start starts the stub only while api.base.url is unset, so every test class in the
     * JVM shares one server.
     */
    @BeforeClass
    public static void api() {
        TestApi.start();
    }

    /** The intent that tapping one of MainContainer's latest videos starts (0: video 28, 1: video 27). */
    private static Intent tapLatestVideo(int position) throws Exception {
        // setup runs the full create, start and resume, so the latest list loads from the stub
        // before its row is tapped.
        MainContainer main = Robolectric.buildActivity(MainContainer.class).setup().get();
        row((RecyclerView) main.findViewById(R.id.latest_video_list), position).findViewById(R.id.card_view).performClick();
        // The shadow only records the started intent; nothing is launched until play builds the
        // player from it.
        return shadowOf(main).getNextStartedActivity();
    }

    private static MainPlayerActivity play(Intent intent) {
        return Robolectric.buildActivity(MainPlayerActivity.class, intent).setup().get();
    }

    /** Waits for the list's row at position (scrolled to it) and returns its view. */
    private static View row(final RecyclerView list, final int position) throws Exception {
        // First wait until the adapter holds more than position items (position 13 needs 14), then
        // scroll, because findViewHolderForAdapterPosition is null for a row that is not laid out.
        Loopers.idleMainUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position, 10000);
        list.scrollToPosition(position);
        Loopers.idleMainUntil(() -> list.findViewHolderForAdapterPosition(position) != null, 10000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        // Throws if the id is missing or is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static RecyclerView tab(MainPlayerActivity player, int index, int listId) {
        ((TabLayout) player.findViewById(R.id.tabs)).getTabAt(index).select();
        // Idling lets the selected tab's page attach, so the following findViewById can find its
        // list.
        shadowOf(Looper.getMainLooper()).idle();
        return (RecyclerView) player.findViewById(listId);
    }

    /** Fills the open comment dialog and taps Send; returns that dialog. */
    private static AlertDialog send(String name, String message) {
        // Takes the latest dialog, so add_comment must have been clicked first.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.txt_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.txt_msg)).setText(message);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling delivers the toast and any reopened dialog before the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void playsAVideoWithItsInfoCommentsAndRelatedVideos() throws Exception {
        MainPlayerActivity player = play(tapLatestVideo(0));
        View screen = player.getWindow().getDecorView();
        // Latest video 0 is video 28, so the player's page ends in /watch/28.
        assertTrue(shadowOf((WebView) player.findViewById(R.id.player)).getLastLoadedUrl().endsWith("/watch/28"));
        assertEquals("Comments", ((TabLayout) player.findViewById(R.id.tabs)).getTabAt(2).getText());
        assertEquals("Capital Review episode 14", text(screen, R.id.video_name));
        assertEquals("Capital Review", text(screen, R.id.talkshow_name));
        player.findViewById(R.id.btn_share).performClick();
        // The share button starts a chooser; the shared intent is its EXTRA_INTENT.
        Intent share = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Capital Review"));

        RecyclerView comments = tab(player, 2, R.id.comment_list);
        assertEquals("Amna", text(row(comments, 0), R.id.name));
        // The badge holds the first letter of the name: "Amna" gives "A".
        assertEquals("A", text(row(comments, 0), R.id.text_drawable));
        player.findViewById(R.id.add_comment).performClick();
        send("kamran", "Sharp questions tonight");
        // The post is answered asynchronously, so wait for the toast before reading the last row.
        Loopers.idleMainUntil(() -> "Comment Added!!".equals(ShadowToast.getTextOfLatestToast()), 10000);
        View added = row(comments, comments.getAdapter().getItemCount() - 1);
        assertEquals("Sharp questions tonight", text(added, R.id.comment));
        // "kamran" gives the upper-case badge "K".
        assertEquals("K", text(added, R.id.text_drawable));

        RecyclerView related = tab(player, 1, R.id.related_shows_list);
        row(related, 0);
        // Row 0 has loaded the first page; with the server down, scrolling to 9 asks for the next
        // page, which fails and shows "No Internet.".
        TestApi.stop(); // the page that got no answer is asked for again
        try {
            related.scrollToPosition(9);
            Loopers.idleMainUntil(() -> Screens.visibleTexts(screen).contains("No Internet."), 10000);
        } finally {
            TestApi.restart();
        }
        // Scrolling again re-asks for the failed page; row 13 then exists and holds the oldest
        // episode.
        related.scrollBy(0, -100); // the user scrolls again
        assertEquals("Capital Review episode 1", text(row(related, 13), R.id.video_name));
        String name = text(row(related, 1), R.id.video_name);
        row(related, 1).findViewById(R.id.card_view).performClick();
        VideoItem next = shadowOf(player).getNextStartedActivity().getParcelableExtra("video");
        assertEquals(name, next.getName());
        // Opening a related video passes its VideoItem under "video" and finishes this player.
        assertTrue(player.isFinishing());
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void pagesRelatedVideosAndCommentsWithABadgeColourPerComment() throws Exception {
        MainPlayerActivity player = play(tapLatestVideo(0));
        RecyclerView related = tab(player, 1, R.id.related_shows_list);
        assertEquals("Capital Review episode 1", text(row(related, 13), R.id.video_name));

        RecyclerView comments = tab(player, 2, R.id.comment_list);
        row(comments, 0);
        // each comment draws its own random colour: the first page's rows, all on this screen, are not all one
        Set<Integer> colours = new HashSet<>();
        for (int i = 0; i < comments.getChildCount(); i++) {
            View badge = comments.getChildAt(i).findViewById(R.id.text_drawable);
            // Rows with no badge view are skipped.
            if (badge != null) colours.add(((GradientDrawable) badge.getBackground()).getColor().getDefaultColor());
        }
        // Any two rows with different colours pass.
        assertNotEquals(1, colours.size());
        row(comments, 12);
        // the oldest comment ends the second page, after any that a test posted
        String name = "";
        // Starts at 10, the second page's first position; row waits for each further position
        // until "Rida" is found.
        for (int i = 10; !name.equals("Rida"); i++) name = text(row(comments, i), R.id.name);
    }

    @Test
    public void bothFieldsAreRequiredAndAPostedFirstCommentComesBackOnRefresh() throws Exception {
        // Latest video 1 is video 27, which starts with no comments, so the first-commenter prompt
        // shows.
        MainPlayerActivity player = play(tapLatestVideo(1));
        RecyclerView comments = tab(player, 2, R.id.comment_list);
        final View first = player.findViewById(R.id.first_commenter);
        Loopers.idleMainUntil(() -> first.getVisibility() == View.VISIBLE, 10000);
        player.findViewById(R.id.add_comment).performClick();
        // An empty name is refused with a toast, and a new dialog is opened for the next try.
        AlertDialog sent = send("", "No name");
        assertEquals("Required feilds cannot be set empty", ShadowToast.getTextOfLatestToast());
        assertNotSame(sent, ShadowAlertDialog.getLatestAlertDialog());
        // An empty message is refused too.
        sent = send("Bilal", "");
        assertNotSame(sent, ShadowAlertDialog.getLatestAlertDialog());
        send("Bilal", "First!");
        assertEquals("Bilal", text(row(comments, 0), R.id.name));
        // Once a comment exists, the first-commenter prompt is hidden.
        assertEquals(View.GONE, first.getVisibility());

        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) player.findViewById(R.id.swipe_refresh_layout);
        RecyclerView.Adapter posted = comments.getAdapter();
        // setRefreshing alone does not call the listener, so it is fetched by reflection and
        // called as a pull would.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        Loopers.idleMainUntil(() -> !swipe.isRefreshing(), 10000);
        // A refresh swaps in a new adapter, and the post reappears from the server at row 0.
        assertNotSame(posted, comments.getAdapter());
        assertEquals("First!", text(row(comments, 0), R.id.comment));
    }

    @Test
    public void commentsPageOnceAfterAFailedAndAGoodReload() throws Exception {
        MainPlayerActivity player = play(tapLatestVideo(0));
        RecyclerView comments = tab(player, 2, R.id.comment_list);
        row(comments, 0);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) player.findViewById(R.id.swipe_refresh_layout);
        TestApi.stop();
        try {
            // This reload fails with the server down; the next one succeeds.
            pull(swipe);
        } finally {
            TestApi.restart();
        }
        // After both reloads, scrolling must still fetch the second page exactly once.
        secondPage(comments);
        pull(swipe);
        secondPage(comments);
    }

    private static void pull(final SwipeRefreshLayout swipe) throws Exception {
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        Loopers.idleMainUntil(() -> !swipe.isRefreshing(), 10000);
    }

    /** Scrolls to the end of the first page: the second comes once, with no loading row left and the oldest comment last. */
    private static void secondPage(final RecyclerView comments) throws Exception {
        // A reload leaves only the first page's 10 rows.
        assertEquals(10, comments.getAdapter().getItemCount());
        comments.scrollToPosition(9);
        Loopers.idleMainUntil(() -> {
            for (int i = 0; i < comments.getAdapter().getItemCount(); i++) {
                // The wait ends only when no row has view type 0 and the count is exactly 13: the
                // first page's 10 plus 3.
                if (comments.getAdapter().getItemViewType(i) == 0) return false;
            }
            return comments.getAdapter().getItemCount() == 13;
        }, 10000);
        assertEquals("Rida", text(row(comments, 12), R.id.name));
    }

    @Test
    public void relatedAndCommentsRetryOnceTheApiIsBack() throws Exception {
        // The intent is taken while the server answers, because MainContainer needs its list to
        // tap a row.
        Intent intent = tapLatestVideo(0);
        RecyclerView related, comments;
        final View relatedRetry, commentsRetry;
        // With the server stopped before the player starts, both tabs' first loads fail.
        TestApi.stop();
        try {
            MainPlayerActivity player = play(intent);
            related = tab(player, 1, R.id.related_shows_list);
            comments = tab(player, 2, R.id.comment_list);
            relatedRetry = ((View) related.getParent()).findViewById(R.id.no_internet);
            // The related retry view is in the list's parent, the comments retry two levels up.
            commentsRetry = ((View) comments.getParent().getParent()).findViewById(R.id.no_internet);
            Loopers.idleMainUntil(() -> relatedRetry.isShown() && commentsRetry.isShown(), 10000);
        } finally {
            TestApi.restart();
        }
        // After restart, each retry view reloads its own list.
        relatedRetry.performClick();
        commentsRetry.performClick();
        assertEquals("Capital Review episode 14", text(row(related, 0), R.id.video_name));
        assertEquals("Amna", text(row(comments, 0), R.id.name));
        assertEquals(View.GONE, commentsRetry.getVisibility());
    }
}
