package com.elvavan.scrossapp.model;

/**
 * One speaker of the event, as GetSpeakers.php lists it.
 */
public class Speaker {

    private String speakerId;
    private String name;
    private String company;
    private String location;
    private String imageUrl;
    private String description;
    private String connectUrl;
    private String linkedInUrl;
    private boolean selected;
    private String imageSignature;

    /** company is the speaker's designation, location the address; connect opens the Facebook link. */
    public Speaker(String speakerId, String name, String designation, String email, String address,
                   String imageUrl, String description, String facebook, String twitter, String linkedin,
                   String googleplus, String extra1, String extra2, boolean selected, String imageTime) {
        this.speakerId = speakerId;
        this.name = name;
        this.company = designation;
        this.location = address;
        this.imageUrl = imageUrl;
        this.description = description;
        this.connectUrl = facebook;
        this.linkedInUrl = linkedin;
        this.selected = selected;
        this.imageSignature = imageTime;
    }

    public String getSpeakerId() {
        return speakerId;
    }

    public String getName() {
        return name;
    }

    public String getCompany() {
        return company;
    }

    public String getLocation() {
        return location;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getConnectUrl() {
        return connectUrl;
    }

    public String getLinkedInUrl() {
        return linkedInUrl;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** Changes when the speaker's photo changes, so a cached copy of the old one is not shown. */
    public String getImageSignature() {
        return imageSignature;
    }
}
