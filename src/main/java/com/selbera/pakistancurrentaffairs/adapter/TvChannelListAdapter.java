/*
 * Shows TV channels as cards, each with a name and a thumbnail loaded through the shared
 * ImageLoader. A tap opens either the live player or the talk-show list for that channel,
 * depending on the liveMode flag passed to the constructor. In live mode, finishOnSelect also
 * closes the current screen. A spinner stands in for the image until loading completes or fails.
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
import com.selbera.pakistancurrentaffairs.model.Channel;
import com.selbera.pakistancurrentaffairs.ui.LiveChannelPlayerActivity;
import com.selbera.pakistancurrentaffairs.ui.TalkShowListByChannelIDActivity;

import java.util.ArrayList;

public class TvChannelListAdapter extends RecyclerView.Adapter<TvChannelListAdapter.ChannelViewHolder> {

    /**
     * Held by reference, not copied, and read directly by getItemCount, binding and clicks.
     */
    private ArrayList<Channel> channels;
    private DisplayImageOptions imageOptions;
    /**
     * Both flags are fixed at construction and only read in onClick.
     */
    private boolean liveMode, finishOnSelect;

    public TvChannelListAdapter(ArrayList<Channel> channels, boolean liveMode, boolean finishOnSelect) {
        this.channels = channels;
        // A missing or failing image URL shows no_img. Images are cached in memory and on disk,
        // decoded as RGB_565 and faded in over 300 ms.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.no_img)
                .showImageOnFail(R.drawable.no_img)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
        this.liveMode = liveMode;
        this.finishOnSelect = finishOnSelect;
    }


    public class ChannelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        Context context;
        TextView nameView;
        ImageView imageView;
        ContentLoadingProgressBar loader;
        CardView cardView;

        public ChannelViewHolder(View v) {
            super(v);
            context = v.getContext();
            nameView = (TextView) v.findViewById(R.id.channel_name);
            imageView = (ImageView) v.findViewById(R.id.channel_img);
            loader = (ContentLoadingProgressBar) v.findViewById(R.id.loader);
            loader.getIndeterminateDrawable().setColorFilter(v.getContext().getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
            cardView = (CardView) v.findViewById(R.id.card_view);
            cardView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Only the card registers this listener, so card taps pass this check.
            if (view instanceof CardView) {
                if (liveMode) {
                    // The Channel at the holder's current adapter position travels under the
                    // "channel" extra.
                    context.startActivity(new Intent(context, LiveChannelPlayerActivity.class).putExtra("channel", channels.get(getAdapterPosition())));
                    // The context is cast to LiveChannelPlayerActivity, so finishOnSelect may only
                    // be true when the list sits inside that activity. The running player then
                    // closes behind the newly started one.
                    if (finishOnSelect) {
                        ((LiveChannelPlayerActivity) context).finish();
                    }
                }
                else {
                    // Outside live mode the current screen stays open beneath the channel's
                    // talk-show list.
                    context.startActivity(new Intent(context, TalkShowListByChannelIDActivity.class).putExtra("channel", channels.get(getAdapterPosition())));
                }
            }
        }
    }

    @Override
    public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tv_channel_list_adapter, parent, false);
        return new ChannelViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ChannelViewHolder holder, int position) {
        holder.nameView.setText(channels.get(position).getName());
        // Loading start hides the image behind the spinner, and both completion and failure swap
        // them back. A failed load therefore still shows no_img.
        ImageLoader.getInstance().displayImage(channels.get(position).getImageUrl(), holder.imageView, imageOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                holder.loader.setVisibility(View.VISIBLE);
                holder.imageView.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                holder.loader.setVisibility(View.GONE);
                holder.imageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                holder.loader.setVisibility(View.GONE);
                holder.imageView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

}
