/*
 * Lists the columns of one columnist, passed as the Parcelable "columnist" intent extra, under a
 * collapsing toolbar titled with the columnist's name, and sets up banner and interstitial ads
 * from stored preferences. onCreate logs a screen view, sets the layout and calls initViews.
 * initViews binds the views, starts loadColumns and loadAds, and makes the no-internet view a
 * retry button. A non-empty first page creates a DailyColumnsAdapter over the shared columns list
 * and registers the activity as its load-more listener, so perform appends later pages to the same
 * list. Both loads mix null entries in with the columns, and perform also adds a trailing null
 * while a page is pending.
 */
package com.selbera.pakistancurrentaffairs.ui;

import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.AdView;
import com.selbera.pakistancurrentaffairs.PakistanCurrentAffairs;
import com.selbera.pakistancurrentaffairs.R;
import com.selbera.pakistancurrentaffairs.adapter.DailyColumnsAdapter;
import com.selbera.pakistancurrentaffairs.model.Column;
import com.selbera.pakistancurrentaffairs.model.Columnist;
import com.selbera.pakistancurrentaffairs.utils.ActionCallback;
import com.selbera.pakistancurrentaffairs.utils.AppPreferences;
import com.selbera.pakistancurrentaffairs.utils.AppUtils;
import com.selbera.pakistancurrentaffairs.utils.api.ApiClient;
import com.selbera.pakistancurrentaffairs.utils.api.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity used to load Columns by a columnist
 */

public class ColumnByColumnistIDActivity extends AppCompatActivity implements ActionCallback {
    /**
     * Read from the intent in initViews. Its id is sent with every request and also starts the
     * token input.
     */
    private Columnist columnist;
    private Toolbar toolbar;
    private RecyclerView columnList;
    private RecyclerView.LayoutManager layoutManager;
    private DailyColumnsAdapter columnAdapter;
    /**
     * Shared by both loads and by the adapter. loadColumns does not clear it, so each first-page
     * call appends to whatever rows are already there.
     */
    private ArrayList<Column> columns = new ArrayList<>();
    private ContentLoadingProgressBar loader;

    /**
     * Counts columns requested, not rows, because null slots are not counted. After a 10-column
     * first page the list holds 11 rows while the next offset is 10.
     */
    private int pageOffset = 0;
    /**
     * Source of the ad unit ids and of the stored interstitial counter that loadAds reads and
     * writes.
     */
    private AppPreferences helper;
    private LinearLayout adContainer;
    private LinearLayout noInternetView;

