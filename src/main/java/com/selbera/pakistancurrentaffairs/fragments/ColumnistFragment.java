/*
 * Fetches the full columnist list in one authenticated request and shows it in a vertical
 * RecyclerView with a draggable alphabet scrollbar. onCreateView inflates the layout and binds the
 * views through initViews. onActivityCreated then starts the first load and makes the no-internet
 * panel a retry button that runs the same load again. In the response callback, each entry of the
 * "msg" array becomes a Columnist carrying the first non-space character of its name and a colour
 * from AppUtils. A null success flag or any exception in the callback shows the no-internet panel,
 * while a false flag only hides the progress bar.
 */
package com.selbera.pakistancurrentaffairs.fragments;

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

import com.turingtechnologies.materialscrollbar.AlphabetIndicator;
import com.turingtechnologies.materialscrollbar.DragScrollBar;
import com.selbera.pakistancurrentaffairs.R;
import com.selbera.pakistancurrentaffairs.adapter.ColumnistsAdapter;
import com.selbera.pakistancurrentaffairs.model.Columnist;
import com.selbera.pakistancurrentaffairs.utils.AppUtils;
import com.selbera.pakistancurrentaffairs.utils.api.ApiClient;
import com.selbera.pakistancurrentaffairs.utils.api.ResponseCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ColumnistFragment extends Fragment {

	private RecyclerView columnistList;
	private RecyclerView.LayoutManager layoutManager;
	private ColumnistsAdapter adapter;
	private ContentLoadingProgressBar progressBar;
	private LinearLayout noInternetView;
	private ArrayList<Columnist> columnists;


	private void initViews(View view) {
		columnistList = (RecyclerView) view.findViewById(R.id.columnist_list);
		noInternetView = (LinearLayout) view.findViewById(R.id.no_internet);
		progressBar = (ContentLoadingProgressBar) view.findViewById(R.id.loader);
		// Tints the indeterminate spinner with the accent colour; MULTIPLY blends it with the
		// drawable's own pixels instead of replacing them.
		progressBar.getIndeterminateDrawable().setColorFilter(getContext().getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
		layoutManager = new LinearLayoutManager(getContext());
		columnistList.setLayoutManager(layoutManager);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_columnist, container, false);
		initViews(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadColumnists();

		noInternetView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadColumnists();
			}
		});

	}

	public void loadColumnists() {
		// Replaced at the start of every load, so a retry after a failure never appends to rows
		// from an earlier attempt.
		columnists = new ArrayList<>();
		noInternetView.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		// In LatestColumnsFragment the third argument carries the offset string sent as a
		// parameter; this request sends no parameter map, and the argument is empty.
		String authToken = AppUtils.createAuthToken(getContext(), "http://apps.newsreader.example/v1-4/webapi/get_all_columnists", "");
		ApiClient.getInstance().postWithToken("get_all_columnists", authToken, new ResponseCallback<JSONObject>() {
			@Override
			public void onResult(Boolean success, JSONObject response) {
				try {
					progressBar.setVisibility(View.GONE);
					// Only a null flag counts as no connection; false, or true with a null
					// response, leaves the screen with just the progress bar hidden.
					if (success != null) {
						if (success && response != null) {
							// getJSONArray and getString throw JSONException on a missing key,
							// which the catch below reports the same way as a lost connection.
							JSONArray columnistsJson = response.getJSONArray("msg");
							for (int i = 0; i < columnistsJson.length(); i++) {
								JSONObject columnistJson = columnistsJson.getJSONObject(i);
								Columnist columnist = new Columnist(columnistJson.getString("pk_id"), columnistJson.getString("name"),
										AppUtils.firstNonSpaceChar(columnistJson.getString("name")), AppUtils.getRandomColor(getContext()));
								columnists.add(columnist);
							}


							columnistList.setVisibility(View.VISIBLE);

							// An empty array makes the list visible with no adapter set and no
							// scrollbar built.
							if (columnists.size() > 0) {
								adapter = new ColumnistsAdapter(columnists);
								columnistList.setAdapter(adapter);
								// The scrollbar is bound to columnistList and given an
								// AlphabetIndicator, and it is created only once there are rows to
								// index.
								DragScrollBar scrollBar = new DragScrollBar(getContext(), columnistList, true);
								scrollBar.addIndicator(new AlphabetIndicator(getActivity()), true);
							}
						}
					} else {
						AppUtils.showSnackbar(getView(), "No Internet.");
						noInternetView.setVisibility(View.VISIBLE);
					}

				} catch (Exception e) {
					e.printStackTrace();
					AppUtils.showSnackbar(getView(), "No Internet.");
					noInternetView.setVisibility(View.VISIBLE);
				}

			}
		});
	}

}
