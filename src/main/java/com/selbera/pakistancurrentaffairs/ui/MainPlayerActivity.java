/*
 * Plays a VideoItem from the "video" extra in a WebView and pages three tabs below it: info,
 * related videos and comments. Info and comments receive the whole video through one shared
 * Bundle, while related videos gets only the talk show id.
 */
package com.selbera.pakistancurrentaffairs.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.selbera.pakistancurrentaffairs.PakistanCurrentAffairs;
import com.selbera.pakistancurrentaffairs.R;
import com.selbera.pakistancurrentaffairs.adapter.TabsPagerAdapter;
import com.selbera.pakistancurrentaffairs.model.VideoItem;
import com.selbera.pakistancurrentaffairs.talkshow.related.RelatedVideosFragment;
import com.selbera.pakistancurrentaffairs.talkshow.related.VideoCommentFragment;
import com.selbera.pakistancurrentaffairs.talkshow.related.VideoInfoFragment;

import java.util.ArrayList;

/**
 * Plays the video given in the "video" extra and shows its info, related videos and comments in
 * tabs.
 */
public class MainPlayerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tracker tracker = ((PakistanCurrentAffairs) getApplication()).getTracker();
        tracker.setScreenName("MainPlayerActivity");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        setContentView(R.layout.activity_main_player);
        // The activity requires this extra; the title, the player URL and the tab arguments are
        // all read from it.
        VideoItem video = getIntent().getParcelableExtra("video");
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(video.getName());

        WebView player = (WebView) findViewById(R.id.player);
        // JavaScript is enabled for the player page. The plain WebViewClient keeps links and
        // redirects inside this WebView instead of handing them to a browser.
        player.getSettings().setJavaScriptEnabled(true);
        player.setWebViewClient(new WebViewClient());
        player.loadUrl(video.getAppLink());

        // One Bundle is shared by the info and comment fragments; both get the video under the
        // "video" key.
        Bundle videoArgs = new Bundle();
        videoArgs.putParcelable("video", video);
        Bundle relatedArgs = new Bundle();
        relatedArgs.putString("talkshow_id", video.getTalkshowId());
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(new VideoInfoFragment());
        fragments.add(new RelatedVideosFragment());
        fragments.add(new VideoCommentFragment());
        // Indices follow the add order above: 0 info, 1 related, 2 comments. Reordering the adds
        // without changing these lines gives fragments the wrong arguments.
        fragments.get(0).setArguments(videoArgs);
        fragments.get(1).setArguments(relatedArgs);
        fragments.get(2).setArguments(videoArgs);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        // setupWithViewPager below builds the tabs from this adapter's pages, so the adapter has
        // to be set first.
        viewPager.setAdapter(new TabsPagerAdapter(getSupportFragmentManager(), fragments, this, 2));
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home-up closes this activity and returns to the screen that started it.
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
