/*
 * Shows one video's details from the video argument: name, talk show, date, view and comment
 * counts, channel image, and a share button. onCreateView reads the video and finds the views.
 * onActivityCreated then fills the views, loads the image through Universal Image Loader with a
 * small spinner in its place, and wires the share button. Without a video, it only shows an error
 * snackbar.
 */
package com.selbera.pakistancurrentaffairs.talkshow.related;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.selbera.pakistancurrentaffairs.R;
import com.selbera.pakistancurrentaffairs.model.VideoItem;
import com.selbera.pakistancurrentaffairs.utils.AppUtils;

public class VideoInfoFragment extends Fragment {

    private TextView videoName;
    private TextView talkShowName;
    private TextView date;
    private TextView totalViews;
    private TextView totalComments;
    private Button shareButton;
    private ImageView channelImage;
    private ProgressBar loader;
    private DisplayImageOptions displayOptions;

    private VideoItem video;

    /**
     * Initializes views
     */
    private void initViews(View v) {
        // Missing or failed images fall back to no_img. Images are cached in memory and on disk,
        // decoded as RGB_565 (2 bytes a pixel) with EXIF orientation applied, and faded in over
        // 300 ms.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.no_img)
                .showImageOnFail(R.drawable.no_img)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
        shareButton = (Button) v.findViewById(R.id.btn_share);
        videoName = (TextView) v.findViewById(R.id.video_name);
        talkShowName = (TextView) v.findViewById(R.id.talkshow_name);
        date = (TextView) v.findViewById(R.id.date);
        channelImage = (ImageView) v.findViewById(R.id.channel_img);
        totalComments = (TextView) v.findViewById(R.id.total_comments);
        totalViews = (TextView) v.findViewById(R.id.total_views);
        loader = (ProgressBar) v.findViewById(R.id.loader_small);
        // Tints the spinner green by multiplying its drawable with the color.
        loader.getIndeterminateDrawable().setColorFilter(Color.parseColor("#4CAF50"), PorterDuff.Mode.MULTIPLY);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The views are filled only when the argument held a video.
        if (video != null) {

            videoName.setText(video.getName());
            talkShowName.setText(video.getTalkshowName());
            date.setText(video.getDate());
            totalComments.setText(video.getTotalComments());
            totalViews.setText(video.getTotalViews());

            // The spinner and the image swap visibility: the image is hidden while loading and
            // shown again on success or failure, where the no_img fallback takes its place.
            ImageLoader.getInstance().displayImage(video.getChannelImageUrl(), channelImage, displayOptions, new SimpleImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    loader.setVisibility(View.VISIBLE);
                    channelImage.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    loader.setVisibility(View.GONE);
                    channelImage.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    loader.setVisibility(View.GONE);
                    channelImage.setVisibility(View.VISIBLE);
                }
            });

            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The share intent is built from the talk show name alone.
                    startActivity(AppUtils.createShareVideoIntent(video.getTalkshowName()));
                }
            });

        } else {
            AppUtils.showSnackbar(getView(), "Somthing went wrong. Please try again.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_video_info, container, false);
        // Read before initViews; onActivityCreated fills the views from it.
        video = getArguments().getParcelable("video");
        initViews(v);
        return v;
    }
}
