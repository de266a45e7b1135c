package com.selbera.pakistancurrentaffairs.model;

/** An in-app announcement with a type, a title and a body text. */
public class Announcement {

    private int type;
    private String title;
    private String text;

    public Announcement(int type, String title, String text) {
        this.type = type;
        this.title = title;
        this.text = text;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }
}
