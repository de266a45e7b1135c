/*
 * Shows one column as a zoomable image, with a progress bar, a retry panel, ads and a save action.
 * onCreate logs a screen view, inflates the layout and calls setupViews. setupViews reads the
 * Column from the launching intent, wires the views, sets up ads, starts the image load and posts
 * a view statistic to the API. The image loader's callbacks switch between the loader, the scroll
 * view and the retry panel, and they drive animateLoader. Saving first checks storage permission;
 * the download runs either at once or from onRequestPermissionsResult after the user grants it.
 */
package com.selbera.pakistancurrentaffairs.ui;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.VolleyLog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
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
import com.selbera.pakistancurrentaffairs.model.Column;
import com.selbera.pakistancurrentaffairs.utils.AppPreferences;
import com.selbera.pakistancurrentaffairs.utils.AppUtils;
import com.selbera.pakistancurrentaffairs.utils.api.ApiClient;
import com.selbera.pakistancurrentaffairs.utils.api.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ColumnViewActivity extends AppCompatActivity{

    /**
     * Parcelable passed under the "column" extra; the title, the image URL, the stat call and the
     * download all read it, so it must be present.
     */
    private Column column;
    private ImageView columnImage;
    private LinearLayout adContainer, noInternetView;
    private ObjectAnimator loaderAnimator;
    private NestedScrollView scrollView;
    private ContentLoadingProgressBar loader;
    /**
     * Adds pinch zoom to columnImage; it is created once here and refreshed after each successful
     * load.
     */
    private PhotoViewAttacher photoViewAttacher;
    /**
     * Source of the ad unit ids and of the per-screen open counter that paces interstitials.
     */
    private AppPreferences prefs;
    private DisplayImageOptions imageOptions;

    private void setupViews() {
        // Shows no_img when the URL is empty or the load fails, and caches downloads on disk.
        // RGB_565 stores 2 bytes per pixel instead of 4, which halves memory for large column
        // images. Loaded images fade in over 300 ms.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.no_img)
                .showImageOnFail(R.drawable.no_img)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();

        column = getIntent().getParcelableExtra("column");
        prefs = new AppPreferences(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Title reads "<column name> By <columnist name>".
        getSupportActionBar().setTitle(column.getColumnName() + " By " +column.getColumnistName());
        AppUtils.setStatusBarColor(this, R.color.defaul_txt_color_dark);

        columnImage = (ImageView)findViewById(R.id.column_img);
        scrollView = (NestedScrollView) findViewById(R.id.scroll_view);
        photoViewAttacher = new PhotoViewAttacher(columnImage);
        loader = (ContentLoadingProgressBar) findViewById(R.id.loader);
        adContainer = (LinearLayout)findViewById(R.id.ad_container);
        noInternetView = (LinearLayout) findViewById(R.id.no_internet);

        // Ads are set up before the image request starts, so the banner does not wait on the
        // column image.
        setupAds();
        loadImage();

        // Tapping the retry panel repeats the same load; onLoadingStarted hides the panel again.
        noInternetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadImage();
            }
        });
        // Runs on every onCreate, so each time the activity is created counts as one more view.
        insertColumnStat();
    }

    private void loadImage(){
        // The three state callbacks keep exactly one of loader, scroll view and retry panel
        // visible.
        ImageLoader.getInstance().displayImage(column.getImageUrl(), columnImage, imageOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                loader.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.GONE);
                noInternetView.setVisibility(View.GONE);
                // Starts the bar animating from 0 toward 100 while the download runs.
                animateLoader(0);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                loader.setVisibility(View.GONE);
                noInternetView.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
                animateLoader(100);
                // Makes PhotoViewAttacher re-measure the new bitmap so zoom and pan fit it.
                photoViewAttacher.update();
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                loader.setVisibility(View.GONE);
                scrollView.setVisibility(View.GONE);
                noInternetView.setVisibility(View.VISIBLE);
                // Stops the bar at the 0 start point; the retry panel is now the only visible
                // state.
                animateLoader(0);
            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                // Each progress report restarts the animation from the reported current value.
                animateLoader(current);
            }
        });
    }

    private void setupAds(){
        /** Banner ad **/
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // The banner is skipped when the stored id is empty or equals the literal "PCA | ".
        if(prefs.getBannerAdUnitId().length() > 0 && !prefs.getBannerAdUnitId().equals("PCA | ")){
            final AdView adView = new AdView(this);
            adView.setAdUnitId(prefs.getBannerAdUnitId());
            adView.setAdSize(AdSize.SMART_BANNER);

            // The banner goes into adContainer, which is then made visible; the ad request is sent
            // after that.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adContainer.addView(adView);
                }
            });
            adContainer.setVisibility(View.VISIBLE);
            adView.loadAd(adRequest);

        }


        /** Interstitial is loaded on every third open **/
        if(prefs.getColumnViewCounter() > 1){
            if(prefs.getInterstitialAdUnitId().length() > 0 && !prefs.getInterstitialAdUnitId().equals("PCA | ")){
                final InterstitialAd interstitial = new InterstitialAd(this);
                interstitial.setAdUnitId(prefs.getInterstitialAdUnitId());
                interstitial.loadAd(adRequest);

                interstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // The interstitial is shown as soon as it finishes loading, on top of the
                        // column.
                        if(interstitial.isLoaded()){
                            interstitial.show();
                        }
                    }
                });
                prefs.setColumnViewCounter(0);
            }

        }else {
            prefs.setColumnViewCounter(prefs.getColumnViewCounter() + 1);
        }
    }

    private void insertColumnStat(){
        Map<String, String> params = new HashMap<>();
        params.put("column_id", column.getId());

        // The token comes from the endpoint URL plus the column id, and the same id is sent as the
        // column_id form field.
        ApiClient.getInstance().postWithTokenAndParams("insert_column_stat",
                AppUtils.createAuthToken(this, "http://api.example/v1-4/webapi/insert_column_stat", column.getId()),
                params, new ResponseCallback<JSONObject>() {
                    @Override
                    public void onResult(Boolean isSuccess, JSONObject data) {
                        try {
                            // getString throws JSONException when "success" is missing; that is
                            // caught below. Only the string "1" counts as success, and on success
                            // the call just logs.
                            if(data != null && data.getString("success").equals("1")){
                                VolleyLog.d("PCA | ", "Stat inserted!!");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Each call starts a new 5-second decelerating animation of the loader's progress up to 100.
     * The field keeps only the latest animator. ObjectAnimator exists only from Honeycomb, so
     * older devices get no animation.
     */
    public void animateLoader(int progress) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Animates the bar's "progress" property from the given value up to 100.
            loaderAnimator = ObjectAnimator.ofInt(loader, "progress", progress, 100);
            loaderAnimator.setDuration(5000);
            loaderAnimator.setInterpolator(new DecelerateInterpolator());
            loaderAnimator.start();
        }
    }

    /**
     * Below Android M the permission comes from the manifest, so the method returns true. On M and
     * later, a missing grant starts the system request with code 1 and returns false; the download
     * then waits for onRequestPermissionsResult.
     */
    public boolean checkStoragePermission(){
        boolean isAllowed = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
                isAllowed = false;
            }
        }
        return isAllowed;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application object must be PakistanCurrentAffairs for this cast to work; it supplies
        // the shared Analytics tracker.
        Tracker mTracker = ((PakistanCurrentAffairs)getApplication()).getTracker();
        mTracker.setScreenName("ColumnViewActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // The layout must be set before setupViews, because setupViews looks up every view by id.
        setContentView(R.layout.activity_column_view);


        setupViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_column_view, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            // When permission is already held, the download starts at once; otherwise it starts
            // from the permission result callback.
            case R.id.action_save:
                if(checkStoragePermission()){
                    AppUtils.downloadImage(this, column);
                }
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
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Any request code is handled the same way, and only the first result is checked. An empty
        // result array, for example a cancelled dialog, falls through to the toast.
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            AppUtils.downloadImage(this, column);
        }else{
            Toast.makeText(this, "Please Allow the permission to save this column", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The start and stop reports pair with onStop so Analytics can time the visible session.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
