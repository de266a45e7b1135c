/*
 * Shows related videos as cards, with a loading footer row wherever the list holds a null entry,
 * and asks for more items as the user scrolls near the end. If the given RecyclerView uses a
 * LinearLayoutManager, the constructor attaches a scroll listener to it. That listener calls the
 * registered load-more callback once, then stays silent until resetLoading is called. Tapping a
 * card opens MainPlayerActivity with that VideoItem and finishes the current activity. Thumbnails
 * load through the shared ImageLoader, and a spinner stands in for the image until loading ends.
 */
package com.selbera.pakistancurrentaffairs.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Parcelable;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.selbera.pakistancurrentaffairs.R;
import com.selbera.pakistancurrentaffairs.model.VideoItem;
import com.selbera.pakistancurrentaffairs.ui.MainPlayerActivity;
import com.selbera.pakistancurrentaffairs.utils.ActionCallback;

import java.util.ArrayList;

public class RelatedVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the caller's list by reference, not a copy, so the caller's changes appear once the
     * adapter is notified. A null entry stands for the footer row.
     */
    private ArrayList<VideoItem> videos;
    private DisplayImageOptions imageOptions;
    /**
     * These view type codes are returned by getItemViewType. onCreateViewHolder compares only
     * against the video code, so any other value produces a footer.
     */
    private final int VIEW_TYPE_VIDEO = 1, VIEW_TYPE_FOOTER = 0;
    private ActionCallback loadMoreListener;
    /**
     * Becomes true when a load-more request fires and stays true until resetLoading is called.
     * While it is true, further scrolling triggers nothing.
     */
    private boolean loading;
    /**
     * itemCount and lastVisiblePosition hold the values last read by the scroll listener.
     * loadThreshold is how many rows before the end a request is made.
     */
    private int itemCount, lastVisiblePosition, loadThreshold = 3;

    public RelatedVideoAdapter(ArrayList<VideoItem> videos, RecyclerView recyclerViewLatest) {
        this.videos = videos;
        imageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.no_img)
                .showImageOnFail(R.drawable.no_img)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();

        // With any other layout manager no scroll listener is added, so load-more never fires.
        if (recyclerViewLatest.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerViewLatest.getLayoutManager();
            recyclerViewLatest.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    itemCount = layoutManager.getItemCount();
                    lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                    // Fires when the last visible row is within loadThreshold of the end. With 20
                    // items and last visible position 17, 20 <= 17 + 3 holds and a request is
                    // made; at position 16, 20 <= 19 fails.
                    if (!loading && (itemCount <= (lastVisiblePosition + loadThreshold))) {
                        if (loadMoreListener != null)
                            loadMoreListener.perform();
                        // Set even when no listener is registered, so a listener set later still
                        // needs a resetLoading call before it can be called.
                        loading = true;
                    }
                }
            });
        }
    }


    /**
     * Call this after a load-more request finishes, so the next approach to the end of the list
     * can ask again.
     */
    public void resetLoading() {
        loading = false;
    }

    public void setLoadMoreListener(ActionCallback loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Row holder for one video, where the whole card is the click target.
     */
    public class RelatedVideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        Context context;
        TextView titleView, talkshowNameView, dateView, commentsView, viewsView;
        ImageView thumbnailView;
        ContentLoadingProgressBar loader;
        LinearLayout cardView;

        public RelatedVideoViewHolder(View v) {
            super(v);
            context = v.getContext();
            titleView = (TextView) v.findViewById(R.id.video_name);
            talkshowNameView = (TextView) v.findViewById(R.id.talkshow_name);
            dateView = (TextView) v.findViewById(R.id.date);
            thumbnailView = (ImageView) v.findViewById(R.id.latest_video_img);
            commentsView = (TextView) v.findViewById(R.id.total_comments);
            viewsView = (TextView) v.findViewById(R.id.total_views);
            loader = (ContentLoadingProgressBar) v.findViewById(R.id.loader);
            // Tints the indeterminate spinner with the accent colour, using MULTIPLY mode to blend
            // it with the drawable.
            loader.getIndeterminateDrawable().setColorFilter(itemView.getContext().getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
            cardView = (LinearLayout) v.findViewById(R.id.card_view);
            cardView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.card_view:
                    // Reads the video at the holder's adapter position at click time, so the
                    // tapped item opens even if rows shifted after binding.
                    Intent intent = new Intent(context, MainPlayerActivity.class).putExtra("video", videos.get(getAdapterPosition()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    // The player starts without a transition, and then the context, cast to
                    // AppCompatActivity, is finished. Rows must therefore be inflated inside an
                    // AppCompatActivity, and the player replaces this screen instead of stacking
                    // on it.
                    context.startActivity(intent);
                    ((AppCompatActivity)context).finish();
                    break;
            }
        }
    }


    /**
     * Footer row holding only a tinted spinner, which is made visible when bound.
     */
    public class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        public ContentLoadingProgressBar loader;

        public LoadMoreViewHolder(View itemView) {
            super(itemView);
            loader = (ContentLoadingProgressBar) itemView.findViewById(R.id.loader);
            loader.getIndeterminateDrawable().setColorFilter(itemView.getContext().getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry becomes the footer, and every other entry becomes a video row.
        return videos.get(position) != null ? VIEW_TYPE_VIDEO : VIEW_TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View v;
        if (viewType == VIEW_TYPE_VIDEO) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.talkshow_related_video_adapter, parent, false);
            holder = new RelatedVideoViewHolder(v);
        }
        else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_loadmore_footer, parent, false);
            holder = new LoadMoreViewHolder(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The holder's class, not the view type code, decides how the row is bound.
        if (holder instanceof RelatedVideoViewHolder) {
            final RelatedVideoViewHolder viewHolder = (RelatedVideoViewHolder) holder;
            viewHolder.titleView.setText(videos.get(position).getName());
            viewHolder.talkshowNameView.setText(videos.get(position).getTalkshowName());
            viewHolder.dateView.setText(videos.get(position).getDate());
            viewHolder.commentsView.setText(videos.get(position).getTotalComments());
            viewHolder.viewsView.setText(videos.get(position).getTotalViews());
            // An empty or failing URL falls back to the no_img drawable set in imageOptions.
            ImageLoader.getInstance().displayImage(videos.get(position).getImageUrl(), viewHolder.thumbnailView, imageOptions, new SimpleImageLoadingListener() {
                // Hides the thumbnail and shows the spinner while loading. Both the complete and
                // failed callbacks reverse this, so a failed load still shows the fallback image.
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    viewHolder.loader.setVisibility(View.VISIBLE);
                    viewHolder.thumbnailView.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    viewHolder.loader.setVisibility(View.GONE);
                    viewHolder.thumbnailView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    viewHolder.loader.setVisibility(View.GONE);
                    viewHolder.thumbnailView.setVisibility(View.VISIBLE);
                }
            });
        }
        else {
            ((LoadMoreViewHolder) holder).loader.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // Counts null footer entries too, so each footer gets its own row.
        return videos.size();
    }

}
