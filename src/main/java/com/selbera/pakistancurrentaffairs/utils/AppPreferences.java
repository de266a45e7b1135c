/*
 * Thin wrapper over a private SharedPreferences file named "pca_prefs": each getter reads one key
 * with a default, and each setter writes one key with apply(). Boolean and counter defaults are
 * fixed in code, while the ad unit ids fall back to bundled string resources until a value is
 * stored. The counters are plain ints that callers read, change and store back.
 */
package com.selbera.pakistancurrentaffairs.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.selbera.pakistancurrentaffairs.R;
import com.selbera.pakistancurrentaffairs.model.Announcement;

/**
 * The app's settings, the stored announcement, the ad unit ids and the interstitial visit
 * counters, kept in SharedPreferences.
 */
public class AppPreferences {

    private SharedPreferences prefs;
    /**
     * Holds the ad unit ids that the app ships with, read while none is stored.
     */
    private Resources resources;

    public AppPreferences(Context context) {
        // Every instance opens the same file, so a value saved through one AppPreferences is seen
        // by any other.
        prefs = context.getSharedPreferences("pca_prefs", Context.MODE_PRIVATE);
        resources = context.getResources();
    }

    /**
     * Notifications are on until the user turns them off in settings.
     */
    public boolean isEditNotif() {
        return prefs.getBoolean("edit_notif", true);
    }

    public void setEditNotif(boolean on) {
        // apply() updates the in-memory values at once and writes to disk in the background.
        prefs.edit().putBoolean("edit_notif", on).apply();
    }

    public boolean isNotifShowable() {
        // Defaults to false, so no announcement dialog appears until a caller sets this flag after
        // storing one.
        return prefs.getBoolean("notif_showable", false);
    }

    public void setNotifShowable(boolean showable) {
        prefs.edit().putBoolean("notif_showable", showable).apply();
    }

    public Announcement getNotification() {
        // With nothing stored, this yields type 0 with an empty title and text.
        return new Announcement(prefs.getInt("notif_type", 0), prefs.getString("notif_title", ""), prefs.getString("notif_text", ""));
    }

    public void setNotification(Announcement announcement) {
        // All three parts go into one edit, so they are committed together.
        prefs.edit().putInt("notif_type", announcement.getType()).putString("notif_title", announcement.getTitle())
                .putString("notif_text", announcement.getText()).apply();
    }

    public String getSmallNativeAd() {
        // A stored value wins; the resource string is used only while the key is absent.
        return prefs.getString("small_native_ad", resources.getString(R.string.small_native_ad));
    }

    public String getAdUnitId() {
        return prefs.getString("ad_unit_id", resources.getString(R.string.ad_unit_id));
    }

    public String getBannerAdUnitId() {
        return prefs.getString("banner_ad_unit_id", resources.getString(R.string.banner_ad_unit_id));
    }

    public String getInterstitialAdUnitId() {
        return prefs.getString("interstitial_ad_unit_id", resources.getString(R.string.interstitial_ad_unit_id));
    }

    public int getInterstitialCount() {
        // Starts at 0 before anything is stored.
        return prefs.getInt("interstitial_count", 0);
    }

    public void setInterstitialCount(int count) {
        // Stores the given value as it is; incrementing or resetting is left to the caller.
        prefs.edit().putInt("interstitial_count", count).apply();
    }

    public int getColumnViewCounter() {
        return prefs.getInt("column_view_counter", 0);
    }

    public void setColumnViewCounter(int count) {
        prefs.edit().putInt("column_view_counter", count).apply();
    }

    public int getColumnistsCounter() {
        return prefs.getInt("columnists_counter", 0);
    }

    public void setColumnistsCounter(int count) {
        prefs.edit().putInt("columnists_counter", count).apply();
    }

    public int getFavTalkshowsCounter() {
        return prefs.getInt("fav_talkshows_counter", 0);
    }

    public void setFavTalkshowsCounter(int count) {
        prefs.edit().putInt("fav_talkshows_counter", count).apply();
    }

    public int getChannelTalkshowsAdCounter() {
        return prefs.getInt("channel_talkshows_ad_counter", 0);
    }

    public void setChannelTalkshowsAdCounter(int count) {
        prefs.edit().putInt("channel_talkshows_ad_counter", count).apply();
    }

    public int getTalkshowVideosAdCounter() {
        return prefs.getInt("talkshow_videos_ad_counter", 0);
    }

    public void setTalkshowVideosAdCounter(int count) {
        prefs.edit().putInt("talkshow_videos_ad_counter", count).apply();
    }
}
