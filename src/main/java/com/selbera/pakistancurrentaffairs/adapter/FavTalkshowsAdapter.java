/*
 * Shows favourite talkshows as image cards that each carry a close button. Tapping a card opens
 * VideosByTalkshowIDActivity with the talkshow and a from_fav flag. Tapping close removes the row
 * behind an undo snackbar. Removal happens in two phases: removeItem takes the row out of the
 * displayed list at once and queues it in pendingRemovals, undo puts it back and dequeues it, and
 * commitPendingRemovals deletes the queued favourites from the local database. The database helper
 * is created in onCreateViewHolder, so at least one row must have been created before
 * commitPendingRemovals runs.
 */
package com.selbera.pakistancurrentaffairs.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Parcelable;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.selbera.pakistancurrentaffairs.R;
import com.selbera.pakistancurrentaffairs.fragment.FavoriteTalkshowsFragment;
import com.selbera.pakistancurrentaffairs.model.Talkshow;
import com.selbera.pakistancurrentaffairs.ui.FavTalkshowsListActivity;
import com.selbera.pakistancurrentaffairs.ui.VideosByTalkshowIDActivity;
import com.selbera.pakistancurrentaffairs.utils.LocalDatabaseHelper;

import java.util.ArrayList;

public class FavTalkshowsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<Talkshow> talkshows;
    /**
     * Talkshows removed from the display but not yet deleted from the database. Undo takes an
     * entry back out of this list.
     */
    private ArrayList<Talkshow> pendingRemovals = new ArrayList<>();
    private DisplayImageOptions displayOptions;
    /**
     * Replaced on each onCreateViewHolder call, so the helper made for the most recently created
     * row is the one used.
     */
    private LocalDatabaseHelper favoritesStore;

    public FavTalkshowsAdapter(ArrayList<Talkshow> talkshows) {
        this.talkshows = talkshows;
        //set universal image loader options
        displayOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.no_img).showImageOnFail(R.drawable.no_img).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300)).build();
    }

    /**
     * Deletes each queued favourite by its primary key. No notify is sent, because the queued rows
     * already left the display in removeItem.
     */
    public void commitPendingRemovals() {
        //delete selected favorite talkshow(s) from local db
        for (Talkshow talkshow : pendingRemovals) {
            favoritesStore.removeFavoriteByPkId(talkshow.getPkId());
            talkshows.remove(talkshow);
        }
    }

    public void removeItem(final int position, final RecyclerView recyclerView) {
        // The object is captured before removal so that undo can put the same instance back.
        final Talkshow talkshow = talkshows.get(position);
        // Undo reinserts the talkshow at the position it was removed from, scrolls to it and
        // dequeues it so a later commit leaves it in the database. Example: removing row 2 of 5
        // leaves 4 rows, and undo puts it back at 2, giving 5 again.
        Snackbar.make(recyclerView, "Favorite removed.", Snackbar.LENGTH_LONG).setAction("UNDO", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                talkshows.add(position, talkshow);
                notifyItemInserted(position);
                recyclerView.scrollToPosition(position);
                pendingRemovals.remove(talkshow);
            }
        }).show();


        // Removal is done by object, and the row animation uses the position passed in.
        talkshows.remove(talkshow);
        notifyItemRemoved(position);
        pendingRemovals.add(talkshow);
    }

    @Override
    public int getItemCount() {
        return talkshows.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Only TalkshowViewHolder is ever created, so the cast needs no check.
        final TalkshowViewHolder talkshowHolder = (TalkshowViewHolder) holder;
        talkshowHolder.talkshowName.setText(talkshows.get(position).getName());
        // The spinner is shown while the image loads and swapped back on success or failure. After
        // a failure the view shows no_img from the options.
        ImageLoader.getInstance().displayImage(talkshows.get(position).getImageUrl(), talkshowHolder.talkshowImage, displayOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                talkshowHolder.loader.setVisibility(View.VISIBLE);
                talkshowHolder.talkshowImage.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                talkshowHolder.loader.setVisibility(View.GONE);
                talkshowHolder.talkshowImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                talkshowHolder.loader.setVisibility(View.GONE);
                talkshowHolder.talkshowImage.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row creation makes a fresh helper from the parent's context, and it overwrites the
        // previous one.
        favoritesStore = new LocalDatabaseHelper(parent.getContext());
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fav_talkshow_list_adapter, parent, false);
        return new TalkshowViewHolder(v);
    }

    public class TalkshowViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView talkshowName;
        ImageView talkshowImage;
        CardView card;
        ImageButton closeButton;
        ContentLoadingProgressBar loader;
        /**
         * The holder's context decides where removeItem gets the view it anchors the snackbar to.
         */
        Context context;

        public TalkshowViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            card = (CardView) itemView.findViewById(R.id.card_view);
            talkshowName = (TextView) itemView.findViewById(R.id.talkshow_name);
            talkshowImage = (ImageView) itemView.findViewById(R.id.talkshow_img);
            loader = (ContentLoadingProgressBar) itemView.findViewById(R.id.loader);
            // Tints the card's spinner with colorAccent, once per holder.
            loader.getIndeterminateDrawable().setColorFilter(itemView.getContext().getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
            closeButton = (ImageButton) itemView.findViewById(R.id.btn_close);
            closeButton.setOnClickListener(this);
            // Both the close button and the card send their clicks to onClick below.
            card.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The close button and the card share this listener; the clicked view's class picks
            // the action. A row that is already being removed has no position and takes no tap.
            if (getAdapterPosition() == RecyclerView.NO_POSITION)
                return;
            // The snackbar needs a view to anchor to. When hosted by FavTalkshowsListActivity it
            // uses that activity's talkshowList, and otherwise the static
            // FavoriteTalkshowsFragment.talkshowsView.
            if (v instanceof ImageButton) {
                if (context instanceof FavTalkshowsListActivity)
                    removeItem(getAdapterPosition(), ((FavTalkshowsListActivity) context).talkshowList);
                else
                    removeItem(getAdapterPosition(), FavoriteTalkshowsFragment.talkshowsView);
            }
            // ImageButton and CardView are unrelated classes, so at most one of the two branches
            // runs for any click.
            if (v instanceof CardView)
                context.startActivity(new Intent(context, VideosByTalkshowIDActivity.class)
                        .putExtra("talkshow", talkshows.get(getAdapterPosition())).putExtra("from_fav", true));
        }
    }
}
