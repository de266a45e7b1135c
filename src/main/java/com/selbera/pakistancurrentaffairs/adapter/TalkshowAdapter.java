/*
 * Shows a paged list of TalkShow rows, each with a favourite toggle, plus ad rows and a loading
 * footer, and opens VideosByTalkshowIDActivity when a card is tapped. The constructor installs a
 * scroll listener that calls the load-more callback near the end of the list and then waits for
 * finishLoading. Favourite state lives in a LocalDatabaseHelper: each bind reads it to set the
 * toggle, and toggle clicks add or remove a Talkshow record keyed by the show's id.
 * onCreateViewHolder builds that helper, so it exists before any bind or click uses it.
 */
package com.selbera.pakistancurrentaffairs.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.selbera.pakistancurrentaffairs.R;
import com.selbera.pakistancurrentaffairs.model.Talkshow;
import com.selbera.pakistancurrentaffairs.model.TalkShow;
import com.selbera.pakistancurrentaffairs.ui.VideosByTalkshowIDActivity;
import com.selbera.pakistancurrentaffairs.utils.ActionCallback;
import com.selbera.pakistancurrentaffairs.utils.AppPreferences;
import com.selbera.pakistancurrentaffairs.utils.LocalDatabaseHelper;

import java.util.ArrayList;

