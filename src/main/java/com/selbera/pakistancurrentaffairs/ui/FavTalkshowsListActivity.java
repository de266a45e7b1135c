/*
 * Shows the user's favourite talkshows, read from the local database, and lets the user swipe a
 * row away to remove it. onCreate tints the status bar on Lollipop and later, then calls
 * setupViews. setupViews loads the favourites, attaches FavTalkshowsAdapter and a swipe helper,
 * and sets up ads. Swipes go through SwipeToRemoveCallback to the adapter. onPause asks the
 * adapter to commit pending removals and then sends an app broadcast.
 */
package com.selbera.pakistancurrentaffairs.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.selbera.pakistancurrentaffairs.R;
import com.selbera.pakistancurrentaffairs.adapter.FavTalkshowsAdapter;
import com.selbera.pakistancurrentaffairs.model.Talkshow;
import com.selbera.pakistancurrentaffairs.utils.AppPreferences;
import com.selbera.pakistancurrentaffairs.utils.AppUtils;
import com.selbera.pakistancurrentaffairs.utils.LocalDatabaseHelper;

import java.util.ArrayList;

/**
 * Show list of Favorite talkshows of user.
 */
public class FavTalkshowsListActivity extends AppCompatActivity{

    /**
     * Public, and the swipe callback reads it, because removeItem needs the list view.
     */
    public RecyclerView talkshowList;
    private LinearLayout adContainer;
    private RecyclerView.LayoutManager layoutManager;
    private ArrayList<Talkshow> favorites;
    private FavTalkshowsAdapter adapter;
    private Toolbar toolbar;
    private AppPreferences prefs;


    private void setupViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        try{
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle("Favorites");
        }catch (Exception ex){
            AppUtils.showErrorDialog(this, ex.getMessage());
        }


        prefs = new AppPreferences(this);
        talkshowList = (RecyclerView)findViewById(R.id.fav_talkshows_list);
        layoutManager = new LinearLayoutManager(this);
        talkshowList.setLayoutManager(layoutManager);
        adContainer = (LinearLayout)findViewById(R.id.ad_container);

        // Read once, when the activity is created; the list is not reloaded in onResume.
        favorites = new LocalDatabaseHelper(this).getFavoriteTalkshows();
        // With no favourites the adapter stays null and the list keeps its layout visibility; only
        // a snackbar is shown.
        if(favorites.size() > 0){
            adapter = new FavTalkshowsAdapter(favorites);
            talkshowList.setAdapter(adapter);
            talkshowList.setVisibility(View.VISIBLE);
        }else{
            AppUtils.showSnackbar(talkshowList,"You haven't favorited any talkshow yet.");
        }


        // attaching touch helper
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new SwipeToRemoveCallback(adapter));
        itemTouchHelper.attachToRecyclerView(talkshowList);
        setupAds();
    }

    private void setupAds(){
        /** Banner ad **/
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        if(prefs.getBannerAdUnitId().length() > 0 && !prefs.getBannerAdUnitId().equals("PCA | ")){
            final AdView adView = new AdView(this);
            adView.setAdUnitId(prefs.getBannerAdUnitId());
            adView.setAdSize(AdSize.SMART_BANNER);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adContainer.addView(adView);
                }
            });
            adContainer.setVisibility(View.VISIBLE);
            adView.loadAd(adRequest);

        }


        /** Interstitial is loaded on every fifth open **/
        if(prefs.getFavTalkshowsCounter() > 3){
            if(prefs.getInterstitialAdUnitId().length() > 0 && !prefs.getInterstitialAdUnitId().equals("PCA | ")){
                final InterstitialAd interstitial = new InterstitialAd(this);
                interstitial.setAdUnitId(prefs.getInterstitialAdUnitId());
                interstitial.loadAd(adRequest);

                interstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        if(interstitial.isLoaded()){
                            interstitial.show();
                        }
                    }
                });
                prefs.setFavTalkshowsCounter(0);
            }

        }else {
            prefs.setFavTalkshowsCounter(prefs.getFavTalkshowsCounter() + 1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fav_talkshows);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The status bar colour must be drawn by the app itself, so
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added before the colour is set.
            window.setStatusBarColor(Color.parseColor("#FF8C2219"));
        }

        setupViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_fav, menu);
        return super.onCreateOptionsMenu(menu);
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
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The adapter is null when there were no favourites, hence the guard.
        if(adapter != null){
            adapter.commitPendingRemovals();
        }
        // The broadcast with this action is sent on every pause, whether or not anything was
        // removed.
        sendBroadcast(new Intent("com.matsol.pakistancurrentaffairs.UPDATE_LISTS"));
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

    /**
     * Enables swipes only: drag flags are 0 and swipe flags are left or right, so rows cannot be
     * reordered.
     */
    private class SwipeToRemoveCallback extends ItemTouchHelper.SimpleCallback {
        FavTalkshowsAdapter adapter;
        public SwipeToRemoveCallback(FavTalkshowsAdapter adapter) {
            super(0, ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT);
            this.adapter = adapter;
        }
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Always false, because dragging is disabled and a move is never accepted.
            return false;
        }
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
            // The adapter position at swipe time is handed to the adapter, together with the list,
            // to remove that row.
            adapter.removeItem(viewHolder.getAdapterPosition(), talkshowList);
        }
    }
}
