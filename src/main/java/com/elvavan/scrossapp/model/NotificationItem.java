/*
 * Holds one notification's id, title, message, image URL, link URL and date-time as fixed text; id
 * and date-time have no getters.
 */
package com.elvavan.scrossapp.model;

public class NotificationItem {

    private String id;
    private String title;
    private String message;
    private String imageUrl;
    private String linkUrl;
    private String dateTime;

    /**
     * Values are stored as given, so a notification with no image or link carries whatever the
     * caller passed, null or empty.
     */
    public NotificationItem(String id, String title, String message, String imageUrl, String linkUrl, String dateTime) {
        this.id = id;
        this.message = message;
        this.title = title;
        this.imageUrl = imageUrl;
        this.linkUrl = linkUrl;
        this.dateTime = dateTime;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }
}
