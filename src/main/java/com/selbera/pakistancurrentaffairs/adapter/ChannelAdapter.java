/*
 * Shows a list of Columnist2 entries as cards, each with a name and a picture loaded from a URL,
 * and opens ColumnistByPaperActivity for the tapped entry. The framework's onCreateViewHolder and
 * onBindViewHolder only forward to createChannelViewHolder and bindChannelViewHolder. Each holder
 * looks up its views once and registers itself as the card's click listener. The list given to the
 * constructor is held by reference, so getItemCount and clicks read whatever it holds at that
 * moment.
 */
package com.selbera.pakistancurrentaffairs.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.selbera.pakistancurrentaffairs.R;
import com.selbera.pakistancurrentaffairs.model.Columnist2;
import com.selbera.pakistancurrentaffairs.ui.ColumnistByPaperActivity;

import java.util.ArrayList;

public class ChannelAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference, not copied; if the caller changes it, RecyclerView must be notified so
     * positions stay in step with getItemCount.
     */
    private ArrayList<Columnist2> channels;
    /**
     * Shared by every bind: an empty or failed URL shows no_img, images are cached in memory and
     * on disk, decoded as RGB_565 (two bytes per pixel instead of four), and faded in over 300 ms.
     */
    private DisplayImageOptions imageOptions;


    public ChannelAdapter(ArrayList<Columnist2> channels) {
        this.channels = channels;
        imageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.no_img)
                .showImageOnFail(R.drawable.no_img)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();

    }

    /**
     * attachToRoot is false because RecyclerView attaches the row itself; the view type argument
     * is ignored, as this adapter has only one kind of row.
     */
    public ChannelViewHolder createChannelViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.tv_channel_list_adapter, viewGroup, false);

        return new ChannelViewHolder(v);
    }

    /**
     * Sets the name, then starts an asynchronous image load whose listener swaps spinner and
     * picture: the spinner shows and the picture is hidden while loading, and the reverse happens
     * on success or failure, so a failed load still shows the no_img placeholder.
     */
    public void bindChannelViewHolder(final ChannelViewHolder holder, int position) {

        holder.channelName.setText(channels.get(position).getName());
        ImageLoader.getInstance().displayImage(channels.get(position).getImageUrl(), holder.channelImg, imageOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                holder.loader.setVisibility(View.VISIBLE);
                holder.channelImg.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                holder.loader.setVisibility(View.GONE);
                holder.channelImg.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                holder.loader.setVisibility(View.GONE);
                holder.channelImg.setVisibility(View.VISIBLE);
            }
        });

    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    public class ChannelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        Context context;
        TextView channelName;
        ImageView channelImg;
        ContentLoadingProgressBar loader;
        CardView cardView;

        public ChannelViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            channelName = (TextView) itemView.findViewById(R.id.channel_name);
            channelImg = (ImageView) itemView.findViewById(R.id.channel_img);
            loader = (ContentLoadingProgressBar) itemView.findViewById(R.id.loader);
            // Tints the indeterminate spinner with the accent colour; MULTIPLY keeps the
            // drawable's shape and alpha and scales its colour channels.
            loader.getIndeterminateDrawable().setColorFilter(itemView.getContext().getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            cardView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Only the card registers this listener, so every click it receives passes the check.
            // putExtra accepts the Columnist2 entry only because it is Serializable or Parcelable.
            if (view instanceof CardView) {
                // The entry is sent under the key "paper".
                itemView.getContext().startActivity(new Intent(itemView.getContext(), ColumnistByPaperActivity.class)
                        .putExtra("paper", channels.get(getAdapterPosition())));
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        // The cast holds because onCreateViewHolder only ever returns a ChannelViewHolder.
        bindChannelViewHolder((ChannelViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createChannelViewHolder(viewGroup, i);
    }

}
