/*
 * Prepares the shared API client and the image loader once at process start. It also builds a
 * single analytics tracker on first request, which every activity fetches to send its screen-view
 * hits.
 */
package com.selbera.pakistancurrentaffairs;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.selbera.pakistancurrentaffairs.utils.api.ApiClient;

/**
 * Sets up the API client and the image loader once, and hands out the analytics tracker.
 */
public class PakistanCurrentAffairs extends Application {

    private Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // The context is passed here, while the activities later call getInstance() with no
        // argument.
        ApiClient.getInstance(this);
        // Universal Image Loader has to be initialised once before any ImageLoader.getInstance()
        // display call, so it is done at process start.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public synchronized Tracker getTracker() {
        // The synchronized method plus this null check mean callers racing on the first call all
        // get the same tracker.
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(getPackageName());
        }
        return tracker;
    }
}
