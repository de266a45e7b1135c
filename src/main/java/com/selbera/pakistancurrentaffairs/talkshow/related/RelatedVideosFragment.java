/*
 * Shows a paged list of videos for one talk show, whose id comes from the fragment's "talkshow_id"
 * argument. onCreateView reads that id and binds the views. onActivityCreated then starts the
 * first request through loadVideos and makes the no-internet view a retry button. A non-empty
 * first page builds a RelatedVideoAdapter over the shared videos list and registers the fragment
 * as its load-more listener, so perform later appends further pages to that same list. Both
 * requests post to the same endpoint with an offset and a token input made of the id plus that
 * offset, and turn each entry of the "msg" array into a VideoItem.
 */
package com.selbera.pakistancurrentaffairs.talkshow.related;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.selbera.pakistancurrentaffairs.R;
import com.selbera.pakistancurrentaffairs.adapter.RelatedVideoAdapter;
import com.selbera.pakistancurrentaffairs.model.VideoItem;
import com.selbera.pakistancurrentaffairs.utils.ActionCallback;
import com.selbera.pakistancurrentaffairs.utils.AppUtils;
import com.selbera.pakistancurrentaffairs.utils.DividerItemDecoration;
import com.selbera.pakistancurrentaffairs.utils.api.ApiClient;
import com.selbera.pakistancurrentaffairs.utils.api.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment providing the Related videos layout
 */

public class RelatedVideosFragment extends Fragment implements ActionCallback {
    /**
     * Read in onCreateView before any request is made. It is sent as the talkshow_id parameter and
     * also starts the token input of each request.
     */
    private String talkshowId;
    private RecyclerView relatedList;
    private RecyclerView.LayoutManager layoutManager;
    private RelatedVideoAdapter adapter;
    /**
     * Rows the adapter shows. loadVideos replaces it with a new list, and perform appends to it,
     * using a null entry as a placeholder row while a page is pending.
     */
    private ArrayList<VideoItem> videos;
    private ContentLoadingProgressBar loader;
    /**
     * Offset of the last page requested. The first load uses 0, and each scroll to the end adds
     * 10, so requests go 0, 10, 20, ... A request that gets no answer gives its 10 back.
     */
    private int pageOffset = 0;
    /**
     * Shown only when the first-page call answers with a null success; clicking it runs loadVideos
     * again.
     */
    private LinearLayout noInternetView;

