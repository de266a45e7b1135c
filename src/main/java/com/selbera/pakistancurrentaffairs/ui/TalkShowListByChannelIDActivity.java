/*
 * Shows the talk shows of the channel passed in the launching intent, as a list under a collapsing
 * toolbar tinted with the channel's colour and topped by its image. onCreate records a screen view
 * and calls initViews, which finds the views, registers a list-update receiver, starts the talk
 * show request and sets up ads. The request's callback appends rows to the shared talkShows list,
 * with null entries as ad slots, and attaches a new TalkshowAdapter; refresh rebuilds the adapter
 * over the same list. The receiver registered in initViews is unregistered in onDestroy.
 */
package com.selbera.pakistancurrentaffairs.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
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
import com.selbera.pakistancurrentaffairs.adapter.TalkshowAdapter;
import com.selbera.pakistancurrentaffairs.model.Channel;
import com.selbera.pakistancurrentaffairs.model.TalkShow;
import com.selbera.pakistancurrentaffairs.utils.ActionCallback;
import com.selbera.pakistancurrentaffairs.utils.AppPreferences;
import com.selbera.pakistancurrentaffairs.utils.AppUtils;
import com.selbera.pakistancurrentaffairs.utils.ListUpdateReceiver;
import com.selbera.pakistancurrentaffairs.utils.api.ApiClient;
import com.selbera.pakistancurrentaffairs.utils.api.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TalkShowListByChannelIDActivity extends AppCompatActivity implements ActionCallback, ListUpdateReceiver.ListUpdateListener {

    /**
     * Read from the intent extra "channel"; initViews and loadTalkShows dereference it directly
     * for the title, colour, image, request parameter and token.
     */
    private Channel channel;
    private RecyclerView talkshowList;
    private ContentLoadingProgressBar loader;
    private RecyclerView.LayoutManager layoutManager;
    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbar;
    private ImageView channelImage;
    /**
     * Backing list for every adapter built here, holding TalkShow rows and null ad-slot entries;
     * this class only appends to it and never clears it.
     */
    private ArrayList<TalkShow> talkShows = new ArrayList<>();
    private AppPreferences prefs;
    private LinearLayout adContainer, noInternetLayout;
    private TalkshowAdapter adapter;
    private ListUpdateReceiver updateReceiver;

    /**
     * Must run after setContentView, because every findViewById needs the inflated layout. The
     * loader, list and retry panel are found before loadTalkShows runs, because that method uses
     * all three.
     */
    private void initViews() {
        channel = getIntent().getParcelableExtra("channel");
        prefs = new AppPreferences(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        channelImage = (ImageView) findViewById(R.id.image);
        // A failure while setting up the action bar shows an error dialog, and the rest of
        // initViews still runs.
        try {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        } catch (Exception e) {
            AppUtils.showErrorDialog(this, e.getMessage());
        }

        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        // The channel colour must be a string that Color.parseColor accepts, such as "#RRGGBB";
        // anything else throws here, outside the try above.
        collapsingToolbar.setBackgroundColor(Color.parseColor(channel.getColor()));
        collapsingToolbar.setTitle(channel.getName() + "'s Talkshows");
        updateReceiver = new ListUpdateReceiver(this);
        // Uses the same action that VideosByTalkshowIDActivity broadcasts when a favourite
        // changes; onDestroy unregisters the receiver.
        registerReceiver(updateReceiver, new IntentFilter("com.matsol.pakistancurrentaffairs.UPDATE_LISTS"));

        ImageLoader.getInstance().displayImage(channel.getImageUrl(), channelImage);
        talkshowList = (RecyclerView) findViewById(R.id.talkshow_list);
        layoutManager = new LinearLayoutManager(this);
        talkshowList.setLayoutManager(layoutManager);

        loader = (ContentLoadingProgressBar) findViewById(R.id.loader);
        loader.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), android.graphics.PorterDuff.Mode.MULTIPLY);

        adContainer = (LinearLayout) findViewById(R.id.ad_container);
        noInternetLayout = (LinearLayout) findViewById(R.id.no_internet);

        loadTalkShows();
        initAds();

        // The no-internet panel doubles as a retry button, and loadTalkShows hides it again before
        // the new request.
        noInternetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTalkShows();
            }
        });
    }

    private void initAds() {
        AdRequest adRequest = new AdRequest.Builder().build();

        // If the stored id is empty or equals the rejected literal, no banner is created and the
        // container keeps its layout visibility.
        if (prefs.getBannerAdUnitId().length() > 0 && !prefs.getBannerAdUnitId().equals("PCA | ")) {
            final AdView adView = new AdView(this);
            adView.setAdUnitId(prefs.getBannerAdUnitId());
            adView.setAdSize(AdSize.SMART_BANNER);
            // initAds is called from onCreate on the main thread, so runOnUiThread adds the view
            // at once, before the container is made visible.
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
        if (prefs.getChannelTalkshowsAdCounter() > 3) {
            // Worked count: starting from 0, visits one to four raise the counter to 4. The fifth
            // visit sees 4 > 3, requests an interstitial and resets the counter, so one visit in
            // five gets one. Without a usable interstitial id the counter is never reset and stays
            // above 3.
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
                prefs.setChannelTalkshowsAdCounter(0);
            }
        } else {
            prefs.setChannelTalkshowsAdCounter(prefs.getChannelTalkshowsAdCounter() + 1);
        }
    }

    @Override
    public void perform() {

    }

    /**
     * Attaches a fresh adapter over the same talkShows list, which redraws every row. No request
     * is made, and no load-more listener is set on this adapter.
     */
    @Override
    public void refresh() {
        adapter = new TalkshowAdapter(talkShows, talkshowList);
        adapter.notifyDataSetChanged();
        talkshowList.setAdapter(adapter);
    }

    /**
     * Hides the list and the retry panel before posting, so only the loader is visible while the
     * request runs.
     */
    public void loadTalkShows() {
        noInternetLayout.setVisibility(View.GONE);
        talkshowList.setVisibility(View.GONE);
        loader.setVisibility(View.VISIBLE);

        Map<String, String> params = new HashMap<>();
        // The channel id is both the request parameter and the value signed into the auth token
        // together with the endpoint.
        params.put("channel_id", String.valueOf(channel.getId()));

        ApiClient.getInstance().postWithTokenAndParams("get_talkshows_by_channel_id", AppUtils.createAuthToken(this, "http://api.newsapp.example/v1-4/webapi/get_talkshows_by_channel_id", String.valueOf(channel.getId())), params, new ResponseCallback<JSONObject>() {
            @Override
            public void onResult(Boolean status, JSONObject response) {
                // Hiding the loader first means it disappears on every outcome, including a JSON
                // error.
                loader.setVisibility(View.GONE);
                // A null response or a null status both count as no connection and show the retry
                // panel. A false status shows the empty-channel message.
                if (response != null) {
                    if (status != null) {
                        try {
                            if (status) {
                                JSONArray talkshowsArray = response.getJSONArray("msg");
                                for (int i = 0; i < talkshowsArray.length(); i++) {
                                    // a null entry marks the ad slot at every sixth position
                                    if (talkShows.size() > 0 && talkShows.size() % 6 == 0) {
                                        // Example: after six shows the size is 6, so a null goes
                                        // to index 6 and the seventh show to index 7. The next
                                        // null lands at index 12 after five more shows, then at
                                        // 18.
                                        talkShows.add(null);
                                    }
                                    JSONObject talkshowItem = talkshowsArray.getJSONObject(i);
                                    // Each item needs "pk_id", "name" and "img". A missing key
                                    // throws JSONException, which ends the loop before the list is
                                    // made visible, and the error is only printed.
                                    talkShows.add(new TalkShow(talkshowItem.getString("pk_id"), talkshowItem.getString("name"), talkshowItem.getString("img")));
                                }
                                talkshowList.setVisibility(View.VISIBLE);
                                if (talkShows.size() > 0) {
                                    adapter = new TalkshowAdapter(talkShows, talkshowList);
                                    adapter.setOnLoadMoreListener(TalkShowListByChannelIDActivity.this);
                                    talkshowList.setAdapter(adapter);
                                } else {
                                    AppUtils.showSnackbar(talkshowList, "No Talkshows against this channel");
                                }
                            } else {
                                AppUtils.showSnackbar(talkshowList, "No Talkshows against this channel");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        AppUtils.showSnackbar(talkshowList, "No Internet.");
                        noInternetLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    AppUtils.showSnackbar(talkshowList, "No Internet.");
                    noInternetLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Tracker tracker = ((PakistanCurrentAffairs) getApplication()).getTracker();
        tracker.setScreenName("TalkShowListByChannelIDActivity");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        setContentView(R.layout.activity_talkshowbychannelid);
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