public class TalkshowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int viewTypeItem = 1;
    private final int viewTypeFooter = 0;
    private final int viewTypeAd = 2;
    /**
     * Shared with the caller; a null entry renders as the footer, and an ad position shows none of
     * the entry stored there.
     */
    private ArrayList<TalkShow> talkshows;
    private DisplayImageOptions imageOptions;
    private ActionCallback loadMoreListener;
    /**
     * Replaced by a new helper on every onCreateViewHolder call; all holders use whichever
     * instance was made last, since they read this field through the adapter.
     */
    private LocalDatabaseHelper favorites;
    private int lastVisiblePosition;
    /**
     * True from the moment the load-more callback fires until finishLoading; while it is set,
     * scrolling triggers nothing.
     */
    private boolean loading;
    /**
     * How many rows from the end the trigger fires.
     */
    private int visibleThreshold = 3;
    private int itemCount;

    /**
     * The RecyclerView needs its layout manager set first: the trigger is installed only for a
     * LinearLayoutManager or a subclass of it, so with any other manager load-more never fires.
     */
    public TalkshowAdapter(ArrayList<TalkShow> talkshows, RecyclerView recyclerView) {
        this.talkshows = talkshows;
        imageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.no_img)
                .showImageOnFail(R.drawable.no_img)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();

        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    itemCount = layoutManager.getItemCount();
                    lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

                    // Example: with 30 rows and row 26 last visible, 30 <= 29 fails; once row 27
                    // is visible, 30 <= 30 holds and the callback fires.
                    if (!loading && itemCount <= (lastVisiblePosition + visibleThreshold)) {
                        if (loadMoreListener != null) {
                            loadMoreListener.perform();
                        }
                        // Set even with no listener, so a listener added later waits for
                        // finishLoading.
                        loading = true;
                    }
                }
            });
        }
    }

    /**
     * Must be called when a page request ends, in success or failure, or the list never asks for
     * more.
     */
    public void finishLoading() {
        loading = false;
    }

    /**
     * The scroll listener reads this field on each event, so it can be set at any time; null
     * disables the callback.
     */
    public void setOnLoadMoreListener(ActionCallback onLoadMoreListener) {
        this.loadMoreListener = onLoadMoreListener;
    }

    @Override
    public int getItemCount() {
        // Ad slots and the footer count too, since each occupies an index in talkshows.
        return talkshows.size();
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = viewTypeItem;

        // Multiples of 6 from 6 upward are ad slots, tested before the null footer check. The last
        // row is never one: a null there is the loading footer.
        if (!(position <= 1) && ((position % 6) == 0) && position < talkshows.size() - 1) {
            // Example: with 8 entries, index 6 is an ad; with 7 entries, index 6 is the last row
            // and falls through to the null check.
            viewType = viewTypeAd;
        } else if (talkshows.get(position) == null) {
            viewType = viewTypeFooter;
        }
        return viewType;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Branches on holder class; each class comes only from its own view type in
        // onCreateViewHolder.
        if (holder instanceof TalkshowViewHolder) {
            final TalkshowViewHolder talkshowHolder = (TalkshowViewHolder) holder;
            // Reset on every bind, because a recycled holder keeps the previous show's name.
            talkshowHolder.talkshowName.setText(talkshows.get(position).getName());

            // While the picture loads, the spinner shows and the image is hidden; success or
            // failure reverses that, and a failure leaves the no_img placeholder visible.
            ImageLoader.getInstance().displayImage(talkshows.get(position).getImageUrl(), talkshowHolder.talkshowImg, imageOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    talkshowHolder.loader.setVisibility(View.VISIBLE);
                    talkshowHolder.talkshowImg.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    talkshowHolder.loader.setVisibility(View.GONE);
                    talkshowHolder.talkshowImg.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    talkshowHolder.loader.setVisibility(View.GONE);
                    talkshowHolder.talkshowImg.setVisibility(View.VISIBLE);
                }
            });
            // Read from the database on every bind, because a recycled toggle still shows the
            // previous show's state. setChecked does not fire the click listener, so binding never
            // writes to the database.
            talkshowHolder.favoriteButton.setChecked(favorites.isFavorite(talkshows.get(position).getId()));
        } else if (holder instanceof FooterViewHolder) {
            ((FooterViewHolder) holder).loader.setVisibility(View.VISIBLE);
        } else if (holder instanceof AdViewHolder) {
            final AdViewHolder adHolder = (AdViewHolder) holder;
            // A fresh AdView is made on each bind and replaces whatever the container held before.
            AdView adView = new AdView(holder.itemView.getContext());
            adView.setAdUnitId(new AppPreferences(holder.itemView.getContext()).getAdUnitId());
            adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            adHolder.adContainer.removeAllViews();
            adHolder.adContainer.addView(adView);
            // Made visible again because an earlier failed load may have hidden this recycled
            // container.
            adHolder.adContainer.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            // A failed load collapses the container, so the slot takes no space.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    adHolder.adContainer.setVisibility(View.GONE);
                }
            });

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View v;

        // Built here because the adapter receives no Context until the first holder is created;
        // bind and toggle clicks depend on it.
        favorites = new LocalDatabaseHelper(parent.getContext());

        switch (viewType) {
            case viewTypeFooter:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_loadmore_footer, parent, false);
                holder = new FooterViewHolder(v);
                break;
            case viewTypeItem:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.talkshow_list_adapter, parent, false);
                holder = new TalkshowViewHolder(v);
                break;
            case viewTypeAd:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_native_large_layout, parent, false);
                holder = new AdViewHolder(v);
                break;
            default:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.talkshow_list_adapter, parent, false);
                holder = new TalkshowViewHolder(v);
                break;
        }
        return holder;
    }

    /**
     * Footer row holding only the load-more spinner; it reads no entry from the list.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public ContentLoadingProgressBar loader;

        public FooterViewHolder(View itemView) {
            super(itemView);

            loader = (ContentLoadingProgressBar) itemView.findViewById(R.id.loader);
            loader.getIndeterminateDrawable().setColorFilter(itemView.getContext().getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Holds one show's views; the card opens the show's videos and the toggle changes its
     * favourite state.
     */
    public class TalkshowViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        Context context;
        CardView cardView;
        TextView talkshowName;
        ImageView talkshowImg;
        ContentLoadingProgressBar loader;
        ToggleButton favoriteButton;

        public TalkshowViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            talkshowName = (TextView) itemView.findViewById(R.id.talkshow_name);
            talkshowImg = (ImageView) itemView.findViewById(R.id.talkshow_img);
            loader = (ContentLoadingProgressBar) itemView.findViewById(R.id.loader);
            loader.getIndeterminateDrawable().setColorFilter(itemView.getContext().getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
            favoriteButton = (ToggleButton) itemView.findViewById(R.id.btn_fav);
            // The toggle and the card share this holder as their listener, and onClick tells them
            // apart by view class.
            favoriteButton.setOnClickListener(this);
            cardView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The TalkShow entry is passed through putExtra, so it must be Serializable or
            // Parcelable.
            if (v instanceof CardView) {

                // The show is sent under the key "talkshow".
                context.startActivity(new Intent(context, VideosByTalkshowIDActivity.class)
                        .putExtra("talkshow", talkshows.get(getAdapterPosition())));
            }
            // The toggle has already flipped by the time onClick runs, so isChecked is the new
            // state: checked adds the show, unchecked removes it by id.
            if (v instanceof ToggleButton) {
                if (favoriteButton.isChecked()) {

                    // Copies the id, name and image URL of the show at the holder's current
                    // adapter position into a Talkshow record for the favourites store.
                    Talkshow favorite = new Talkshow("", talkshows.get(getAdapterPosition()).getId(),
                            talkshows.get(getAdapterPosition()).getName(),
                            talkshows.get(getAdapterPosition()).getImageUrl());
                    favorites.addFavorite(favorite);

                } else {
                    favorites.removeFavorite(talkshows.get(getAdapterPosition()).getId());
                }
            }
        }
    }

    /**
     * Wraps the container that each bind empties and refills with a new AdView.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout adContainer;

        public AdViewHolder(View itemView) {
            super(itemView);
            adContainer = (RelativeLayout) itemView.findViewById(R.id.ad_container);
        }
    }
}
