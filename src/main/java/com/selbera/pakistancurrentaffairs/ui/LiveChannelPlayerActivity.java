/*
 * Streams a channel's live link in a VideoView and fills a three-column grid with all live
 * channels fetched from the API. onCreate reads the channel extra, starts playback, sets up the
 * grid and then requests the list. The response callback appends to the shared channels list and
 * attaches the adapter. Analytics gets a screen view on create and the activity start and stop in
 * onStart and onStop.
 */
package com.selbera.pakistancurrentaffairs.ui;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.VideoView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.selbera.pakistancurrentaffairs.PakistanCurrentAffairs;
import com.selbera.pakistancurrentaffairs.R;
import com.selbera.pakistancurrentaffairs.adapter.TvChannelListAdapter;
import com.selbera.pakistancurrentaffairs.model.Channel;
import com.selbera.pakistancurrentaffairs.utils.AppUtils;
import com.selbera.pakistancurrentaffairs.utils.api.ApiClient;
import com.selbera.pakistancurrentaffairs.utils.api.ResponseCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Plays the live link of the channel given in the "channel" extra, with the other live channels
 * listed below it; picking one opens it in place of this one.
 */
public class LiveChannelPlayerActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate before loadLiveChannels runs, because the callback uses it for both the
     * snackbar and the adapter.
     */
    private RecyclerView channelList;
    /**
     * Filled by the API callback; each call to loadLiveChannels appends to this list rather than
     * replacing it.
     */
    private ArrayList<Channel> channels = new ArrayList<>();

    private void loadLiveChannels() {
        // The token is built by AppUtils for this same endpoint and sent with the POST.
        ApiClient.getInstance().postWithToken("get_all_live_channels", AppUtils.createAuthToken(this, "http://apps.newsportal.example/v1-4/webapi/get_all_live_channels", ""), new ResponseCallback<JSONObject>() {
            @Override
            public void onResult(Boolean success, JSONObject object) {
                try {
                    // Three-state result: null is treated as no connection, false leaves the grid
                    // empty with no message, and true carries the channel array under "msg".
                    if (success == null) {
                        AppUtils.showSnackbar(channelList, "No Internet.");
                    } else if (success) {
                        JSONArray arr = object.getJSONArray("msg");
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject channelObj = arr.getJSONObject(i);
                            // getString throws if any of the five keys is missing, which jumps to
                            // the catch. Channels parsed before that stay in the list, but no
                            // adapter is set.
                            channels.add(new Channel(channelObj.getString("pk_id"), channelObj.getString("channel_name"),
                                    channelObj.getString("img"), channelObj.getString("hex_color"), channelObj.getString("live_link")));
                        }
                        channelList.setAdapter(new TvChannelListAdapter(channels, true, true));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tracker tracker = ((PakistanCurrentAffairs) getApplication()).getTracker();
        tracker.setScreenName("LiveChannelPlayerActivity");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        setContentView(R.layout.activity_live_channel_player);
        // Callers must pass a Channel under "channel"; the title and the stream URI are read
        // straight from it.
        Channel channel = getIntent().getParcelableExtra("channel");
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(channel.getName());

        VideoView videoView = (VideoView) findViewById(R.id.video_view);
        videoView.setVideoURI(Uri.parse(channel.getLiveLink()));
        videoView.start();

        channelList = (RecyclerView) findViewById(R.id.tv_channel_grid);
        channelList.setLayoutManager(new GridLayoutManager(this, 3));
        // Called last, after channelList has its layout manager, so the adapter set in the
        // callback has a grid to lay out into.
        loadLiveChannels();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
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
