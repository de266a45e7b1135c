/*
 * Shows the videos of one talk show in a paged list, with a button that marks the talk show as a
 * favourite, plus banner and interstitial ads. initViews builds the TalkShow from the intent,
 * finds the views, wires the favourite button, registers a list-update receiver, then calls
 * loadVideos for the first page and initAds. loadVideos fills the shared videos list from offset 0
 * and attaches a LatestVideoAdapter with this activity as its load-more callback. perform then
 * fetches later pages by offset. Null entries in the list serve both as ad slots and as a
 * temporary loading row, so adapter notifications must track every insert and removal.
 */
package com.selbera.pakistancurrentaffairs.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.selbera.pakistancurrentaffairs.PakistanCurrentAffairs;
import com.selbera.pakistancurrentaffairs.R;
import com.selbera.pakistancurrentaffairs.adapter.LatestVideoAdapter;
import com.selbera.pakistancurrentaffairs.model.Talkshow;
import com.selbera.pakistancurrentaffairs.model.TalkShow;
import com.selbera.pakistancurrentaffairs.model.VideoItem;
import com.selbera.pakistancurrentaffairs.utils.ActionCallback;
import com.selbera.pakistancurrentaffairs.utils.AppPreferences;
import com.selbera.pakistancurrentaffairs.utils.AppUtils;
import com.selbera.pakistancurrentaffairs.utils.ListUpdateReceiver;
import com.selbera.pakistancurrentaffairs.utils.LocalDatabaseHelper;
import com.selbera.pakistancurrentaffairs.utils.api.ApiClient;
import com.selbera.pakistancurrentaffairs.utils.api.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideosByTalkshowIDActivity extends AppCompatActivity implements ActionCallback, ListUpdateReceiver.ListUpdateListener {

    private RecyclerView videoList;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Backing list for the adapter. Null entries are ad slots at every sixth position or, while
     * perform waits for a page, one loading row at the end.
     */
    private ArrayList<VideoItem> videos = new ArrayList<>();
    /**
     * Offset of the last page requested. perform raises it by 10 for each page and lowers it again
     * when a request comes back with no status.
     */
    private int offset = 0;
    /**
     * Taken straight from the intent, or built from a favourite Talkshow record. Its id drives the
     * requests, the token and the favourite state.
     */
    private TalkShow talkShow;
    private Toolbar toolbar;
    private ContentLoadingProgressBar loader;
    private ImageView image;
    private LinearLayout adContainer, noInternetLayout;
    private LatestVideoAdapter adapter;
    private FloatingActionButton favButton;
    private LocalDatabaseHelper favManager;
    private ListUpdateReceiver updateReceiver;
    private AppPreferences prefs;

    /**
     * Must run after setContentView. loadVideos is called near the end because it uses the list,
     * loader and retry panel found before it.
     */
    private void initViews() {
        favManager = new LocalDatabaseHelper(this);
        // Favourites carry a Talkshow record, which is converted to a TalkShow with the host
        // prefix removed from its image.
        if (getIntent().getBooleanExtra("from_fav", false)) {
            Talkshow favorite = getIntent().getParcelableExtra("talkshow");
            talkShow = new TalkShow(favorite.getTalkshowId(), favorite.getName(), favorite.getImageUrl().replace("http://api.newsapp.example/", ""));
        } else {
            talkShow = getIntent().getParcelableExtra("talkshow");
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        try {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
            collapsingToolbar.setTitle(talkShow.getName() + "'s Videos");
        } catch (Exception e) {
            AppUtils.showErrorDialog(this, e.getMessage());
        }

        prefs = new AppPreferences(this);

        updateReceiver = new ListUpdateReceiver(this);
        // Matches the action the favourite button broadcasts below; onDestroy unregisters it.
        registerReceiver(updateReceiver, new IntentFilter("com.matsol.pakistancurrentaffairs.UPDATE_LISTS"));

        videoList = (RecyclerView) findViewById(R.id.latest_video_list);
        layoutManager = new LinearLayoutManager(this);
        videoList.setLayoutManager(layoutManager);
        // Declares that adapter changes don't alter the RecyclerView's own size, so inserts need
        // no full relayout of the view.
        videoList.setHasFixedSize(true);

        loader = (ContentLoadingProgressBar) findViewById(R.id.loader);
        loader.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), android.graphics.PorterDuff.Mode.MULTIPLY);

        image = (ImageView) findViewById(R.id.image);
        ImageLoader.getInstance().displayImage(talkShow.getImageUrl(), image);

        favButton = (FloatingActionButton) findViewById(R.id.btn_fav);
        // Selection mirrors whether the local database already holds this talk show as a
        // favourite.
        favButton.setSelected(favManager.isFavorite(talkShow.getId()));

        favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles on the button's own selected state. An unselected button stores a record
                // with an empty first field and the talk show's id, name and image; a selected one
                // removes the favourite by id.
                if (!favButton.isSelected()) {
                    favManager.addFavorite(new Talkshow("", talkShow.getId(), talkShow.getName(), talkShow.getImageUrl()));
                    favButton.setSelected(true);
                } else {
                    favManager.removeFavorite(talkShow.getId());
                    favButton.setSelected(false);
                }
                // Broadcast after either change so screens registered for list updates, this one
                // included, can refresh.
                sendBroadcast(new Intent("com.matsol.pakistancurrentaffairs.UPDATE_LISTS"));
            }
        });

        adContainer = (LinearLayout) findViewById(R.id.ad_container);
        noInternetLayout = (LinearLayout) findViewById(R.id.no_internet);

        loadVideos();
        initAds();

        noInternetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadVideos();
            }
        });
    }

    /**
     * A banner is added whenever a usable banner unit id is stored. The interstitial depends on
     * this screen's own visit counter.
     */
    private void initAds() {
        AdRequest adRequest = new AdRequest.Builder().build();

        // An empty id or one equal to the rejected literal creates no banner.
        if (prefs.getBannerAdUnitId().length() > 0 && !prefs.getBannerAdUnitId().equals("PCA | ")) {
            final AdView adView = new AdView(this);
            adView.setAdUnitId(prefs.getBannerAdUnitId());
            adView.setAdSize(AdSize.SMART_BANNER);
            // initAds is called from onCreate on the main thread, so runOnUiThread adds the view
            // at once, before the container is shown.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adContainer.addView(adView);
                }
            });
            adContainer.setVisibility(View.VISIBLE);
            adView.loadAd(adRequest);
        }

        // An interstitial is only requested after several visits to this screen
        if (prefs.getTalkshowVideosAdCounter() > 2) {
            // Worked count: from 0, visits one to three raise the counter to 3. The fourth visit
            // sees 3 > 2, requests an interstitial and resets the counter, so one visit in four
            // gets one. Without a usable interstitial id the counter is not reset and stays above
            // 2.
            if (prefs.getInterstitialAdUnitId().length() > 0 && !prefs.getInterstitialAdUnitId().equals("PCA | ")) {
                final InterstitialAd interstitialAd = new InterstitialAd(this);
                interstitialAd.setAdUnitId(prefs.getInterstitialAdUnitId());
                interstitialAd.loadAd(adRequest);
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        }
                    }
                });
                prefs.setTalkshowVideosAdCounter(0);
            }
        } else {
            prefs.setTalkshowVideosAdCounter(prefs.getTalkshowVideosAdCounter() + 1);
        }
    }

    /**
     * Always requests offset 0 and appends to videos. The list and retry panel stay hidden while
     * the loader shows.
     */
    private void loadVideos() {
        noInternetLayout.setVisibility(View.GONE);
        videoList.setVisibility(View.GONE);
        loader.setVisibility(View.VISIBLE);

        Map<String, String> params = new HashMap<>();
        params.put("offset", "0");
        params.put("talkshow_id", String.valueOf(talkShow.getId()));

        // The token input is the talk show id followed by the offset as text, not their sum: id 57
        // at offset 0 gives "570".
        ApiClient.getInstance().postWithTokenAndParams("get_videos_by_talkshow_id", AppUtils.createAuthToken(this, "http://api.newsapp.example/v1-4/webapi/get_videos_by_talkshow_id", talkShow.getId() + String.valueOf(0)), params, new ResponseCallback<JSONObject>() {
            @Override
            public void onResult(Boolean status, JSONObject response) {
                // Hidden first, so the loader goes away on every outcome, including a JSON error.
                loader.setVisibility(View.GONE);
                try {
                    // A null status shows the retry panel and a false status shows the no-video
                    // message. A true status with a null response shows nothing and leaves the
                    // list hidden.
                    if (status != null) {
                        if (status) {
                            if (response != null) {
                                JSONArray videosArray = response.getJSONArray("msg");
                                for (int i = 0; i < videosArray.length(); i++) {
                                    // a null entry marks the ad slot at every sixth position
                                    if (videos.size() > 1 && videos.size() % 6 == 0) {
                                        // The size > 1 test skips the empty start. After six
                                        // videos a null goes to index 6, and the next one goes to
                                        // index 12 after five more.
                                        videos.add(null);
                                    }
                                    JSONObject video = videosArray.getJSONObject(i);
                                    // Every video needs all thirteen keys read here. A missing key
                                    // throws JSONException, which ends the loop before the list is
                                    // made visible, and the error is only printed.
                                    videos.add(new VideoItem(video.getString("pk_id"), video.getString("name"), video.getString("img"), video.getString("app_link"),
                                            video.getString("timestamp"), video.getString("talkshow_id"), video.getString("talkshow_name"), video.getString("channel_name"),
                                            video.getString("channel_img"), video.getString("channel_id"), video.getString("total_comments"), video.getString("total_views"),
                                            video.getString("player_type")));
                                }
                                videoList.setVisibility(View.VISIBLE);
                                if (videos.size() > 0) {
                                    adapter = new LatestVideoAdapter(videos, videoList);
                                    // This activity becomes the adapter's load-more callback, so
                                    // perform, which uses this adapter, only has one once a first
                                    // page has been attached.
                                    adapter.setOnLoadMoreListener(VideosByTalkshowIDActivity.this);
                                    videoList.setAdapter(adapter);
                                } else {
                                    AppUtils.showSnackbar(videoList, "No Video against this talkshow right now");
                                }
                            }
                        } else {
                            AppUtils.showSnackbar(videoList, "No Video against this talkshow right now");
                        }
                    } else {
                        AppUtils.showSnackbar(videoList, "No Internet.");
                        noInternetLayout.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void perform() {
        // The offset is raised before the request and lowered again if the request gets no answer.
        offset += 10;
        // null placeholder shows the loading row at the end of the list
        videos.add(null);
        // The loading row is the last entry, so its position is size - 1.
        adapter.notifyItemInserted(videos.size() - 1);
        Map<String, String> params = new HashMap<>();
        params.put("offset", String.valueOf(offset));
        params.put("talkshow_id", String.valueOf(talkShow.getId()));
        ApiClient.getInstance().postWithTokenAndParams("get_videos_by_talkshow_id", AppUtils.createAuthToken(this, "http://api.newsapp.example/v1-4/webapi/get_videos_by_talkshow_id", talkShow.getId() + String.valueOf(offset)), params, new ResponseCallback<JSONObject>() {
            @Override
            public void onResult(Boolean status, JSONObject response) {
                // The loading row is removed first in every outcome, and its old position equals
                // the new size: a size of 21 becomes 20, and position 20 is reported removed.
                // finishLoading is then called before the result is examined.
                videos.remove(videos.size() - 1);
                adapter.notifyItemRemoved(videos.size());
                adapter.finishLoading();
                try {
                    if (status != null) {
                        if (status) {
                            if (response != null) {
                                JSONArray videosArray = response.getJSONArray("msg");
                                // pageStart is taken after the loading row is removed, so the
                                // range covers the new videos and any ad slots among them.
                                // Example: from 20 rows, ten videos plus nulls at 24 and 30 give
                                // notifyItemRangeInserted(20, 12).
                                int pageStart = videos.size();
                                for (int i = 0; i < videosArray.length(); i++) {
                                    // Ad slots follow the list's positions, not the page's.
                                    if (videos.size() > 1 && videos.size() % 6 == 0) {
                                        videos.add(null);
                                    }
                                    JSONObject video = videosArray.getJSONObject(i);
                                    videos.add(new VideoItem(video.getString("pk_id"), video.getString("name"), video.getString("img"), video.getString("app_link"),
                                            video.getString("timestamp"), video.getString("talkshow_id"), video.getString("talkshow_name"), video.getString("channel_name"),
                                            video.getString("channel_img"), video.getString("channel_id"), video.getString("total_comments"), video.getString("total_views"),
                                            video.getString("player_type")));
                                }
                                adapter.notifyItemRangeInserted(pageStart, videos.size() - pageStart);
                            }
                        } else {
                            // A false status is treated as the end of the list. The offset stays
                            // raised, so a further perform asks for the page after it.
                            AppUtils.showSnackbar(videoList, "End of the list.");
                        }
                    } else {
                        // With no answer, the offset goes back to the page still missing, so the
                        // next perform requests that page again.
                        offset -= 10;
                        AppUtils.showSnackbar(videoList, "No Internet.");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Re-reads only the favourite state for the button and leaves the video list untouched. The
     * null check covers the case where the button has not been found yet.
     */
    @Override
    public void refresh() {
        if (favButton != null)
            favButton.setSelected(favManager.isFavorite(talkShow.getId()));
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Tracker tracker = ((PakistanCurrentAffairs) getApplication()).getTracker();
        tracker.setScreenName("VideosByTalkshowIDActivity");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        setContentView(R.layout.activity_videosbytalkshowid);
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sub, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (updateReceiver != null) {
            unregisterReceiver(updateReceiver);
            updateReceiver = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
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
        return super.onOptionsItemSelected(item);
    }

    /**
     * Start and stop are reported to GoogleAnalytics so it can track when this screen is visible.
     */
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
