/*
 * Parcelable value object for a TV channel, passed between screens as an Intent extra. The parcel
 * constructor reads the five strings back in exactly the order that writeToParcel writes them.
 */
package com.selbera.pakistancurrentaffairs.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A TV channel with its logo, "#RRGGBB" colour and optional live-stream link. */
public class Channel implements Parcelable {

    private String id;
    private String name;
    private String imageUrl;
    private String color;
    private String liveLink;

    public Channel(String id, String name, String imageUrl, String color) {
        // The four-argument form leaves liveLink null, and that null still occupies its slot in
        // the parcel.
        this(id, name, imageUrl, color, null);
    }

    public Channel(String id, String name, String imageUrl, String color, String liveLink) {
        this.id = id;
        this.name = name;
        this.imageUrl = imageUrl;
        this.color = color;
        this.liveLink = liveLink;
    }

    /**
     * Fields are read by position, so adding, removing or reordering one here without the same
     * change in writeToParcel shifts every later value.
     */
    protected Channel(Parcel in) {
        id = in.readString();
        name = in.readString();
        imageUrl = in.readString();
        color = in.readString();
        liveLink = in.readString();
    }

    /**
     * Android looks this up by the name CREATOR to rebuild Channels from a parcel, so it must stay
     * public static final.
     */
    public static final Creator<Channel> CREATOR = new Creator<Channel>() {
        @Override
        public Channel createFromParcel(Parcel in) {
            return new Channel(in);
        }

        @Override
        public Channel[] newArray(int size) {
            return new Channel[size];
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

    public String getColor() {
        return color;
    }

    public String getLiveLink() {
        return liveLink;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(imageUrl);
        dest.writeString(color);
        dest.writeString(liveLink);
    }
}