    /**
     * Method to be called from onCreateView() method
     * which attaches the UI elements with the inflated view
     */
    private void initViews(View view) {
        relatedList = (RecyclerView) view.findViewById(R.id.related_shows_list);
        layoutManager = new LinearLayoutManager(getActivity());
        relatedList.setLayoutManager(layoutManager);
        relatedList.addItemDecoration(new DividerItemDecoration(getActivity()));

        loader = (ContentLoadingProgressBar) view.findViewById(R.id.loader);
        //change loader color
        loader.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), android.graphics.PorterDuff.Mode.MULTIPLY);
        noInternetView = (LinearLayout) view.findViewById(R.id.no_internet);
    }

    /**
     * Starts over from the first page. It clears the list and the offset so a retry does not mix
     * old rows with new ones, shows only the loader, and then requests offset 0.
     */
    private void loadVideos() {
        videos = new ArrayList<>();
        pageOffset = 0;
        noInternetView.setVisibility(View.GONE);
        loader.setVisibility(View.VISIBLE);
        relatedList.setVisibility(View.GONE);
        Map<String, String> params = new HashMap<>();
        params.put("offset", "0");
        params.put("talkshow_id", talkshowId);
        // The token input is the id followed by the offset, so an id of "42" gives "420" here.
        ApiClient.getInstance().postWithTokenAndParams("get_videos_by_talkshow_id",
                AppUtils.createAuthToken(getActivity(), "http://service.example/v1-4/webapi/get_videos_by_talkshow_id",
                        talkshowId + "0"),
                params, new ResponseCallback<JSONObject>() {
                    @Override
                    public void onResult(Boolean success, JSONObject response) {
                        try {
                            // Hidden first, before any parsing, so the loader goes away even when
                            // a JSON key is missing and the catch below is reached.
                            loader.setVisibility(View.GONE);
                            // success has three states: null is treated as no connection, false as
                            // an empty result, and true as data held in response.
                            if (success != null) {
                                if (success) {
                                    if (response != null) {
                                        // Each entry must carry all thirteen string keys. A
                                        // missing one throws and ends the loop, and because the
                                        // adapter is attached only after the loop, the rows added
                                        // so far stay unshown.
                                        JSONArray j = response.getJSONArray("msg");
                                        for (int i = 0; i < j.length(); i++) {
                                            JSONObject o = j.getJSONObject(i);
                                            VideoItem item = new VideoItem(o.getString("pk_id"),
                                                    o.getString("name"),
                                                    o.getString("img"),
                                                    o.getString("app_link"),
                                                    o.getString("timestamp"),
                                                    o.getString("talkshow_id"),
                                                    o.getString("talkshow_name"),
                                                    o.getString("channel_name"),
                                                    o.getString("channel_img"),
                                                    o.getString("channel_id"),
                                                    o.getString("total_comments"),
                                                    o.getString("total_views"),
                                                    o.getString("player_type"));

                                            videos.add(item);
                                        }

                                        // The list is made visible even when it is empty. The
                                        // load-more listener is registered only here, and only
                                        // when the first page brought at least one video.
                                        relatedList.setVisibility(View.VISIBLE);
                                        if (videos.size() > 0) {
                                            adapter = new RelatedVideoAdapter(videos, relatedList);
                                            adapter.setLoadMoreListener(RelatedVideosFragment.this);
                                            relatedList.setAdapter(adapter);
                                        } else {
                                            AppUtils.showSnackbar(getView(), "End of the list.");
                                        }
                                    }
                                } else {
                                    AppUtils.showSnackbar(getView(), "End of the list.");
                                }
                            } else {
                                AppUtils.showSnackbar(getView(), "No Internet.");
                                noInternetView.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Runs after onCreateView, so initViews has already bound the loader, list and no-internet
     * view that loadVideos uses.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadVideos();
        noInternetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadVideos();
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_video_related, container, false);
        // getArguments() must have been set by whoever created this fragment; without arguments
        // this line throws.
        talkshowId = getArguments().getString("talkshow_id");
        initViews(v);
        return v;
    }

    /**
     * Callback method to perform when the list is scrolled to the
     * very end
     */
    @Override
    public void perform() {
        // The offset is advanced before sending, for example from 10 to 20 for the third page. A
        // null placeholder row is then appended and the adapter is notified; with 10 videos it
        // sits at index 10.
        pageOffset += 10;
        videos.add(null);
        adapter.notifyItemInserted(videos.size() - 1);
        Map<String, String> params = new HashMap<>();
        params.put("offset", String.valueOf(pageOffset));
        params.put("talkshow_id", talkshowId);
        // The token input is the id followed by the new offset, so an id of "42" at offset 20
        // gives "4220".
        ApiClient.getInstance().postWithTokenAndParams("get_videos_by_talkshow_id",
                AppUtils.createAuthToken(getActivity(), "http://service.example/v1-4/webapi/get_videos_by_talkshow_id",
                        talkshowId + String.valueOf(pageOffset)),
                params, new ResponseCallback<JSONObject>() {
                    @Override
                    public void onResult(Boolean success, JSONObject response) {
                        try {
                            // Removes the placeholder whatever the answer, and resetLoading is
                            // called for false answers too. With 10 videos the list goes from 11
                            // rows back to 10, and row 10 is reported removed. The size check
                            // keeps remove from throwing on an empty list.
                            if (videos.size() > 0) {
                                videos.remove(videos.size() - 1);
                                adapter.notifyItemRemoved(videos.size());
                                adapter.resetLoading();
                            }
                            if (success != null) {
                                if (success) {
                                    if (response != null) {
                                        JSONArray j = response.getJSONArray("msg");
                                        // pageStart is the first index of the new rows, so the
                                        // range notice covers only this page. For example, 10 new
                                        // rows after 10 existing ones are reported at 10 to 19.
                                        int pageStart = videos.size();
                                        for (int i = 0; i < j.length(); i++) {
                                            JSONObject o = j.getJSONObject(i);

                                            VideoItem item = new VideoItem(o.getString("pk_id"),
                                                    o.getString("name"),
                                                    o.getString("img"),
                                                    o.getString("app_link"),
                                                    o.getString("timestamp"),
                                                    o.getString("talkshow_id"),
                                                    o.getString("talkshow_name"),
                                                    o.getString("channel_name"),
                                                    o.getString("channel_img"),
                                                    o.getString("channel_id"),
                                                    o.getString("total_comments"),
                                                    o.getString("total_views"),
                                                    o.getString("player_type"));
                                            videos.add(item);
                                        }
                                        adapter.notifyItemRangeInserted(pageStart, videos.size() - pageStart);
                                    }
                                } else {
                                    AppUtils.showSnackbar(getView(), "End of the list.");
                                }
                            } else {
                                pageOffset -= 10;
                                AppUtils.showSnackbar(getView(), "No Internet.");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
