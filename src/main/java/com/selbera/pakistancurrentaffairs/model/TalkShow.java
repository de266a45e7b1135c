/*
 * Parcelable talk show with id, name and image URL. It is a separate type from Talkshow, which
 * also carries a local primary key.
 */
package com.selbera.pakistancurrentaffairs.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A talk show as returned by the API. */
public class TalkShow implements Parcelable {

    private String id;
    private String name;
    private String imageUrl;

    public TalkShow(String id, String name, String imageUrl) {
        this.id = id;
        this.name = name;
        this.imageUrl = imageUrl;
    }

    /**
     * Reads back in writeToParcel's order; the two must change together.
     */
    protected TalkShow(Parcel in) {
        id = in.readString();
        name = in.readString();
        imageUrl = in.readString();
    }

    /**
     * Android finds this by the name CREATOR when it rebuilds TalkShow values from a parcel.
     */
    public static final Creator<TalkShow> CREATOR = new Creator<TalkShow>() {
        @Override
        public TalkShow createFromParcel(Parcel in) {
            return new TalkShow(in);
        }

        @Override
        public TalkShow[] newArray(int size) {
            return new TalkShow[size];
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(imageUrl);
    }
}
