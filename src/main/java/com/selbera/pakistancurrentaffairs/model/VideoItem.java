/*
 * Parcelable episode record with thirteen string fields, passed whole as the "video" Intent extra
 * and as fragment arguments. The constructor, the parcel constructor and writeToParcel all list
 * the fields in the same order, and the parcel depends on that order. Counts are kept as strings,
 * and getDate() returns the raw timestamp unchanged.
 */
package com.selbera.pakistancurrentaffairs.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A talk show episode video with its show, channel and comment/view counts. */
public class VideoItem implements Parcelable {

    private String id;
    private String name;
    private String imageUrl;
    private String appLink;
    /**
     * Exposed through getDate(), not through a getter named after this field.
     */
    private String timestamp;
    private String talkshowId;
    private String talkshowName;
    private String channelName;
    private String channelImageUrl;
    private String channelId;
    /**
     * The counts stay as strings; no arithmetic is done on them in this class.
     */
    private String totalComments;
    private String totalViews;
    private String playerType;

    /**
     * Thirteen positional String parameters, so a swapped pair compiles silently; match the field
     * order above.
     */
    public VideoItem(String id, String name, String imageUrl, String appLink, String timestamp,
                     String talkshowId, String talkshowName, String channelName,
                     String channelImageUrl, String channelId, String totalComments,
                     String totalViews, String playerType) {
        this.id = id;
        this.name = name;
        this.imageUrl = imageUrl;
        this.appLink = appLink;
        this.timestamp = timestamp;
        this.talkshowId = talkshowId;
        this.talkshowName = talkshowName;
        this.channelName = channelName;
        this.channelImageUrl = channelImageUrl;
        this.channelId = channelId;
        this.totalComments = totalComments;
        this.totalViews = totalViews;
        this.playerType = playerType;
    }

    /**
     * Reads the thirteen strings in write order. Inserting a field in only one place shifts every
     * later value; for example, a new field after name would push imageUrl's value into appLink.
     */
    protected VideoItem(Parcel in) {
        id = in.readString();
        name = in.readString();
        imageUrl = in.readString();
        appLink = in.readString();
        timestamp = in.readString();
        talkshowId = in.readString();
        talkshowName = in.readString();
        channelName = in.readString();
        channelImageUrl = in.readString();
        channelId = in.readString();
        totalComments = in.readString();
        totalViews = in.readString();
        playerType = in.readString();
    }

    public static final Creator<VideoItem> CREATOR = new Creator<VideoItem>() {
        @Override
        public VideoItem createFromParcel(Parcel in) {
            return new VideoItem(in);
        }

        @Override
        public VideoItem[] newArray(int size) {
            return new VideoItem[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * The URL that MainPlayerActivity loads into its WebView.
     */
    public String getAppLink() {
        return appLink;
    }

    public String getDate() {
        return timestamp;
    }

    /**
     * MainPlayerActivity passes this to the related-videos tab as "talkshow_id".
     */
    public String getTalkshowId() {
        return talkshowId;
    }

    public String getTalkshowName() {
        return talkshowName;
    }

    public String getChannelImageUrl() {
        return channelImageUrl;
    }

    public String getTotalComments() {
        return totalComments;
    }

    public String getTotalViews() {
        return totalViews;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This write order defines the parcel layout that the protected constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(imageUrl);
        dest.writeString(appLink);
        dest.writeString(timestamp);
        dest.writeString(talkshowId);
        dest.writeString(talkshowName);
        dest.writeString(channelName);
        dest.writeString(channelImageUrl);
        dest.writeString(channelId);
        dest.writeString(totalComments);
        dest.writeString(totalViews);
        dest.writeString(playerType);
    }
}
