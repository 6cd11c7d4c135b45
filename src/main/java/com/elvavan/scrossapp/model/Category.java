/*
 * A mutable bean with no constructor, so title, winner count, image, id and description all stay
 * null until their setters run.
 */
package com.elvavan.scrossapp.model;

public class Category {

    private String title;
    /**
     * Kept as text rather than a number, so a caller that needs arithmetic on it must parse it
     * first.
     */
    private String winnerCount;
    private String image;
    private String id;
    private String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }



    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getWinnerCount() {
        return winnerCount;
    }

    public void setWinnerCount(String winnerCount) {
        this.winnerCount = winnerCount;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }


}
