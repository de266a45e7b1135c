/*
 * Parcelable holder of an id, a name and an image URL. writeToParcel and the parcel constructor
 * share the order id, name, imageUrl, and the two must change together.
 */
package com.selbera.pakistancurrentaffairs.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A newspaper with its name and logo image. */
public class Columnist2 implements Parcelable {

    private String id;
    private String name;
    private String imageUrl;

    public Columnist2(String id, String name, String imageUrl) {
        this.id = id;
        this.name = name;
        this.imageUrl = imageUrl;
    }

    /**
     * Reads by position, so it must stay in step with writeToParcel below.
     */
    protected Columnist2(Parcel in) {
        id = in.readString();
        name = in.readString();
        imageUrl = in.readString();
    }

    /**
     * The Parcelable machinery looks this up by name when unparcelling Columnist2 values.
     */
    public static final Creator<Columnist2> CREATOR = new Creator<Columnist2>() {
        @Override
        public Columnist2 createFromParcel(Parcel in) {
            return new Columnist2(in);
        }

        @Override
        public Columnist2[] newArray(int size) {
            return new Columnist2[size];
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
     * Zero because the parcel holds no file descriptors.
     */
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
