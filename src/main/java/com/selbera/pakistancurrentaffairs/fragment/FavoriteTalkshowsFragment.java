/*
 * Lists the favourited talk shows read from the local database and lets the user swipe a row away
 * to remove it. Removals go through the adapter and are committed when the fragment pauses. After
 * that, a broadcast asks other screens to refresh their lists. With no favourites, a toast says so
 * and no adapter is set.
 */
package com.selbera.pakistancurrentaffairs.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.selbera.pakistancurrentaffairs.PakistanCurrentAffairs;
import com.selbera.pakistancurrentaffairs.R;
import com.selbera.pakistancurrentaffairs.adapter.FavTalkshowsAdapter;
import com.selbera.pakistancurrentaffairs.model.Talkshow;
import com.selbera.pakistancurrentaffairs.utils.LocalDatabaseHelper;

import java.util.ArrayList;

public class FavoriteTalkshowsFragment extends Fragment {

    /**
     * Static, and reassigned each time the view is created. The swipe callback hands it to
     * removeItem.
     */
    public static RecyclerView talkshowsView;
    private RecyclerView.LayoutManager layoutManager;
    private ArrayList<Talkshow> favoriteTalkshows;
    private FavTalkshowsAdapter adapter;

    private void bindViews(View v) {
        talkshowsView = (RecyclerView) v.findViewById(R.id.fav_talkshows_list);
        layoutManager = new LinearLayoutManager(getContext());
        talkshowsView.setLayoutManager(layoutManager);
        LocalDatabaseHelper dbHelper = new LocalDatabaseHelper(getContext());
        favoriteTalkshows = dbHelper.getFavoriteTalkshows();
        // With no favourites the adapter stays null and the list is never made visible.
        if (favoriteTalkshows.size() > 0) {
            adapter = new FavTalkshowsAdapter(favoriteTalkshows);
            talkshowsView.setAdapter(adapter);
            talkshowsView.setVisibility(View.VISIBLE);
        }
        else
            Toast.makeText(getContext(), "You haven't favorited any talkshow.", Toast.LENGTH_LONG).show();

        // setup swipe to delete
        ItemTouchHelper.SimpleCallback itemTouchCallback = new SwipeToDeleteCallback(adapter);
        // Attached even when the list is empty. With no adapter set, there are no rows to swipe.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouchCallback);
        itemTouchHelper.attachToRecyclerView(talkshowsView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tracker gaTracker =((PakistanCurrentAffairs)getActivity().getApplication()).getTracker();
        gaTracker.setScreenName("FavTalkshowsFragment");
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_favorites, container, false);
        bindViews(v);
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) {
            // Pending removals are committed only when an adapter exists, and always before the
            // broadcast below.
            adapter.commitPendingRemovals();
        }
        // Sent on every pause, whether or not anything was removed.
        getActivity().sendBroadcast(new Intent("com.matsol.pakistancurrentaffairs.UPDATE_LISTS"));
    }

    private class SwipeToDeleteCallback extends ItemTouchHelper.SimpleCallback {
        FavTalkshowsAdapter adapter;

        public SwipeToDeleteCallback(FavTalkshowsAdapter adapter) {
            // Zero drag directions means rows cannot be reordered. A swipe left or right removes
            // the row.
            super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
            this.adapter = adapter;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Returning false refuses any move.
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
            // Passes the row's current adapter position and the list view to the adapter, which
            // performs the removal.
            adapter.removeItem(viewHolder.getAdapterPosition(), talkshowsView);
        }
    }
}
