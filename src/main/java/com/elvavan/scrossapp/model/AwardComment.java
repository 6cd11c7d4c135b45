/*
 * Holds one award comment as text values set once by the constructor; only the author's name,
 * image and comment text can be read back through getters.
 */
package com.elvavan.scrossapp.model;

/**
 * A comment on an award winner: who wrote it (name and image), the text and when.
 */
public class AwardComment {

    private String id;
    private String name;
    private String image;
    private String commentText;
    private String time;
    private String likeCount;
    private String myLikeStatus;

    /**
     * Every value, including the like count, is kept as text, so any counting must parse it
     * outside this class.
     */
    public AwardComment(String id, String name, String image, String commentText, String time,
                        String likeCount, String myLikeStatus) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.commentText = commentText;
        this.time = time;
        this.likeCount = likeCount;
        this.myLikeStatus = myLikeStatus;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getCommentText() {
        return commentText;
    }
}
