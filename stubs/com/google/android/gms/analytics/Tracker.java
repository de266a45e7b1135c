// Stand-in for Google Analytics (com.google.android.gms.analytics.Tracker): nothing is sent; screen
// views are kept in memory so tests can read them with getScreenViews().
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final List<String> screenViews = new ArrayList<>();
    private String screenName;

    Tracker() {
    }

    public synchronized void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public synchronized void send(Map<String, String> hit) {
        if ("screenview".equals(hit.get("&t"))) {
            screenViews.add(screenName);
        }
    }

    /** The screen names sent as screen views, oldest first. */
    public synchronized List<String> getScreenViews() {
        return new ArrayList<>(screenViews);
    }
}
