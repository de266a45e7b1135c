/*
 * Parcelable columnist with a name, an initial and a colour int, rebuilt from a parcel in the
 * order id, name, initial, colour.
 */
package com.selbera.pakistancurrentaffairs.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A columnist shown with an initial on a coloured background. */
public class Columnist implements Parcelable {

    private String id;
    private String name;
    private String initial;
    /**
     * The colour is held as an int, so it travels with writeInt and readInt rather than as a
     * string.
     */
    private int color;

    public Columnist(String id, String name, String initial, int color) {
        this.id = id;
        this.name = name;
        this.initial = initial;
        this.color = color;
    }

    /**
     * Reads must mirror writeToParcel: three strings, then one int. Swapping a readString with the
     * readInt would misread the parcel.
     */
    protected Columnist(Parcel in) {
        id = in.readString();
        name = in.readString();
        initial = in.readString();
        color = in.readInt();
    }

    /**
     * Found by name when a Columnist is unparcelled from an extra or a Bundle.
     */
    public static final Creator<Columnist> CREATOR = new Creator<Columnist>() {
        @Override
        public Columnist createFromParcel(Parcel in) {
            return new Columnist(in);
        }

        @Override
        public Columnist[] newArray(int size) {
            return new Columnist[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getInitial() {
        return initial;
    }

    public int getColor() {
        return color;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(initial);
        dest.writeInt(color);
    }
}
