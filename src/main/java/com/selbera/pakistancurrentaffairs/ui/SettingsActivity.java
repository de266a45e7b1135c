/*
 * Single-screen settings activity whose one switch shows and edits the notification preference in
 * AppPreferences. Home-up closes it, and analytics records the screen.
 */
package com.selbera.pakistancurrentaffairs.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.CompoundButton;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.selbera.pakistancurrentaffairs.PakistanCurrentAffairs;
import com.selbera.pakistancurrentaffairs.R;
import com.selbera.pakistancurrentaffairs.utils.AppPreferences;

/**
 * Turns push notifications on or off.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tracker tracker = ((PakistanCurrentAffairs) getApplication()).getTracker();
        tracker.setScreenName("SettingsActivity");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        setContentView(R.layout.activity_settings);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Settings");

        // Declared final so the anonymous listener below can capture it.
        final AppPreferences prefs = new AppPreferences(this);
        SwitchCompat notifSwitch = (SwitchCompat) findViewById(R.id.switch_notif);
        // The checked state is set before the listener is attached, so loading the stored value
        // does not write it back. The switch is on when nothing is stored.
        notifSwitch.setChecked(prefs.isEditNotif());
        notifSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is saved at once through apply(); nothing else here reacts to the
                // change.
                prefs.setEditNotif(isChecked);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only home is handled; other items go straight to super.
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
