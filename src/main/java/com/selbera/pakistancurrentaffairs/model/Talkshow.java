/*
 * Parcelable favourite talk show that holds both its local primary key and the show's own id, so
 * either one is available to callers. It is parcelled in the order pkId, talkshowId, name,
 * imageUrl.
 */
package com.selbera.pakistancurrentaffairs.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A talk show saved as a favourite, keyed by its local primary key. */
public class Talkshow implements Parcelable {

    /**
     * The local key, kept apart from the show id that is held in talkshowId.
     */
    private String pkId;
    private String talkshowId;
    private String name;
    private String imageUrl;

    public Talkshow(String pkId, String talkshowId, String name, String imageUrl) {
        this.pkId = pkId;
        this.talkshowId = talkshowId;
        this.name = name;
        this.imageUrl = imageUrl;
    }

    /**
     * Reads four strings by position. If the order differs from writeToParcel, pkId and talkshowId
     * swap silently.
     */
    protected Talkshow(Parcel in) {
        pkId = in.readString();
        talkshowId = in.readString();
        name = in.readString();
        imageUrl = in.readString();
    }

    /**
     * Required under this name so favourites can be unparcelled from extras.
     */
    public static final Creator<Talkshow> CREATOR = new Creator<Talkshow>() {
        @Override
        public Talkshow createFromParcel(Parcel in) {
            return new Talkshow(in);
        }

        @Override
        public Talkshow[] newArray(int size) {
            return new Talkshow[size];
        }
    };

    public String getPkId() {
        return pkId;
    }

    public String getTalkshowId() {
        return talkshowId;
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
        dest.writeString(pkId);
        dest.writeString(talkshowId);
        dest.writeString(name);
        dest.writeString(imageUrl);
    }
}
