/*
 * Holds one comment or like row as read-only text; only the name, image and text have getters.
 */
package com.elvavan.scrossapp.model;

/**
 * One comment on a feed post, or one like (then text and time are "").
 */
public class CommentItem {

    private final String id;
    private final String image;
    private final String name;
    private final String text;
    private final String time;
    private final String userId;

    /**
     * Arguments go to fields of the same name; for a like, text and time are passed as empty
     * strings rather than null.
     */
    public CommentItem(String id, String image, String name, String text, String time, String userId) {
        this.id = id;
        this.image = image;
        this.name = name;
        this.text = text;
        this.time = time;
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getText() {
        return text;
    }
}
