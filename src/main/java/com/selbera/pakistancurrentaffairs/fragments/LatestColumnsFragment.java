/*
 * Shows the latest daily columns as a paged list with pull-to-refresh, placing null rows at a
 * fixed spacing among the columns. onCreate sends one screen-view hit through the application's
 * shared Tracker. onCreateView binds the views and already requests the first page, and
 * onActivityCreated then wires pull-to-refresh and the no-internet retry to loadFirstPage. A first
 * page with at least one column replaces columns, resets offset and installs a new
 * DailyColumnsAdapter with this fragment as its load-more listener, so the adapter calls perform
 * to append later pages to the same list. The refreshing flag tells a load that the swipe spinner
 * is already on screen.
 */
package com.selbera.pakistancurrentaffairs.fragments;

import android.graphics.Color;
import android.graphics.PorterDuff;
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
import com.selbera.pakistancurrentaffairs.adapter.DailyColumnsAdapter;
import com.selbera.pakistancurrentaffairs.model.Column;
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

public class LatestColumnsFragment extends Fragment implements ActionCallback {

	private RecyclerView columnList;
	private DailyColumnsAdapter adapter;
	private LinearLayoutManager layoutManager;
	/**
	 * Shared with the adapter; it holds Column rows mixed with null rows, and perform appends to
	 * it in place.
	 */
	private ArrayList<Column> columns;
	private ContentLoadingProgressBar progressBar;
	private SwipeRefreshLayout swipeRefresh;
	private LinearLayout noInternetView;
	/**
	 * Page size is taken as 10: loadFirstPage always sends 0, and perform adds 10 before each
	 * request.
	 */
	private int offset = 0;
	/**
	 * Set by a swipe gesture and cleared by the response that stops the swipe spinner.
	 */
	private boolean refreshing = false;


