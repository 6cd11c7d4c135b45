/*
 * Holds one home-menu grid entry as fixed values: id, title, image path and a numeric badge count.
 */
package com.elvavan.scrossapp.model;

/**
 * One entry of the home menu grid.
 */
public class MenuEntry {

    private String id;
    private String title;
    private String imagePath;
    /**
     * The only numeric field here; it is stored as given, so zero or a negative number is kept
     * unchanged.
     */
    private int badgeCount;

    public MenuEntry(String id, String title, String imagePath, int badgeCount) {
        this.id = id;
        this.title = title;
        this.imagePath = imagePath;
        this.badgeCount = badgeCount;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImagePath() {
        return imagePath;
    }

    public int getBadgeCount() {
        return badgeCount;
    }
}
