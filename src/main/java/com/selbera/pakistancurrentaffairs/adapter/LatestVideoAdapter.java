/*
 * Shows a paged list of VideoItem rows, mixing in ad rows and a loading footer, and opens
 * MainPlayerActivity for a tapped video. The constructor installs a scroll listener that calls the
 * load-more callback once the last visible row comes within three rows of the end. After that it
 * fires no more calls until finishLoading clears the loading flag. getItemViewType maps each
 * position to item, footer or ad, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills it by holder class. The video list is shared with the caller, and a null
 * entry in it stands for the footer.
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
import com.selbera.pakistancurrentaffairs.model.VideoItem;
import com.selbera.pakistancurrentaffairs.ui.MainPlayerActivity;
import com.selbera.pakistancurrentaffairs.utils.ActionCallback;
import com.selbera.pakistancurrentaffairs.utils.AppPreferences;

import java.util.ArrayList;

public class LatestVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These view type numbers must stay distinct, because RecyclerView pools recycled holders by
     * type and would otherwise hand a holder of one class to a row of another.
     */
    private final int viewTypeItem = 1;
    private final int viewTypeFooter = 0;
    private final int viewTypeAd = 2;
    /**
     * Shared with the caller and read on every bind and click; positions in it map one to one onto
     * adapter positions, ad slots and footer included.
     */
    private ArrayList<VideoItem> videos;
    private DisplayImageOptions imageOptions;
    private ActionCallback loadMoreListener;
    private int lastVisiblePosition;
    /**
     * True from the moment the load-more callback fires until finishLoading is called; while true,
     * scrolling triggers nothing.
     */
    private boolean loading;
    /**
     * How many rows from the end the trigger fires; a larger value starts the next page earlier.
     */
    private int visibleThreshold = 3;
    private int itemCount;

    /**
     * The RecyclerView needs its layout manager set before this runs. The scroll trigger is
     * installed only for a LinearLayoutManager (GridLayoutManager included, as a subclass), and
     * with any other manager no load-more ever fires.
     */
    public LatestVideoAdapter(ArrayList<VideoItem> videos, RecyclerView recyclerView) {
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

        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    itemCount = layoutManager.getItemCount();
                    lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

                    // Example: with 20 rows and row 17 the last visible, 20 <= 17 + 3 holds, so
                    // the callback fires; with row 16 last visible, 20 <= 19 fails and nothing
                    // happens.
                    if (!loading && itemCount <= (lastVisiblePosition + visibleThreshold)) {
                        if (loadMoreListener != null) {
                            loadMoreListener.perform();
                        }
                        // Set even when no listener is registered, so a listener added later stays
                        // blocked until finishLoading is called.
                        loading = true;
                    }
                }
            });
        }
    }

    /**
     * Must be called once a page request ends, whether it succeeded or failed; until then
     * scrolling never fires the callback again.
     */
    public void finishLoading() {
        loading = false;
    }

    /**
     * Can be set at any time, since the scroll listener reads this field on every scroll event;
     * null disables the callback.
     */
    public void setOnLoadMoreListener(ActionCallback onLoadMoreListener) {
        this.loadMoreListener = onLoadMoreListener;
    }

    @Override
    public int getItemCount() {
        // Ad slots and the footer are positions in videos as well, so the row count is simply the
        // list size.
        return videos.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Starts as an item, so any non-null entry outside the ad slots becomes a video row.
        int viewType = viewTypeItem;

        // Indices 6, 12, 18 and so on become ad slots, and 0 and 1 never do, nor the last row. The
        // ad test comes first, so a null at a multiple of 6 is still typed as an ad. Everywhere
        // else, a null entry is the footer.
        if (!(position <= 1) && ((position % 6) == 0) && position < videos.size() - 1) {
            // Example: with 14 entries, positions 6 and 12 are ads because 12 < 13; with 13
            // entries, position 12 is the last row and falls through to the null check.
            viewType = viewTypeAd;
        } else if (videos.get(position) == null) {
            viewType = viewTypeFooter;
        }
        return viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch is by holder class rather than by view type; each branch matches the layout
        // that onCreateViewHolder inflated for that type.
        if (holder instanceof VideoViewHolder) {
            final VideoViewHolder videoHolder = (VideoViewHolder) holder;
            // Every text is set on each bind, because a recycled holder still carries the previous
            // row's values.
            videoHolder.videoName.setText(videos.get(position).getName());
            videoHolder.talkshowName.setText(videos.get(position).getTalkshowName());
            videoHolder.date.setText(videos.get(position).getDate());
            videoHolder.totalComments.setText(videos.get(position).getTotalComments());
            videoHolder.totalViews.setText(videos.get(position).getTotalViews());

            // Two independent loads run per row: the thumbnail with the large spinner and the
            // channel picture with the small one, and each listener touches only its own pair of
            // views.
            ImageLoader.getInstance().displayImage(videos.get(position).getImageUrl(), videoHolder.thumbnail, imageOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    videoHolder.loader.setVisibility(View.VISIBLE);
                    videoHolder.thumbnail.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    videoHolder.loader.setVisibility(View.GONE);
                    videoHolder.thumbnail.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    videoHolder.loader.setVisibility(View.GONE);
                    videoHolder.thumbnail.setVisibility(View.VISIBLE);
                }
            });
            ImageLoader.getInstance().displayImage(videos.get(position).getChannelImageUrl(), videoHolder.channelImg, imageOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    videoHolder.loaderSmall.setVisibility(View.VISIBLE);
                    videoHolder.channelImg.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    videoHolder.loaderSmall.setVisibility(View.GONE);
                    videoHolder.channelImg.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    videoHolder.loaderSmall.setVisibility(View.GONE);
                    videoHolder.channelImg.setVisibility(View.VISIBLE);
                }
            });
        } else if (holder instanceof FooterViewHolder) {
            ((FooterViewHolder) holder).loader.setVisibility(View.VISIBLE);
        } else if (holder instanceof AdViewHolder) {
            // Reads nothing from videos, so the entry stored at an ad position is not displayed.
            final AdViewHolder adHolder = (AdViewHolder) holder;
            AdView adView = new AdView(adHolder.itemView.getContext());
            // The ad unit id is read from AppPreferences on every bind.
            adView.setAdUnitId(new AppPreferences(adHolder.itemView.getContext()).getAdUnitId());
            // MEDIUM_RECTANGLE is the 300 by 250 dp ad size.
            adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            // A new view is created on every bind of this holder and replaces the earlier one.
            adHolder.adContainer.removeAllViews();
            adHolder.adContainer.addView(adView);
            // Reset to visible because a recycled holder may have been hidden after an earlier
            // failed load.
            adHolder.adContainer.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            // On failure the whole container collapses, so a row without an ad takes no space.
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
        switch (viewType) {
            case viewTypeFooter:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_loadmore_footer, parent, false);
                holder = new FooterViewHolder(v);
                break;
            case viewTypeItem:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.latest_video_list_adapter, parent, false);
                holder = new VideoViewHolder(v);
                break;
            case viewTypeAd:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_native_large_layout, parent, false);
                holder = new AdViewHolder(v);
                break;
            default:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.latest_video_list_adapter, parent, false);
                holder = new VideoViewHolder(v);
                break;
        }

        return holder;
    }

    /**
     * Footer row with only the load-more spinner; it reads no data from the list.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public ContentLoadingProgressBar loader;

        public FooterViewHolder(View itemView) {
            super(itemView);

            loader = (ContentLoadingProgressBar) itemView.findViewById(R.id.loader);
            // Gives the footer spinner the accent colour, the same tint the video rows use.
            loader.getIndeterminateDrawable().setColorFilter(itemView.getContext().getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Holds the views of one video row, looked up once, and opens the player when the card is
     * tapped.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        Context context;
        CardView cardView;
        TextView videoName;
        TextView talkshowName;
        TextView date;
        ImageView thumbnail;
        ImageView channelImg;
        TextView totalComments;
        TextView totalViews;
        ContentLoadingProgressBar loader;
        ContentLoadingProgressBar loaderSmall;

        public VideoViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            videoName = (TextView) itemView.findViewById(R.id.video_name);
            talkshowName = (TextView) itemView.findViewById(R.id.talkshow_name);
            date = (TextView) itemView.findViewById(R.id.date);
            thumbnail = (ImageView) itemView.findViewById(R.id.latest_video_img);
            channelImg = (ImageView) itemView.findViewById(R.id.channel_img);
            totalComments = (TextView) itemView.findViewById(R.id.total_comments);
            totalViews = (TextView) itemView.findViewById(R.id.total_views);
            loader = (ContentLoadingProgressBar) itemView.findViewById(R.id.loader);
            loaderSmall = (ContentLoadingProgressBar) itemView.findViewById(R.id.loader_small);
            // Only the card gets this listener; the thumbnail and texts inside it are covered by
            // the card's touch area.
            cardView.setOnClickListener(this);

            loader.getIndeterminateDrawable().setColorFilter(itemView.getContext().getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
            loaderSmall.getIndeterminateDrawable().setColorFilter(itemView.getContext().getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
        }

        @Override
        public void onClick(View v) {
            if (v instanceof CardView) {
                // Reads the entry at the holder's current adapter position, so a row shifted by
                // inserts above it still opens its own video.
                VideoItem video = videos.get(getAdapterPosition());

                // The VideoItem goes under the key "video", which compiles only because VideoItem
                // is Serializable or Parcelable.
                context.startActivity(new Intent(context, MainPlayerActivity.class)
                        .putExtra("video", video));
            }
        }
    }

    /**
     * Wraps the container that each bind empties and fills with a fresh AdView.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout adContainer;

        public AdViewHolder(View itemView) {
            super(itemView);
            adContainer = (RelativeLayout) itemView.findViewById(R.id.ad_container);
        }
    }
}
