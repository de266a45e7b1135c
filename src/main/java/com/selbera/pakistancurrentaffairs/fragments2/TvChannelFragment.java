/*
 * Shows every TV channel in a three-column grid, fetched with one request to get_all_channels,
 * with a no-internet view the user can tap to retry. loadChannels hides the grid and shows the
 * loader. Its callback then reveals the no-internet view, fills the channels list and sets a fresh
 * adapter, or shows a snackbar. initViews runs from onCreateView, so the views exist before
 * onActivityCreated starts the first load.
 */
package com.selbera.pakistancurrentaffairs.fragments2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.selbera.pakistancurrentaffairs.PakistanCurrentAffairs;
import com.selbera.pakistancurrentaffairs.R;
import com.selbera.pakistancurrentaffairs.adapter.TvChannelListAdapter;
import com.selbera.pakistancurrentaffairs.model.Channel;
import com.selbera.pakistancurrentaffairs.utils.AppUtils;
import com.selbera.pakistancurrentaffairs.utils.api.ApiClient;
import com.selbera.pakistancurrentaffairs.utils.api.ResponseCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TvChannelFragment extends Fragment {

    private RecyclerView recyclerView;
    private TvChannelListAdapter channelAdapter;
    private RecyclerView.LayoutManager layoutManager;
    private LinearLayout noInternetView;
    /**
     * loadChannels starts it empty on every call, as the pager rebuilds the page's view.
     */
    private ArrayList<Channel> channels = new ArrayList<>();
    private ContentLoadingProgressBar loader;

    public TvChannelFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtain the tracker from the application.
        PakistanCurrentAffairs application = (PakistanCurrentAffairs) getActivity().getApplication();
        Tracker mTracker = application.getTracker();
        mTracker.setScreenName("TvChannelFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_tv_channels, container, false);
        initViews(v);
        return v;
    }

    /**
     * The grid stays hidden and the loader shown until the reply arrives.
     */
    private void loadChannels() {
        channels = new ArrayList<>();
        noInternetView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        loader.setVisibility(View.VISIBLE);
        final String API_END_POINT = "get_all_channels";
        // This request has no offset, so the token gets an empty string as its last argument and
        // no params are sent.
        ApiClient.getInstance().postWithToken(API_END_POINT, AppUtils.createAuthToken(getActivity(), "http://apps.newsfeed.example/v1-4/webapi/" + API_END_POINT, ""),
                new ResponseCallback<JSONObject>() {
                    @Override
                    public void onResult(Boolean callSucceed, JSONObject response) {
                        try {
                            // Hidden first, so the loader goes away for every outcome that reaches
                            // the callback.
                            loader.setVisibility(View.GONE);
                            // null means the request got no connection; only in this case does the
                            // tappable retry view appear.
                            if (callSucceed == null) {
                                AppUtils.showSnackbar(getView(), "No Internet.");
                                noInternetView.setVisibility(View.VISIBLE);
                            } else if (callSucceed) {
                                if (response != null) {

                                    JSONArray channelArray = response.getJSONArray("msg");

                                    // All four keys are required; a missing one throws, the catch
                                    // below ends the load, and the grid stays hidden because it is
                                    // only shown after the loop.
                                    for (int i = 0; i < channelArray.length(); i++) {

                                        JSONObject channel = channelArray.getJSONObject(i);
                                        channels.add(new Channel(channel.getString("pk_id"), channel.getString("channel_name"),
                                                channel.getString("img"), channel.getString("hex_color")));
                                    }
                                    recyclerView.setVisibility(View.VISIBLE);
                                    // An empty array shows the grid without setting a new adapter,
                                    // so whatever adapter it already had stays, and a snackbar
                                    // explains.
                                    if (channels.size() > 0) {
                                        channelAdapter = new TvChannelListAdapter(channels, false, false);
                                        recyclerView.setAdapter(channelAdapter);
                                    } else {
                                        AppUtils.showSnackbar(getView(), "No Channel to show right now");
                                    }
                                }
                            } else {
                                AppUtils.showSnackbar(getView(), "No Channel to show right now");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void initViews(View v) {
        recyclerView = (RecyclerView) v.findViewById(R.id.tv_channel_grid);
        loader = (ContentLoadingProgressBar) v.findViewById(R.id.loader);
        noInternetView = (LinearLayout) v.findViewById(R.id.no_internet);
        // Three channels per row.
        layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The retry tap runs the same full load, which starts again from an empty list.
        loadChannels();
        noInternetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadChannels();
            }
        });
    }

}
