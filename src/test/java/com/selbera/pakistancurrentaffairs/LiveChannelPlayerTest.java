/*
 * Covers the live TV section. Tab 2 of MainContainer shows a channel grid, and a tap on a channel
 * records an intent, which the test builds into LiveChannelPlayerActivity. The player has its own
 * grid: tapping another channel there starts a new player for that channel and finishes the
 * current one. A second test opens the section with TestApi stopped, waits for the no_internet
 * view, restarts the API and taps that view to load the grid. tapChannel waits for the grid row to
 * be laid out before tapping it.
 */
package com.selbera.pakistancurrentaffairs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.VideoView;

import com.selbera.pakistancurrentaffairs.model.Channel;
import com.selbera.pakistancurrentaffairs.ui.LiveChannelPlayerActivity;
import com.selbera.pakistancurrentaffairs.ui.MainContainer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

/** The live channels grid opens the live player, which switches to another channel. */
@RunWith(RobolectricTestRunner.class)
public class LiveChannelPlayerTest {

    @BeforeClass
    public static void api() {
        // Runs once, before any test in the class builds an activity.
        TestApi.start();
    }

    /** Taps the channel at position in the grid (once loaded) and returns the intent it starts. */
    private static Intent tapChannel(android.app.Activity host, final int position) throws Exception {
        final RecyclerView grid = (RecyclerView) host.findViewById(R.id.tv_channel_grid);
        // A view holder exists for the position only after the adapter has its data and the row is
        // laid out.
        Loopers.idleMainUntil(() -> grid.findViewHolderForAdapterPosition(position) != null, 10000);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The intent is returned rather than started, since Robolectric only records it.
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void playsALiveChannelAndSwitchesToAnother() throws Exception {
        MainContainer main = Robolectric.buildActivity(MainContainer.class).setup().get();
        ((TabLayout) main.findViewById(R.id.sections)).getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = tapChannel(main, 0);
        LiveChannelPlayerActivity player = Robolectric.buildActivity(LiveChannelPlayerActivity.class, open).setup().get();
        // ShadowVideoView records the URI and the playback calls instead of playing, so the test
        // can read them back.
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video_view));
        assertTrue(video.getVideoURIString().endsWith("/live/1.mp4"));
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals("City News", player.getSupportActionBar().getTitle());

        // The player's own grid reuses tv_channel_grid; the tapped channel travels in the
        // "channel" extra of the intent it starts.
        Channel next = tapChannel(player, 1).getParcelableExtra("channel");
        assertEquals("Metro TV", next.getName());
        assertTrue(next.getLiveLink().endsWith("/live/2.mp4"));
        // Switching channel finishes the current player rather than stacking players.
        assertTrue(player.isFinishing());
    }

    @Test
    public void theLiveGridRetriesOnceTheApiIsBack() throws Exception {
        MainContainer main = Robolectric.buildActivity(MainContainer.class).setup().get();
        // final so the wait's lambda can read it; it is assigned inside the try.
        final View retry;
        TestApi.stop();
        try {
            ((TabLayout) main.findViewById(R.id.sections)).getTabAt(2).select();
            shadowOf(Looper.getMainLooper()).idle();
            retry = main.findViewById(R.id.no_internet);
            Loopers.idleMainUntil(() -> retry.isShown(), 10000);
        } finally {
            // Restarted in finally, so a failed wait does not leave the API down for the tests
            // that follow.
            TestApi.restart();
        }
        // The retry tap comes after the restart, so this load gets an answer.
        retry.performClick();
        // Position 4 is the fifth and last channel of the grid.
        Channel channel = tapChannel(main, 4).getParcelableExtra("channel");
        assertEquals("Capital TV", channel.getName());
    }
}
