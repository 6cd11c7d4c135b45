/*
 * Holds one note as fixed text: id, owner's user id, content and date-time; only date-time,
 * content and id can be read back.
 */
package com.elvavan.scrossapp.model;

public class Note {

    private String id;
    private String extra;
    private String userId;
    private String content;
    private String dateTime;

    /**
     * extra is never given a value.
     */
    public Note(String id, String userId, String content, String dateTime) {
        // Assignment order does not matter; each argument goes to the field of the same name.
        this.dateTime = dateTime;
        this.content = content;
        this.id = id;
        this.userId = userId;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getContent() {
        return content;
    }

    public String getId() {
        return id;
    }
}
