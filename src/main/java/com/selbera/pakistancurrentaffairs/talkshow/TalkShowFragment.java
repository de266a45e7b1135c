/*
 * Shows a paged list of talk shows from one of two server endpoints, picked by the talkshow_type
 * argument. onCreateView reads the type and sets up the views, then onActivityCreated starts
 * loadTalkShows. That load fetches offset 0 and, when rows come back, installs a new adapter with
 * this fragment as its load-more listener. perform then fetches the next pages of 10 into the same
 * items list. Null entries in items stand for ad rows and for the placeholder that perform appends
 * while a page is in flight. A broadcast receiver is registered for each view and released in
 * onDestroyView, and refresh rebinds a fresh adapter over the current items.
 */
package com.selbera.pakistancurrentaffairs.talkshow;

import android.content.IntentFilter;
import android.graphics.PorterDuff;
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
import com.selbera.pakistancurrentaffairs.adapter.TalkshowAdapter;
import com.selbera.pakistancurrentaffairs.model.TalkShow;
import com.selbera.pakistancurrentaffairs.utils.ActionCallback;
import com.selbera.pakistancurrentaffairs.utils.AppUtils;
import com.selbera.pakistancurrentaffairs.utils.ListUpdateReceiver;
import com.selbera.pakistancurrentaffairs.utils.api.ApiClient;
import com.selbera.pakistancurrentaffairs.utils.api.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TalkShowFragment extends Fragment implements ActionCallback, ListUpdateReceiver.ListUpdateListener {

    /**
     * Built over items; perform changes items and then reports each change to it with the matching
     * notify call.
     */
    private TalkshowAdapter adapter;
    /**
     * Holds talk shows plus null rows; loadTalkShows swaps in a new list, while perform appends to
     * the current one.
     */
    private ArrayList<TalkShow> items = new ArrayList<>();
    private RecyclerView talkShowList;
    private LinearLayoutManager layoutManager;

    private ContentLoadingProgressBar loader;
    private LinearLayout noInternetView;

    /**
     * Sent as the page offset. It starts at 0 and each load-more raises it by 10; a load-more that
     * gets no answer takes it back.
     */
    private int offset = 0;
    /**
     * 1 picks the get_all_talkshows endpoint and 2 get_most_viewed_talkshows; it is read from the
     * talkshow_type argument in onCreateView, where a missing key gives 0, which matches neither
     * case.
     */
    private int talkShowType = 0;
    /**
     * Set in initViews and cleared in onDestroyView once it has been unregistered.
     */
    private ListUpdateReceiver updateReceiver;


    /**
     * Initializes views
     */
    private void initViews(View v) {
        updateReceiver = new ListUpdateReceiver(this);
        talkShowList = (RecyclerView) v.findViewById(R.id.talkshow_list);
        loader = (ContentLoadingProgressBar) v.findViewById(R.id.loader);
        // Tints the spinner with the accent color by multiplying its drawable's pixels with it.
        loader.getIndeterminateDrawable().setColorFilter(getContext().getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
        // The receiver is registered on the activity for each new view, so onDestroyView must
        // unregister it. It is created above so that onDestroyView's null check sees it.
        getActivity().registerReceiver(updateReceiver, new IntentFilter("com.matsol.pakistancurrentaffairs.UPDATE_LISTS"));
        noInternetView = (LinearLayout) v.findViewById(R.id.no_internet);
        layoutManager = new LinearLayoutManager(getActivity());
        talkShowList.setLayoutManager(layoutManager);
    }

    /**
     * Loads data from server and updates the recyclerview
     */
    private void loadTalkShows() {
        // Starts over from offset 0 with a new list, hiding the list and the retry view and
        // showing the loader until the callback answers.
        items = new ArrayList<>();
        offset = 0;
        noInternetView.setVisibility(View.GONE);
        talkShowList.setVisibility(View.GONE);
        loader.setVisibility(View.VISIBLE);
        Map<String, String> params = new HashMap<>();
        params.put("offset", "0");
        String endPoint = "";
        String token = "";

        // Only types 1 and 2 choose an endpoint; the token is built from that endpoint's full URL
        // and the same offset, "0", that is sent in params.
        switch (talkShowType) {
            case 1:
                endPoint += "get_all_talkshows";
                token += AppUtils.createAuthToken(getActivity(), "http://apps.newsportal.example/v1-4/webapi/get_all_talkshows", "0");
                break;
            case 2:
                endPoint += "get_most_viewed_talkshows";
                token += AppUtils.createAuthToken(getActivity(), "http://apps.newsportal.example/v1-4/webapi/get_most_viewed_talkshows", "0");
                break;
        }

        // The callback treats a null result as no connection, false as nothing to show, and true
        // with data as a page to show.
        ApiClient.getInstance().postWithTokenAndParams(endPoint, token, params, new ResponseCallback<JSONObject>() {
            @Override
            public void onResult(Boolean result, JSONObject data) {
                try {

                    // The loader is hidden before anything else, so it goes away even when parsing
                    // fails below.
                    loader.setVisibility(View.GONE);
                    if (result != null) {
                        if (result) {
                            if (data != null) {

                                // Each entry of the msg array needs pk_id, name and img; a missing
                                // key throws a JSONException, which the catch only prints, so no
                                // new adapter is set for the rows added so far.
                                JSONArray list = data.getJSONArray("msg");
                                for (int i = 0; i < list.length(); i++) {

                                    // A null row takes every sixth position of the list (6, 12,
                                    // ...), where the adapter shows an ad.
                                    if (items.size() > 0 && (items.size() % 6 == 0)) {
                                        items.add(null);
                                    }
                                    JSONObject item = list.getJSONObject(i);
                                    items.add(new TalkShow(item.getString("pk_id"), item.getString("name"), item.getString("img")));

                                }
                                talkShowList.setVisibility(View.VISIBLE);
                                // An adapter is made only when the page had rows, and it is given
                                // this fragment as its load-more listener, which leads to perform.
                                if (items.size() > 0) {
                                    adapter = new TalkshowAdapter(items, talkShowList);
                                    adapter.setOnLoadMoreListener(TalkShowFragment.this);
                                    talkShowList.setAdapter(adapter);
                                } else {
                                    AppUtils.showSnackbar(getView(), "No Talkshow to show right now");
                                }
                            }
                        } else {
                            AppUtils.showSnackbar(getView(), "No Talkshow to show right now");
                        }
                    } else {
                        // The retry view shown here reloads from offset 0 when tapped, as wired in
                        // onActivityCreated.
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
     * Loads the next page: it raises offset by 10, appends a null placeholder and tells the
     * adapter, then posts the same request as loadTalkShows, with the new offset in both params
     * and token.
     */
    @Override
    public void perform() {
        offset = offset + 10;
        items.add(null);
        adapter.notifyItemInserted(items.size() - 1);
        String token = "";
        String endPoint = "";

        Map<String, String> params = new HashMap<>();
        params.put("offset", String.valueOf(offset));

        switch (talkShowType) {
            case 1:
                endPoint += "get_all_talkshows";
                token += AppUtils.createAuthToken(getActivity(), "http://apps.newsportal.example/v1-4/webapi/get_all_talkshows", String.valueOf(offset));
                break;
            case 2:
                endPoint += "get_most_viewed_talkshows";
                token += AppUtils.createAuthToken(getActivity(), "http://apps.newsportal.example/v1-4/webapi/get_most_viewed_talkshows", String.valueOf(offset));
                break;
        }

        ApiClient.getInstance().postWithTokenAndParams(endPoint, token, params, new ResponseCallback<JSONObject>() {
            @Override
            public void onResult(Boolean result, JSONObject data) {
                try {
                    // While the request runs, the placeholder is the last entry, so it is removed
                    // before the page is appended; finishLoading is called before the result is
                    // looked at.
                    items.remove(items.size() - 1);
                    adapter.notifyItemRemoved(items.size());
                    adapter.finishLoading();

                    if (result != null) {
                        if (result) {
                            if (data != null) {
                                JSONArray list = data.getJSONArray("msg");
                                // Worked example: a first page of 10 fills 0-5, puts a null at 6,
                                // then fills 7-10, so size is 11. perform adds the placeholder at
                                // 11 and the callback removes it, so pageStart is 11. The next row
                                // goes to 11, size 12 then puts a null at 12, and one range insert
                                // covers rows and nulls alike.
                                int pageStart = items.size();
                                for (int i = 0; i < list.length(); i++) {
                                    // Because the spacing is keyed on the list size, the
                                    // every-sixth-position ad rows carry on across pages.
                                    if (items.size() > 1 && (items.size() % 6 == 0)) {
                                        items.add(null);
                                    }
                                    JSONObject item = list.getJSONObject(i);
                                    items.add(new TalkShow(item.getString("pk_id"), item.getString("name"), item.getString("img")));
                                }
                                adapter.notifyItemRangeInserted(pageStart, items.size() - pageStart);
                            }
                        } else {
                            // A false result is taken as the end of the list and leaves offset
                            // raised, so a later load-more asks for the page after it.
                            AppUtils.showSnackbar(getView(), "End of the list.");
                        }
                    } else {
                        // Only the no-connection case steps offset back, so the next load-more
                        // asks for the same page again.
                        offset = offset - 10;
                        AppUtils.showSnackbar(getView(), "No Internet.");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void refresh() {
        // Builds a fresh adapter over the current items and binds it to the list. The old
        // adapter's load-more listener goes with it, and the new one pages on as the first did.
        talkShowList.clearOnScrollListeners();
        adapter = new TalkshowAdapter(items, talkShowList);
        adapter.setOnLoadMoreListener(this);
        // The notify call runs before setAdapter; binding the adapter is what makes the list draw
        // its rows.
        adapter.notifyDataSetChanged();
        talkShowList.setAdapter(adapter);
    }

    /**
     * Runs after onCreateView has built the views that loadTalkShows touches; tapping the retry
     * view repeats the full load from offset 0.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadTalkShows();

        noInternetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTalkShows();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_talk_show, container, false);

        // The fragment needs an arguments bundle. The type is read before initViews, so every
        // later load uses it.
        talkShowType = getArguments().getInt("talkshow_type");
        initViews(v);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check and reset keep a second call from unregistering the same receiver twice,
        // which would throw IllegalArgumentException.
        if (updateReceiver != null) {
            getActivity().unregisterReceiver(updateReceiver);
            updateReceiver = null;
        }
    }
}
