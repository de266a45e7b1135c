/*
 * Shows the latest talk-show videos in a vertical list that pages in ten more at a time as the
 * user scrolls. loadVideos fetches the first page at offset 0. On a non-empty result it builds a
 * new adapter and hands it this fragment as the load-more hook. perform, that hook, appends a
 * loading row, asks for the next offset and splices the answer onto the same list. Both requests
 * share the videos list, the offset counter and the refreshing flag, and both insert null ad rows
 * by the same every-sixth rule; swipe-to-refresh and a tap on the no-internet view go back through
 * loadVideos.
 */
package com.selbera.pakistancurrentaffairs.fragments2;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.selbera.pakistancurrentaffairs.PakistanCurrentAffairs;
import com.selbera.pakistancurrentaffairs.R;
import com.selbera.pakistancurrentaffairs.adapter.LatestVideoAdapter;
import com.selbera.pakistancurrentaffairs.model.VideoItem;
import com.selbera.pakistancurrentaffairs.utils.ActionCallback;
import com.selbera.pakistancurrentaffairs.utils.AppUtils;
import com.selbera.pakistancurrentaffairs.utils.api.ApiClient;
import com.selbera.pakistancurrentaffairs.utils.api.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LatestVideoFragment extends Fragment implements ActionCallback {

    private RecyclerView videoList;
    private LatestVideoAdapter adapter;
    /**
     * Shared by both requests: it holds VideoItem rows, null entries for ad slots and, while
     * perform waits, one trailing null loading row. It is the list the current adapter was built
     * with, so each change here is followed by an adapter notify call.
     */
    private ArrayList<VideoItem> videos = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    private ContentLoadingProgressBar loader;
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayout noInternetView;
    /**
     * True only while a swipe refresh runs; loadVideos reads it to keep the list visible and the
     * centre loader hidden, since the swipe spinner shows progress instead. The callback clears it
     * when it stops the swipe spinner.
     */
    private boolean refreshing = false;
    /**
     * perform adds 10 before each request, so the first load-more asks for offset 10, the next for
     * 20, and takes it back when the request gets no answer. loadVideos starts it again from 0 with
     * the fresh list.
     */
    private int offset = 0;

    public LatestVideoFragment() {

    }

    /**
     * Binds the views from the inflated layout; it is called from onCreateView, so every field it
     * sets exists before onActivityCreated starts the first load.
     */
    private void initViews(View v) {
        videoList = (RecyclerView) v.findViewById(R.id.latest_video_list);
        loader = (ContentLoadingProgressBar) v.findViewById(R.id.loader);
        // MULTIPLY tints the spinner drawable with the accent colour.
        loader.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorAccent)
                , android.graphics.PorterDuff.Mode.MULTIPLY);
        swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.CYAN);
        noInternetView = (LinearLayout) v.findViewById(R.id.no_internet);
        layoutManager = new LinearLayoutManager(getActivity());
        videoList.setLayoutManager(layoutManager);
    }

    /**
     * Starts a fresh list on every call (first load, swipe refresh, retry). It replaces videos, with
     * a new adapter, only when a non-empty page arrives, so after a failed reload the list on
     * screen keeps paging.
     */
    private void loadVideos() {
        // Built apart from videos so the list and adapter on screen stay untouched until a usable
        // page has arrived.
        final ArrayList<VideoItem> firstPage = new ArrayList<>();
        noInternetView.setVisibility(View.GONE);
        // On a swipe refresh the list stays on screen and the swipe spinner stands in for the
        // centre loader.
        if (!refreshing) {
            videoList.setVisibility(View.GONE);
            loader.setVisibility(View.VISIBLE);
        }
        final String API_END_POINT = "get_latest_talkshow_videos";
        Map<String, String> params = new HashMap<>();
        params.put("offset", "0");

        // The token is built from the full endpoint URL plus the same offset string that goes into
        // params, here 0.
        ApiClient.getInstance().postWithTokenAndParams(API_END_POINT, AppUtils.createAuthToken(getActivity(), "http://apps.newsfeed.example/v1-4/webapi/" + API_END_POINT, "0"),
                params, new ResponseCallback<JSONObject>() {
                    @Override
                    public void onResult(Boolean callSucceed, JSONObject response) {
                        // Mirrors the start: the centre loader was only shown when this was not a
                        // swipe refresh.
                        if (!refreshing)
                            loader.setVisibility(View.GONE);
                        if (swipeRefresh.isRefreshing()) {
                            swipeRefresh.setRefreshing(false);
                            refreshing = false;
                        }
                        try {
                            // callSucceed has three states: null means no connection, true a reply
                            // to read, false a reply with nothing to show.
                            if (callSucceed == null) {
                                AppUtils.showSnackbar(getView(), "No Internet.");
                                if (!refreshing)
                                    noInternetView.setVisibility(View.VISIBLE);
                            } else if (callSucceed) {
                                if (response != null) {

                                    JSONArray videoArray = response.getJSONArray("msg");

                                    // Worked example: ten videos give eleven entries, videos at 0
                                    // to 5, null at 6, videos at 7 to 10. The null counts toward
                                    // the next multiple of six, so after the first block only five
                                    // videos sit between ads.
                                    for (int i = 0; i < videoArray.length(); i++) {
                                        // Inserts a null entry at every sixth position (6, 12,
                                        // ...), the rows the adapter shows as ads.
                                        if (firstPage.size() > 0 && firstPage.size() % 6 == 0)
                                            firstPage.add(null);
                                        JSONObject video = videoArray.getJSONObject(i);
                                        // Every listed key is required. A missing key throws
                                        // JSONException, which ends the loop, and no adapter is
                                        // set.
                                        firstPage.add(new VideoItem(video.getString("pk_id"), video.getString("name"),
                                                video.getString("img"), video.getString("app_link"), video.getString("timestamp"),
                                                video.getString("talkshow_id"), video.getString("talkshow_name"), video.getString("channel_name"),
                                                video.getString("channel_img"), video.getString("channel_id"), video.getString("total_comments"), video.getString("total_views"),
                                                video.getString("player_type")));
                                    }
                                    // Reached only if every item parsed; a JSONException skips
                                    // these lines, so on a first load the list stays hidden.
                                    swipeRefresh.setVisibility(View.VISIBLE);
                                    videoList.setVisibility(View.VISIBLE);

                                    if (firstPage.size() > 0) {
                                        videos = firstPage;
                                        offset = 0;
                                        // The old adapter's load-more listener goes with it.
                                        videoList.clearOnScrollListeners();
                                        adapter = new LatestVideoAdapter(videos, videoList);
                                        adapter.setOnLoadMoreListener(LatestVideoFragment.this);
                                        videoList.setAdapter(adapter);
                                    } else {
                                        AppUtils.showSnackbar(getView(), "No Video to show right now");
                                    }
                                }
                            } else {
                                AppUtils.showSnackbar(getView(), "No Video to show right now");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void perform(){offset+=10;
        // A trailing null row marks the pending load; it has to be the last entry, because the
        // callback removes whatever sits at the end.
        videos.add(null);
        adapter.notifyItemInserted(videos.size() - 1);
        final String API_END_POINT = "get_latest_talkshow_videos";
        Map<String, String> params = new HashMap<>();
        params.put("offset", String.valueOf(offset));

        ApiClient.getInstance().postWithTokenAndParams(API_END_POINT, AppUtils.createAuthToken(getActivity(), "http://apps.newsfeed.example/v1-4/webapi/" + API_END_POINT, String.valueOf(offset)),
                params, new ResponseCallback<JSONObject>() {
                    @Override
                    public void onResult(Boolean callSucceed, JSONObject response) {
                        // The loading row is dropped before anything else; notifyItemRemoved gets
                        // the new size, which is the index the row held, and finishLoading lets
                        // the adapter ask for another page.
                        if (videos.size() > 0) {
                            videos.remove(videos.size() - 1);
                            adapter.notifyItemRemoved(videos.size());
                            adapter.finishLoading();
                        }
                        try {
                            if (callSucceed == null) {
                                offset -= 10;
                                AppUtils.showSnackbar(getView(), "No Internet.");
                            } else if (callSucceed) {
                                if (response != null) {
                                    JSONArray videoArray = response.getJSONArray("msg");
                                    // Taken after the loading row is gone, so the range notified
                                    // below covers exactly the entries this page adds, ad nulls
                                    // included.
                                    int pageStart = videos.size();
                                    // As in loadVideos, a null entry goes at every sixth position.
                                    for (int i = 0; i < videoArray.length(); i++) {
                                        // Counting uses the whole list, so ad slots keep falling
                                        // on multiples of six across pages: with 11 entries, the
                                        // first new video goes to index 11 and a null to 12.
                                        if (videos.size() > 0 && videos.size() % 6 == 0)
                                            videos.add(null);
                                        JSONObject video = videoArray.getJSONObject(i);
                                        videos.add(new VideoItem(video.getString("pk_id"), video.getString("name"),
                                                video.getString("img"), video.getString("app_link"), video.getString("timestamp"),
                                                video.getString("talkshow_id"), video.getString("talkshow_name"), video.getString("channel_name"),
                                                video.getString("channel_img"), video.getString("channel_id"), video.getString("total_comments"), video.getString("total_views"),
                                                video.getString("player_type")));

                                    }
                                    // An empty msg array gives a count of zero.
                                    adapter.notifyItemRangeInserted(pageStart, videos.size() - pageStart);
                                }

                            } else {
                                // A false result is shown to the user as the end of the list.
                                AppUtils.showSnackbar(getView(), "End of the list.");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views bound in onCreateView exist by now, so the first load can start here.
        loadVideos();
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Set before loadVideos so the list stays visible and the centre loader stays
                // hidden.
                refreshing = true;
                loadVideos();
            }
        });

        noInternetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry is always a full first-page load, not a repeat of a failed perform.
                loadVideos();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtain the tracker from the application.
        PakistanCurrentAffairs application = (PakistanCurrentAffairs) getActivity().getApplication();
        Tracker mTracker = application.getTracker();
        mTracker.setScreenName("LatestVideoFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_latest_video, container, false);

        initViews(v);

        return v;
    }
}