	private void initViews(View view) {
		columnList = (RecyclerView) view.findViewById(R.id.latest_video_list);
		progressBar = (ContentLoadingProgressBar) view.findViewById(R.id.loader);
		progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
		swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
		swipeRefresh.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.CYAN);
		noInternetView = (LinearLayout) view.findViewById(R.id.no_internet);
		layoutManager = new LinearLayoutManager(getActivity());
		// This load runs before onActivityCreated has set the refresh and retry listeners;
		// refreshing is still false, so it shows the progress bar.
		columnList.setLayoutManager(layoutManager);
		// Load the first page.
		loadFirstPage();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_latest_video, container, false);
		initViews(view);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Obtain the shared Tracker instance.
		PakistanCurrentAffairs application = (PakistanCurrentAffairs) getActivity().getApplication();
		// Sent once per fragment creation, before any view exists.
		Tracker mTracker = application.getTracker();
		mTracker.setScreenName("LatestColumnsFragment");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Set before the call so that loadFirstPage keeps the list and swipe spinner on
				// screen instead of swapping in the progress bar.
				refreshing = true;
				loadFirstPage();
			}
		});

		noInternetView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadFirstPage();
			}
		});

	}

	/**
	 * A new list is built on every call, so a refresh replaces the rows rather than adding to
	 * them. It replaces columns only when its adapter goes in, so after a failed refresh the list
	 * on screen keeps paging.
	 */
	private void loadFirstPage() {
		final ArrayList<Column> firstPage = new ArrayList<>();
		noInternetView.setVisibility(View.GONE);
		if (!refreshing) {
			// Hiding the list leaves the progress bar alone on screen; the list is made visible
			// again only when a response is parsed.
			columnList.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		}


		// Prepare parameters
		Map params = new HashMap();
		// The offset travels as a String in a raw Map.
		params.put("offset", "0");

		// The token is built from the full URL plus the same offset string that goes in params;
		// perform builds it the same way from its own offset.
		String authToken = AppUtils.createAuthToken(getActivity(), "http://apps.newsreader.example/v1-4/webapi/get_daily_columns", "0");

		ApiClient.getInstance().postWithTokenAndParams("get_daily_columns", authToken, params, new ResponseCallback<JSONObject>() {
			@Override
			public void onResult(Boolean success, JSONObject response) {
				// This mirrors the start of the load: a swipe refresh never showed the progress
				// bar, so it has nothing to hide.
				if (!refreshing) {
					progressBar.setVisibility(View.GONE);
				}
				// Stopping the swipe spinner and clearing refreshing together means the next
				// non-swipe load shows the progress bar again.
				if (swipeRefresh.isRefreshing()) {
					swipeRefresh.setRefreshing(false);
					refreshing = false;
				}

				try {
					if (success != null) {
						if (success) {
							if (response != null) {

								// A missing key throws JSONException, which is only logged, so the
								// spinners stop and the previous list stays in place.
								JSONArray columnsJson = response.getJSONArray("msg");

								// Example: 10 entries give columns in rows 0-5, a null in row 6
								// and columns in rows 7-10, for 11 rows in all.
								for (int i = 0; i < columnsJson.length(); i++) {
									// The null goes where the next row is 6, 12, 18, ..., the
									// rows the adapter shows as ads.
									if (firstPage.size() > 1 && firstPage.size() % 6 == 0) { // Insert a null placeholder item every six entries
										firstPage.add(null);
									}
									JSONObject columnJson = columnsJson.getJSONObject(i);
									Column column = new Column(columnJson.getString("pk_id"), columnJson.getString("column_name"),
											columnJson.getString("column_link"), columnJson.getString("columnist_id"), columnJson.getString("columnist_name"),
											columnJson.getString("col_img"), columnJson.getString("paper_id"), columnJson.getString("paper_name"),
											columnJson.getString("date"), columnJson.getString("total_views"));
									firstPage.add(column);
								}

								swipeRefresh.setVisibility(View.VISIBLE);
								columnList.setVisibility(View.VISIBLE);
								// This tests firstPage rather than the JSON array, so an empty
								// "msg" array keeps the old columns and adapter.
								if (firstPage.size() > 0) {
									columns = firstPage;
									offset = 0;
									// The old adapter's load-more listener goes with it.
									columnList.clearOnScrollListeners();
									// The adapter receives the RecyclerView as well as the shared
									// list.
									adapter = new DailyColumnsAdapter(columns, columnList);
									adapter.setOnLoadMoreListener(LatestColumnsFragment.this);
									columnList.setAdapter(adapter);

								} else {
									AppUtils.showSnackbar(getView(), "No Column to show right now");
								}
							}

						} else {
							AppUtils.showSnackbar(getView(), "No Column to show right now");
						}

					} else {
						AppUtils.showSnackbar(getView(), "No Internet.");
						if (!refreshing) {
							noInternetView.setVisibility(View.VISIBLE);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});

	}

	/**
	 * Requests the next page and appends it to columns. The first call asks for offset 10, the
	 * next for 20; a request that gets no answer gives its offset back.
	 */
	@Override
	public void perform() {
		// Incremented before the request so that both the token and params carry the new offset.
		offset += 10;
		// Add a placeholder item while loading
		columns.add(null);
		// The placeholder takes the last row while the request runs; after an 11-row first page it
		// sits at index 11.
		adapter.notifyItemInserted(columns.size() - 1);

		// Prepare parameters
		Map params = new HashMap();
		params.put("offset", String.valueOf(offset));
		String authToken = AppUtils.createAuthToken(getActivity(), "http://apps.newsreader.example/v1-4/webapi/get_daily_columns", String.valueOf(offset));
		ApiClient.getInstance().postWithTokenAndParams("get_daily_columns", authToken, params, new ResponseCallback<JSONObject>() {

			@Override
			public void onResult(Boolean success, JSONObject response) {

				// The last row is taken to be the placeholder added above and is removed before
				// any new rows arrive. After removal the size equals the old last index, so 12
				// rows drop to 11 and index 11 is reported. finishLoading is called only on this
				// path, before the result is checked.
				if (columns.size() > 0) {
					// Remove the placeholder item
					columns.remove(columns.size() - 1);
					adapter.notifyItemRemoved(columns.size());
					adapter.finishLoading();
				}

				try {
					if (success != null) {
						if (success) {
							if (response != null) {
								JSONArray columnsJsonarray = response.getJSONArray("msg");
								// pageStart marks the first new row, so one range notification
								// covers the columns and the spacer nulls. Example: from 11 rows,
								// a 10-entry page adds 10 columns plus nulls at rows 12 and 18,
								// which notifies (11, 12).
								int pageStart = columns.size();
								for (int i = 0; i < columnsJsonarray.length(); i++) {
									// Spacing follows the row index across pages, as on the first
									// page.
									if (columns.size() > 1 && columns.size() % 6 == 0) { // Insert a null placeholder item every six entries
										columns.add(null);
									}
									JSONObject columnJson = columnsJsonarray.getJSONObject(i);
									Column column = new Column(columnJson.getString("pk_id"), columnJson.getString("column_name"),
											columnJson.getString("column_link"), columnJson.getString("columnist_id"), columnJson.getString("columnist_name"),
											columnJson.getString("col_img"), columnJson.getString("paper_id"), columnJson.getString("paper_name"),
											columnJson.getString("date"), columnJson.getString("total_views"));
									columns.add(column);
								}
								adapter.notifyItemRangeInserted(pageStart, columns.size() - pageStart);
							}

						} else {
							// A false flag leaves offset at its new value, unlike the no-internet
							// branch below.
							AppUtils.showSnackbar(getView(), "End of the list.");
						}

					} else {
						offset -= 10;
						AppUtils.showSnackbar(getView(), "No Internet.");
					}

				} catch (Exception e) {
					// Any exception, including JSONException from a malformed page, is only
					// logged, and offset keeps its new value.
					e.printStackTrace();
				}

			}
		});

	}
}
