/*
 * Shows daily columns as image cards in an endlessly loading RecyclerView, with a banner ad row at
 * every sixth position and a null entry drawn as a loading footer. A scroll listener fires
 * loadMoreListener once the last visible row is within three of the end, then waits for
 * finishLoading before it can fire again. Ad rows take positions in the columns list itself, so
 * the entry at an ad position is not bound as a column. Each ad bind builds a fresh AdView with a
 * unit id read from AppPreferences. Card images load through the Universal Image Loader singleton,
 * and a spinner is shown until each load ends.
 */
package com.selbera.pakistancurrentaffairs.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Parcelable;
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
import com.selbera.pakistancurrentaffairs.model.Column;
import com.selbera.pakistancurrentaffairs.ui.ColumnViewActivity;
import com.selbera.pakistancurrentaffairs.utils.ActionCallback;
import com.selbera.pakistancurrentaffairs.utils.AppPreferences;

import java.util.ArrayList;

public class DailyColumnsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes: 0 is the footer, 1 a column card and 2 an ad row.
     */
    private final int TYPE_ITEM = 1, TYPE_FOOTER = 0, TYPE_AD = 2;
    /**
     * Shared by every card. A missing or failed image shows no_img, results are cached in memory
     * and on disk, EXIF orientation is honoured, RGB_565 stores two bytes per pixel instead of
     * four, and loaded images fade in over 300 ms.
     */
    private DisplayImageOptions displayOptions;
    private ArrayList<Column> columns;
    private ActionCallback loadMoreListener;
    private boolean isLoading;
    /**
     * loadThreshold is the number of rows before the end at which the next page is requested. The
     * other two values are refreshed on every scroll event.
     */
    private int loadThreshold = 3, itemCount, lastVisiblePosition;

    public DailyColumnsAdapter(ArrayList<Column> columns, RecyclerView recyclerView) {
        // The list is held rather than copied, so rows the caller adds, including the null footer,
        // appear once the adapter is notified.
        this.columns = columns;
        //set universal image loader options
        displayOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.no_img).showImageOnFail(R.drawable.no_img).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300)).build();
        //get last columns visible position and total columns count
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            // The manager is captured once, and the listener keeps reading this instance.
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Example: with 30 items and last visible position 27, 30 <= 27 + 3 holds and
                    // a load starts. At position 26, 30 <= 29 fails.
                    itemCount = layoutManager.getItemCount();
                    lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                    //if not loading and the last visible position is within the threshold of the list end, i.e. user can load more
                    if (!isLoading && itemCount <= lastVisiblePosition + loadThreshold) {
                        if (loadMoreListener != null)
                            loadMoreListener.perform();
                        // Set even when no listener is registered, so nothing fires again until
                        // finishLoading.
                        isLoading = true;
                    }
                }
            });
        }
    }

    /**
     * Re-arms the scroll trigger after the owner finishes loading a page.
     */
    public void finishLoading() {
        isLoading = false;
    }

    public void setOnLoadMoreListener(ActionCallback action) {
        loadMoreListener = action;
    }

    @Override
    public int getItemCount() {
        return columns.size();
    }

    /**
     * Example: with 14 entries, where the footer is at 13, positions 6 and 12 are ads. With 13
     * entries the footer is at 12, and since 12 < 12 fails it stays a footer.
     */
    @Override
    public int getItemViewType(int position) {
        // Positions 6, 12, 18 and so on get the ad layout. Position 0 also passes the % 6 test but
        // is excluded by the > 1 check, and the last row, the loading footer, by the size check.
        // Apart from ad positions, a null entry is the footer.
        if (position > 1 && position % 6 == 0 && position < columns.size() - 1)
            return TYPE_AD;
        else if (columns.get(position) == null)
            return TYPE_FOOTER;
        else
            return TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Footer rows fall through both branches, so nothing is bound for them.
        if (holder instanceof ColumnViewHolder) {
            final ColumnViewHolder columnHolder = (ColumnViewHolder) holder;
            columnHolder.columnName.setText(columns.get(position).getColumnName());
            columnHolder.columnistName.setText(columns.get(position).getColumnistName());
            columnHolder.date.setText(columns.get(position).getDate());
            columnHolder.totalViews.setText(columns.get(position).getTotalViews());
            columnHolder.paperName.setText(columns.get(position).getPaperName());
            // While the image loads, the card hides the image view and shows the spinner. On
            // success or failure it swaps back, and after a failure the view shows no_img from the
            // options.
            ImageLoader.getInstance().displayImage(columns.get(position).getImageUrl(), columnHolder.columnImage, displayOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    columnHolder.loader.setVisibility(View.VISIBLE);
                    columnHolder.columnImage.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    columnHolder.loader.setVisibility(View.GONE);
                    columnHolder.columnImage.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    columnHolder.loader.setVisibility(View.GONE);
                    columnHolder.columnImage.setVisibility(View.VISIBLE);
                }
            });
        } else if (holder instanceof AdViewHolder) {
            // Ad rows are rebuilt on every bind. A recycled holder gets a new AdView and a new
            // request each time it scrolls back into view.
            final AdViewHolder adHolder = (AdViewHolder) holder;
            //create new ad, set unit id and show in ad container
            AdView smallNativeAd = new AdView(holder.itemView.getContext());
            // The unit id is read from preferences on each bind.
            smallNativeAd.setAdUnitId(new AppPreferences(adHolder.itemView.getContext()).getSmallNativeAd());
            smallNativeAd.setAdSize(AdSize.LARGE_BANNER);
            // Clears the AdView from this holder's previous bind so the container never holds two
            // ads.
            adHolder.adContainer.removeAllViews();
            adHolder.adContainer.addView(smallNativeAd);
            // Visibility is restored here because an earlier failed load on this recycled holder
            // may have hidden the container.
            adHolder.adContainer.setVisibility(View.VISIBLE);
            //load ad
            smallNativeAd.loadAd(new AdRequest.Builder().build());
            // When the ad fails, the whole container is hidden so the row collapses and leaves no
            // empty banner space.
            smallNativeAd.setAdListener(new AdListener() {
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
        RecyclerView.ViewHolder viewHolder;
        // getItemViewType returns only the three cases listed here. The default branch falls back
        // to a column card for any other value.
        switch (viewType) {
            case TYPE_AD: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_native_large_layout, parent, false);
                viewHolder = new AdViewHolder(v);
                break;
            }
            case TYPE_ITEM: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.daily_columns_list_adapter, parent, false);
                viewHolder = new ColumnViewHolder(v);
                break;
            }
            case TYPE_FOOTER: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_loadmore_footer, parent, false);
                viewHolder = new LoaderViewHolder(v);
                break;
            }
            default: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.daily_columns_list_adapter, parent, false);
                viewHolder = new ColumnViewHolder(v);
                break;
            }
        }
        return viewHolder;
    }

    /**
     * Holds the views of one column card. Clicks are taken only on the card itself.
     */
    public class ColumnViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private CardView cardView;
        private ImageView columnImage;
        private ContentLoadingProgressBar loader;
        private TextView columnName;
        private TextView columnistName;
        private TextView paperName;
        private TextView totalViews;
        private TextView date;

        public ColumnViewHolder(View v) {
            super(v);
            cardView = (CardView) v.findViewById(R.id.card_view);
            columnImage = (ImageView) v.findViewById(R.id.column_img);
            loader = (ContentLoadingProgressBar) v.findViewById(R.id.loader);
            columnName = (TextView) v.findViewById(R.id.column_name);
            columnistName = (TextView) v.findViewById(R.id.columnist_name);
            paperName = (TextView) v.findViewById(R.id.paper_name);
            totalViews = (TextView) v.findViewById(R.id.total_views);
            date = (TextView) v.findViewById(R.id.date);
            // The card is the only view with this listener, so onClick's id check matches every
            // click it receives.
            cardView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.card_view) {
                // The position is read at click time, so it follows inserts and removals made
                // since binding. Column must implement Parcelable.
                itemView.getContext().startActivity(new Intent(itemView.getContext(), ColumnViewActivity.class)
                        .putExtra("column", columns.get(getAdapterPosition())));
            }
        }
    }

    /**
     * onBindViewHolder leaves footer rows untouched, so the spinner keeps its inflated state. The
     * spinner is tinted once here with colorAccent.
     */
    public class LoaderViewHolder extends RecyclerView.ViewHolder {
        public ContentLoadingProgressBar loader;

        public LoaderViewHolder(View itemView) {
            super(itemView);
            loader = (ContentLoadingProgressBar) itemView.findViewById(R.id.loader);
            loader.getIndeterminateDrawable().setColorFilter(itemView.getContext().getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Holds only the container. The AdView placed in it is created anew on each bind.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout adContainer;

        public AdViewHolder(View itemView) {
            super(itemView);
            adContainer = (RelativeLayout) itemView.findViewById(R.id.ad_container);
        }
    }
}
