/*
 * Plain, non-Parcelable value holder for one comment with its author, text, initial, colour and
 * date.
 */
package com.selbera.pakistancurrentaffairs.model;

/** A user comment on a video, shown with the user's initial on a coloured background. */
public class Comment {

    private String username;
    private String comment;
    private String videoId;
    private String initial;
    /**
     * The background colour as an int, not a colour string.
     */
    private int color;
    private String date;

    /**
     * The timestamp argument is stored in date. This form leaves videoId null, so getVideoId()
     * returns null.
     */
    public Comment(String username, String comment, String timestamp, String initial, int color) {
        this.username = username;
        this.comment = comment;
        this.initial = initial;
        this.color = color;
        this.date = timestamp;
    }

    /**
     * The six-argument form also records which video the comment belongs to.
     */
    public Comment(String username, String comment, String videoId, String initial, int color,
                   String date) {
        this.username = username;
        this.comment = comment;
        this.videoId = videoId;
        this.initial = initial;
        this.color = color;
        this.date = date;
    }

    public String getUsername() {
        return username;
    }

    public String getComment() {
        return comment;
    }

    public String getDate() {
        return date;
    }

    public String getInitial() {
        return initial;
    }

    public int getColor() {
        return color;
    }

    public String getVideoId() {
        return videoId;
    }
}
