/*
 * Immutable holder for an in-app message with an id, title, text and new flag, all set once in the
 * constructor and exposed only through getters.
 */
package com.x32.pixel.color.number.coloring.book.helper;

public class Message {
    public final static int ID_APP_RATE = 1;
    public final static int ID_FACEBOOK_FOLLOW = 2;
    private int id;
    private String title, message;
    private boolean isNew;

    public Message(int id, String title, String message, boolean isNew) {
        this.id = id;
        this.title = title;
        this.message = message;
        this.isNew = isNew;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public boolean getIsNew() {
        return isNew;
    }
}
