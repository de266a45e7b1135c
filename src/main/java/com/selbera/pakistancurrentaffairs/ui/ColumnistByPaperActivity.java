/*
 * Lists the columnists of one newspaper, passed in as a Columnist2 under the "paper" extra, with
 * ads, a loader and a retry panel. setupViews builds the toolbar and list and then calls
 * loadColumnists with the paper id; tapping the retry panel repeats that call. loadColumnists
 * posts to the API, turns each entry of the reply's "msg" array into a Columnist, and shows them
 * through ColumnistsAdapter with a letter-indexed drag scrollbar. ApiClient delivers the reply to
 * the callback, and a null success flag there means the request got no answer.
 */
package com.selbera.pakistancurrentaffairs.ui;

import android.os.Bundle;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.turingtechnologies.materialscrollbar.AlphabetIndicator;
import com.turingtechnologies.materialscrollbar.DragScrollBar;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.selbera.pakistancurrentaffairs.PakistanCurrentAffairs;
import com.selbera.pakistancurrentaffairs.R;
import com.selbera.pakistancurrentaffairs.adapter.ColumnistsAdapter;
import com.selbera.pakistancurrentaffairs.model.Columnist;
import com.selbera.pakistancurrentaffairs.model.Columnist2;
import com.selbera.pakistancurrentaffairs.utils.AppPreferences;
import com.selbera.pakistancurrentaffairs.utils.AppUtils;
import com.selbera.pakistancurrentaffairs.utils.api.ApiClient;
import com.selbera.pakistancurrentaffairs.utils.api.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ColumnistByPaperActivity extends AppCompatActivity{

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private LinearLayout adContainer;
    private LinearLayout noInternetView;
    private ContentLoadingProgressBar loader;
    private AppPreferences prefs;

    // columnists
    private ArrayList<Columnist> columnists;
    private ColumnistsAdapter adapter;

    private void setupViews(){
        prefs = new AppPreferences(this);
        final Columnist2 paper = getIntent().getParcelableExtra("paper");

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        // A failure while setting up the action bar is shown in an error dialog instead of ending
        // the activity; the rest of setup still runs.
        try{
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle(paper.getName());
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            AppUtils.setStatusBarColor(this, R.color.defaul_txt_color_dark);
        }catch (Exception ex){
            AppUtils.showErrorDialog(this, ex.getMessage());
        }


        recyclerView = (RecyclerView)findViewById(R.id.columnist_list);
        noInternetView = (LinearLayout) findViewById(R.id.no_internet);
        adContainer = (LinearLayout)findViewById(R.id.ad_container);
        loader = (ContentLoadingProgressBar) findViewById(R.id.loader);
        // Tints the indeterminate spinner with the accent colour by multiplying the two colours.
        loader.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorAccent),
                android.graphics.PorterDuff.Mode.MULTIPLY);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The first load starts before setupAds runs; paper must be non-null here and in the retry
        // listener.
        loadColumnists(paper.getId());

        noInternetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadColumnists(paper.getId());
            }
        });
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


        /** Interstitial is loaded on every fourth open **/
        if(prefs.getColumnistsCounter() > 2){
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
                prefs.setColumnistsCounter(0);
            }

        }else {
            prefs.setColumnistsCounter(prefs.getColumnistsCounter() + 1);
        }
    }

    public void loadColumnists(String paper_id){
        // Resets the list and shows only the loader until the callback decides what to show.
        columnists = new ArrayList<Columnist>();

        noInternetView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        loader.setVisibility(View.VISIBLE);

        Map<String, String> params = new HashMap<>();
        params.put("paper_id", paper_id);

        ApiClient.getInstance().postWithTokenAndParams("get_columnist_by_news_papers",
                AppUtils.createAuthToken(this, "http://api.example/v1-4/webapi/get_columnist_by_news_papers", paper_id),
                params, new ResponseCallback<JSONObject>() {
            @Override
            public void onResult(Boolean isSuccess, JSONObject data) {
                // Any exception in parsing or in updating the UI is reported like a network
                // failure, with the retry panel shown.
                try{
                    loader.setVisibility(View.GONE);
                    // Three outcomes: null means no answer, so the retry panel appears; true with
                    // data means parse the reply; false, or true with null data, means the server
                    // has no columnists for this paper, shown as a snackbar.
                    if(isSuccess != null){
                        if(isSuccess && data != null){
                            // getJSONArray throws when "msg" is absent; that lands in the catch
                            // and shows the retry panel.
                            final JSONArray msg = data.getJSONArray("msg");

                            for(int i =0; i<msg.length(); i++){
                                JSONObject item = msg.getJSONObject(i);

                                // Each row gets the pk_id and name, the first non-space character
                                // of the name, used as its letter, and a random colour.
                                Columnist columnist = new Columnist(
                                        item.getString("pk_id"),
                                        item.getString("name"),
                                        AppUtils.firstNonSpaceChar(item.getString("name")),
                                        AppUtils.getRandomColor(ColumnistByPaperActivity.this));
                                columnists.add(columnist);
                            }
                            // The list becomes visible even when "msg" is empty; in that case no
                            // adapter is set, so it shows no rows.
                            recyclerView.setVisibility(View.VISIBLE);


                            if (columnists.size() > 0) {
                                adapter = new ColumnistsAdapter(columnists);
                                recyclerView.setAdapter(adapter);

                                // The drag scrollbar with an alphabet indicator is added only when
                                // there is at least one columnist.
                                DragScrollBar scrollBar = new DragScrollBar(ColumnistByPaperActivity.this, recyclerView, true);
                                scrollBar.addIndicator(
                                        new AlphabetIndicator(ColumnistByPaperActivity.this),
                                        true
                                );
                            }

                        } else {
                            AppUtils.showSnackbar(recyclerView, "No Columnist against this paper right now");
                        }
                    }else {
                        AppUtils.showSnackbar(recyclerView, "No Internet.");
                        noInternetView.setVisibility(View.VISIBLE);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    AppUtils.showSnackbar(recyclerView, "No Internet.");
                    noInternetView.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application object must be PakistanCurrentAffairs to supply the shared Analytics
        // tracker.
        Tracker mTracker = ((PakistanCurrentAffairs)getApplication()).getTracker();
        mTracker.setScreenName("ColumnistByPaperActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        setContentView(R.layout.activity_columnistbypaper);

        setupViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button only finishes the activity; any other item goes straight to the
        // superclass.
        if(item.getItemId() == android.R.id.home){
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
