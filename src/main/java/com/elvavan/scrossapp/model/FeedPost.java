/*
 * Holds one news-feed post as text values; every field is fixed by the constructor except the like
 * status and like count, which have setters.
 */
package com.elvavan.scrossapp.model;

/**
 * One post of the news feed. The constructor takes the time fourth, after the user's name.
 */
public class FeedPost {
    private String id;
    private String status;
    private String userName;
    private String userImage;
    private String image;
    /**
     * Both counts are text, so changing them means parsing and formatting outside this class.
     */
    private String commentCount;
    private String likeCount;
    private String extra;
    private String userId;
    private String myLikeStatus;
    private String time;

    /**
     * Fields are assigned in a different order than the parameters, but each argument goes to the
     * field of the same name; a caller mixing up the order of these many String parameters gets no
     * compile error.
     */
    public FeedPost(String id,
                    String status,
                    String userName,
                    String time,
                    String userImage,
                    String image,
                    String commentCount,
                    String likeCount,
                    String extra,
                    String userId,
                    String myLikeStatus) {

        this.id = id;
        this.userId = userId;
        this.status = status;
        this.image = image;
        this.time = time;
        this.extra = extra;
        this.myLikeStatus = myLikeStatus;
        this.commentCount = commentCount;
        this.likeCount = likeCount;
        this.userImage = userImage;
        this.userName = userName;

    }

    public String getTime() {
        return time;
    }

    /**
     * Only the like status and the like count can change after construction. All other fields are
     * fixed once set.
     */
    public void setMyLikeStatus(String value) {
        this.myLikeStatus = value;
    }

    public String getMyLikeStatus() {
        return myLikeStatus;
    }

    /**
     * The new count is stored as given, with no check that it matches the like status set
     * alongside it.
     */
    public void setLikeCount(String value) {
        this.likeCount = value;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public String getImage() {
        return image;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public String getUserImage() {
        return userImage;
    }

    public String getUserName() {
        return userName;
    }

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }
}
