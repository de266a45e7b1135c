/*
 * Parcelable record of one newspaper column, built from ten strings and rebuilt from a parcel in
 * the same field order that writeToParcel uses. Every value, including the date and the view
 * count, is held as a string, and no number or date parsing happens in this class.
 */
package com.selbera.pakistancurrentaffairs.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A newspaper column with its columnist, paper, date and view count. */
public class Column implements Parcelable {

    private String id;
    private String columnName;
    private String link;
    private String columnistId;
    private String columnistName;
    private String imageUrl;
    private String paperId;
    private String paperName;
    private String date;
    private String totalViews;

    /**
     * Takes all ten values by position, and every one is a String, so swapped arguments compile
     * without error. Keep the order: id, name, link, columnist id and name, image, paper id and
     * name, date, views.
     */
    public Column(String id, String columnName, String link, String columnistId,
                  String columnistName, String imageUrl, String paperId, String paperName,
                  String date, String totalViews) {
        this.id = id;
        this.columnName = columnName;
        this.link = link;
        this.columnistId = columnistId;
        this.columnistName = columnistName;
        this.imageUrl = imageUrl;
        this.paperId = paperId;
        this.paperName = paperName;
        this.date = date;
        this.totalViews = totalViews;
    }

    /**
     * A Parcel carries no field names, so this read order must match writeToParcel one for one.
     */
    protected Column(Parcel in) {
        id = in.readString();
        columnName = in.readString();
        link = in.readString();
        columnistId = in.readString();
        columnistName = in.readString();
        imageUrl = in.readString();
        paperId = in.readString();
        paperName = in.readString();
        date = in.readString();
        totalViews = in.readString();
    }

    /**
     * Parcelable requires this exact name; newArray only allocates an empty array of the given
     * size.
     */
    public static final Creator<Column> CREATOR = new Creator<Column>() {
        @Override
        public Column createFromParcel(Parcel in) {
            return new Column(in);
        }

        @Override
        public Column[] newArray(int size) {
            return new Column[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getColumnName() {
        return columnName;
    }

    public String getColumnistName() {
        return columnistName;
    }

    public String getPaperName() {
        return paperName;
    }

    public String getDate() {
        return date;
    }

    /**
     * Returned exactly as stored, as a string, with no numeric formatting.
     */
    public String getTotalViews() {
        return totalViews;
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
        dest.writeString(columnName);
        dest.writeString(link);
        dest.writeString(columnistId);
        dest.writeString(columnistName);
        dest.writeString(imageUrl);
        dest.writeString(paperId);
        dest.writeString(paperName);
        dest.writeString(date);
        dest.writeString(totalViews);
    }
}
