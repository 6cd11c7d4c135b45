package com.elvavan.scrossapp.model;

/**
 * An award or partner winner as the winners endpoint lists it, with this user's like and the
 * total of likes.
 */
public class AwardWinner {

    private String id;
    private String name;
    private String image;
    private String function;
    private String project;
    private String info;
    private String myLike;
    private String totalLikes;

    public AwardWinner(String id, String name, String image, String function, String project,
                       String info, String myLike, String totalLikes) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.function = function;
        this.project = project;
        this.info = info;
        this.myLike = myLike;
        this.totalLikes = totalLikes;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getFunction() {
        return function;
    }

    public String getInfo() {
        return info;
    }

    /** "yes" when this user likes the winner. */
    public String getMyLike() {
        return myLike;
    }

    public String getTotalLikes() {
        return totalLikes;
    }
}