    /**
     * Method which is responsible for loading views into the layout and
     * starting the loading of columns and ads
     */
    private void initViews() {
        //get columnist which is sent within Intent extra
        columnist = getIntent().getParcelableExtra("columnist");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Any exception during toolbar setup, such as a missing action bar or columnist, is shown
        // in an error dialog, and initViews goes on with the rest.
        try {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
            collapsingToolbarLayout.setTitle(columnist.getName() + "'s Columns");
            AppUtils.setStatusBarColor(ColumnByColumnistIDActivity.this, R.color.defaul_txt_color_dark);
        } catch (Exception e) {
            AppUtils.showErrorDialog(ColumnByColumnistIDActivity.this, e.getMessage());
        }

        // Must be created before loadAds runs below, because loadAds reads every ad setting
        // through it.
        helper = new AppPreferences(ColumnByColumnistIDActivity.this);
        columnList = (RecyclerView) findViewById(R.id.column_list);
        layoutManager = new LinearLayoutManager(this);
        columnList.setLayoutManager(layoutManager);
        columnList.setHasFixedSize(true);

        loader = (ContentLoadingProgressBar) findViewById(R.id.loader);
        //change loader color
        loader.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), android.graphics.PorterDuff.Mode.MULTIPLY);

        adContainer = (LinearLayout) findViewById(R.id.ad_container);
        noInternetView = (LinearLayout) findViewById(R.id.no_internet);

        // Both calls come after every view is bound: loadColumns toggles the loader, list and
        // no-internet view, and loadAds adds to adContainer.
        loadColumns();
        loadAds();

        noInternetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadColumns();
            }
        });
    }

    /**
     * A banner is built only when the stored banner id is non-empty and differs from the literal
     * it is compared with. The same test gates the interstitial id.
     */
    private void loadAds(){
        AdRequest adRequest = new AdRequest.Builder().build();
        if (helper.getBannerAdUnitId().length() > 0) {
            if (!helper.getBannerAdUnitId().equals("PCA | ")) {
                final AdView adView = new AdView(this);
                adView.setAdUnitId(helper.getBannerAdUnitId());
                adView.setAdSize(AdSize.SMART_BANNER);

                // runOnUiThread runs the action at once when called on the main thread, as it is
                // from onCreate, so the view is added before loadAd is called.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adContainer.addView(adView);
                    }
                });
                adContainer.setVisibility(View.VISIBLE);
                adView.loadAd(adRequest);
            }
        }
        // the interstitial is shown only after the counter has passed 2, then the counter restarts
        if (helper.getInterstitialCount() > 2) {
            if (helper.getInterstitialAdUnitId().length() > 0) {
                if (!helper.getInterstitialAdUnitId().equals("PCA | ")) {
                    final InterstitialAd interstitialAd = new InterstitialAd(this);
                    interstitialAd.setAdUnitId(helper.getInterstitialAdUnitId());
                    interstitialAd.loadAd(adRequest);
                    // The listener is set just after loadAd, and show runs only from onAdLoaded,
                    // once the ad reports that it has loaded.
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            if (interstitialAd.isLoaded()) {
                                interstitialAd.show();
                            }
                        }
                    });
                    helper.setInterstitialCount(0);
                }
            }
        } else {
            // Counts openings: stored values 0, 1 and 2 become 1, 2 and 3, and the opening that
            // finds 3 shows the interstitial and writes 0. If that opening has no usable
            // interstitial id, the counter is neither reset nor increased.
            helper.setInterstitialCount(helper.getInterstitialCount() + 1);
        }

    }

    /**
     * Requests the first page at offset 0, with the columnist id followed by "0" as the token
     * input. It resets neither pageOffset nor columns.
     */
    private void loadColumns() {
        noInternetView.setVisibility(View.GONE);
        columnList.setVisibility(View.GONE);
        loader.setVisibility(View.VISIBLE);
        Map<String, String> params = new HashMap<>();
        params.put("offset", "0");
        params.put("columnist_id", String.valueOf(columnist.getId()));
        ApiClient.getInstance().postWithTokenAndParams("get_daily_columns_by_columnist_id",
                AppUtils.createAuthToken(ColumnByColumnistIDActivity.this,
                        "http://service.example/v1-4/webapi/get_daily_columns_by_columnist_id",
                        columnist.getId() + "0"),
                params, new ResponseCallback<JSONObject>() {
                    @Override
                    public void onResult(Boolean success, JSONObject response) {
                        // Hidden outside the try, so the loader goes away even when parsing
                        // throws.
                        loader.setVisibility(View.GONE);
                        try {
                            if (success != null) {
                                if (success) {
                                    if (response != null) {
                                        // Only JSONException is caught here. Each entry needs all
                                        // ten string keys, and a missing one ends the loop before
                                        // the adapter is attached.
                                        JSONArray j = response.getJSONArray("msg");
                                        for (int i = 0; i < j.length(); i++) {

                                            // A null slot goes where the next row is 6, 12,
                                            // 18, ..., the rows the adapter shows as ads.
                                            if (columns.size() > 1) {
                                                if (columns.size() % 6 == 0) {
                                                    columns.add(null);
                                                }
                                            }
                                            JSONObject o = j.getJSONObject(i);
                                            Column column = new Column(o.getString("pk_id"),
                                                    o.getString("column_name"),
                                                    o.getString("column_link"),
                                                    o.getString("columnist_id"),
                                                    o.getString("columnist_name"),
                                                    o.getString("col_img"),
                                                    o.getString("paper_id"),
                                                    o.getString("paper_name"),
                                                    o.getString("date"),
                                                    o.getString("total_views"));

                                            columns.add(column);
                                        }
                                        columnList.setVisibility(View.VISIBLE);
                                        // Each first-page success that brings rows creates a new
                                        // adapter and registers the listener again. An empty array
                                        // only shows a snackbar.
                                        if (columns.size() > 0) {
                                            columnAdapter = new DailyColumnsAdapter(columns, columnList);
                                            columnAdapter.setOnLoadMoreListener(ColumnByColumnistIDActivity.this);
                                            columnList.setAdapter(columnAdapter);
                                        } else {
                                            AppUtils.showSnackbar(columnList, "No Column against this Columnist right now");
                                        }
                                    }
                                } else {
                                    AppUtils.showSnackbar(columnList, "No Column against this Columnist right now");
                                }
                            } else {
                                AppUtils.showSnackbar(columnList, "No Internet.");
                                noInternetView.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void perform() {
        // Next page offset, for example 0 becomes 10 and then 20. A request that gets no answer
        // gives it back.
        pageOffset += 10;
        // A trailing null row is appended and announced while the page is pending; with 11 rows it
        // sits at index 11.
        columns.add(null);
        columnAdapter.notifyItemInserted(columns.size() - 1);
        Map<String, String> params = new HashMap<>();
        params.put("offset", String.valueOf(pageOffset));
        params.put("columnist_id", String.valueOf(columnist.getId()));
        // The token input is the columnist id followed by the new offset, so an id of 7 at offset
        // 10 gives "710".
        ApiClient.getInstance().postWithTokenAndParams("get_daily_columns_by_columnist_id",
                AppUtils.createAuthToken(ColumnByColumnistIDActivity.this,
                        "http://service.example/v1-4/webapi/get_daily_columns_by_columnist_id",
                        columnist.getId() + String.valueOf(pageOffset)),
                params, new ResponseCallback<JSONObject>() {
                    @Override
                    public void onResult(Boolean success, JSONObject response) {
                        // The pending row is removed on every answer without a size check, which
                        // relies on the null added before the request still being last.
                        columns.remove(columns.size() - 1);
                        columnAdapter.notifyItemRemoved(columns.size());
                        // A false answer says there is no next page: loading stays closed.
                        if (success == null || success)
                            columnAdapter.finishLoading();
                        try {
                            if (success != null) {
                                if (success) {
                                    if (response != null) {
                                        JSONArray j = response.getJSONArray("msg");
                                        // For example, with 11 rows before this page the first new
                                        // column goes to index 11. Then 12 is a multiple of 6, so
                                        // a null goes there and the next column goes to 13. The
                                        // range notice from pageStart counts those nulls as well.
                                        int pageStart = columns.size();
                                        for (int i = 0; i < j.length(); i++) {

                                            // Same spacing as the first page, by the row index
                                            // across pages.
                                            if (columns.size() > 1) {
                                                if (columns.size() % 6 == 0) {
                                                    columns.add(null);
                                                }
                                            }
                                            JSONObject o = j.getJSONObject(i);
                                            Column column = new Column(o.getString("pk_id"),
                                                    o.getString("column_name"),
                                                    o.getString("column_link"),
                                                    o.getString("columnist_id"),
                                                    o.getString("columnist_name"),
                                                    o.getString("col_img"),
                                                    o.getString("paper_id"),
                                                    o.getString("paper_name"),
                                                    o.getString("date"),
                                                    o.getString("total_views"));
                                            columns.add(column);
                                        }
                                        columnAdapter.notifyItemRangeInserted(pageStart, columns.size() - pageStart);
                                    }
                                } else {
                                    AppUtils.showSnackbar(columnList, "End of the list.");
                                }
                            } else {
                                pageOffset -= 10;
                                AppUtils.showSnackbar(columnList, "No Internet.");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * The tracker comes from the Application cast to PakistanCurrentAffairs, and the screen view
     * is sent before the layout is set. initViews must follow setContentView because it looks up
     * views by id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //add Google Analytics tracker
        Tracker mTracker = ((PakistanCurrentAffairs) getApplication()).getTracker();
        mTracker.setScreenName("ColumnByColumnistIDActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        setContentView(R.layout.activity_columbycolumnistid);
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow enabled in initViews closes the activity, and the item is still passed to
        // super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Start and stop are reported to GoogleAnalytics for its automatic activity reports,
        // paired across onStart and onStop.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
