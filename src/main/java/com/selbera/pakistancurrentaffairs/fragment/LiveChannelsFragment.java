/*
 * Loads the live TV channels from the web API and shows them in a three-column grid, where a tap
 * opens the live player. loadLiveChannels hides the grid and the no-internet panel, shows the
 * spinner, and posts a token-signed request. The callback fills the channel list from the
 * response's "msg" array and sets a live-mode adapter. A null success flag shows the no-internet
 * panel, and tapping that panel runs the load again. onCreateView binds the views before
 * onActivityCreated starts the first load.
 */
package com.selbera.pakistancurrentaffairs.fragment;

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

public class LiveChannelsFragment extends Fragment {

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private TvChannelListAdapter adapter;
    /**
     * Created once per fragment instance, and each successful parse appends to it.
     */
    private ArrayList<Channel> channels = new ArrayList<>();
    private ContentLoadingProgressBar loader;
    private LinearLayout noInternetView;

    private void loadLiveChannels() {
        // Resets the screen to its loading state before every request, including retries.
        noInternetView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        loader.setVisibility(View.VISIBLE);
        // AppUtils builds the auth token from the activity and endpoint, and the request goes
        // through the ApiClient singleton.
        ApiClient.getInstance().postWithToken("get_all_live_channels", AppUtils.createAuthToken(getActivity(), "http://apps.newsportal.example/v1-4/webapi/get_all_live_channels", ""), new ResponseCallback<JSONObject>() {
            @Override
            public void onResult(Boolean success, JSONObject object) {
                try {
                    // The spinner is hidden first, so it disappears on every outcome, even when
                    // parsing fails below.
                    loader.setVisibility(View.GONE);
                    // There are three outcomes: null shows the no-internet panel, false shows a
                    // snackbar, and true with a non-null object parses the channels.
                    if (success != null) {
                        if (success) {
                            if (object != null) {
                                // Each element must have pk_id, channel_name, img, hex_color and
                                // live_link. A missing key throws, which stops the loop, keeps the
                                // channels parsed so far and sets no adapter.
                                JSONArray arr = object.getJSONArray("msg");
                                for (int i=0; i<arr.length(); i++) {
                                    JSONObject channelObj = arr.getJSONObject(i);
                                    channels.add(new Channel(
                                            channelObj.getString("pk_id"),
                                            channelObj.getString("channel_name"),
                                            channelObj.getString("img"),
                                            channelObj.getString("hex_color"),
                                            channelObj.getString("live_link")
                                    ));
                                }
                                // The grid is made visible before the empty check, so an empty
                                // result shows an empty grid alongside the snackbar.
                                recyclerView.setVisibility(View.VISIBLE);
                                if (channels.size() > 0) {
                                    // Live mode is on and finishOnSelect is off, so a tap opens
                                    // the player and leaves this screen in the back stack.
                                    adapter = new TvChannelListAdapter(channels, true, false);
                                    recyclerView.setAdapter(adapter);
                                } else {
                                    AppUtils.showSnackbar(getView(), "No Channel to show right now");
                                }
                            }
                        } else {
                            AppUtils.showSnackbar(getView(), "No Channel to show right now");
                        }
                    } else {
                        // Only this branch reveals the retry panel.
                        AppUtils.showSnackbar(getView(), "No Internet.");
                        noInternetView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    // JSON errors from parsing land here, and the spinner has already been hidden.
                    e.printStackTrace();
                }
            }
        });
    }

    private void bindViews(View v) {
        recyclerView = (RecyclerView) v.findViewById(R.id.tv_channel_grid);
        loader = (ContentLoadingProgressBar) v.findViewById(R.id.loader);
        noInternetView = (LinearLayout) v.findViewById(R.id.no_internet);
        // use a grid layout manager with three columns
        layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadLiveChannels();
        // Tapping the no-internet panel reruns the whole load, starting from the spinner.
        noInternetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadLiveChannels();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tracker gaTracker =((PakistanCurrentAffairs)getActivity().getApplication()).getTracker();
        gaTracker.setScreenName("FragmentLiveChannel");
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tv_channels, container, false);
        bindViews(v);
        return v;
    }
}
