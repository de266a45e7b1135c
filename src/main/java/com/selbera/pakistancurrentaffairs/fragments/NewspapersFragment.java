/*
 * Fetches all newspapers in one authenticated request and shows them as a three-column grid.
 * initViews binds the views from the same fragment_columnist layout as the columnist screen,
 * reusing its columnist_list, no_internet and loader ids. onActivityCreated runs loadNewspapers
 * and makes the no-internet panel a retry that runs it again. Each entry of the "msg" array
 * becomes a Columnist2 built from its pk_id, name and img strings, and the filled list goes to a
 * ChannelAdapter. A null success flag or any exception shows the no-internet panel; a false flag
 * only hides the progress bar.
 */
package com.selbera.pakistancurrentaffairs.fragments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.selbera.pakistancurrentaffairs.R;
import com.selbera.pakistancurrentaffairs.adapter.ChannelAdapter;
import com.selbera.pakistancurrentaffairs.model.Columnist2;
import com.selbera.pakistancurrentaffairs.utils.AppUtils;
import com.selbera.pakistancurrentaffairs.utils.api.ApiClient;
import com.selbera.pakistancurrentaffairs.utils.api.ResponseCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewspapersFragment extends Fragment {
	private RecyclerView columnistList;
	private RecyclerView.LayoutManager layoutManager;
	private ChannelAdapter adapter;
	private ContentLoadingProgressBar progressBar;
	private LinearLayout noInternetView;
	private ArrayList<Columnist2> newspapers ;


	private void initViews(View view) {
		columnistList = (RecyclerView) view.findViewById(R.id.columnist_list);
		noInternetView = (LinearLayout) view.findViewById(R.id.no_internet);
		progressBar = (ContentLoadingProgressBar) view.findViewById(R.id.loader);
		progressBar.getIndeterminateDrawable().setColorFilter(getContext().getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
		// Three cells per row, so 7 newspapers fill three rows of 3, 3 and 1.
		layoutManager = new GridLayoutManager(getActivity(), 3);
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
		loadNewspapers();
		noInternetView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadNewspapers();
			}
		});

	}

	public void loadNewspapers() {
		// Reset on every call, so a retry after a failure starts from an empty list instead of
		// adding duplicates.
		newspapers = new ArrayList<>();
		noInternetView.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		// The third argument is empty because this request, like the columnist one, sends no
		// parameter map.
		String authToken = AppUtils.createAuthToken(getContext(), "http://apps.newsreader.example/v1-4/webapi/get_all_news_papers", "");
		ApiClient.getInstance().postWithToken("get_all_news_papers", authToken, new ResponseCallback<JSONObject>() {
			@Override
			public void onResult(Boolean success, JSONObject response) {
				try {
					progressBar.setVisibility(View.GONE);
					// Only a null flag counts as no connection; false, or true with a null
					// response, shows nothing beyond hiding the progress bar.
					if (success != null) {
						if (success && response != null) {
							// A missing "msg" key or item field throws JSONException, which the
							// catch below reports as "No Internet." and answers with the retry
							// panel.
							JSONArray newspapersJson = response.getJSONArray("msg");
							for (int i = 0; i < newspapersJson.length(); i++) {
								JSONObject newspaperJson = newspapersJson.getJSONObject(i);
								Columnist2 newspaper = new Columnist2(newspaperJson.getString("pk_id"), newspaperJson.getString("name"),
										newspaperJson.getString("img"));
								newspapers.add(newspaper);
							}


							columnistList.setVisibility(View.VISIBLE);

							// An empty array makes the grid visible but sets no adapter, so the
							// screen stays blank with no message.
							if (newspapers.size() > 0) {
								adapter = new ChannelAdapter(newspapers);
								columnistList.setAdapter(adapter);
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
