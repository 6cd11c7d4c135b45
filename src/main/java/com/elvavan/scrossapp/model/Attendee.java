/*
 * Holds one attendee's name, email, designation, photo and user id as read-only text, set once in
 * the constructor and never changed afterwards.
 */
package com.elvavan.scrossapp.model;

/**
 * One registered user in the attendee list.
 */
public class Attendee {

    private final String name;
    private final String email;
    private final String designation;
    private final String photo;
    private final String userId;

    /**
     * Values are stored as given, without null or format checks, so an empty or missing field from
     * the caller stays that way.
     */
    public Attendee(String name, String email, String designation, String photo, String userId) {
        this.name = name;
        this.email = email;
        this.designation = designation;
        this.photo = photo;
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getDesignation() {
        return designation;
    }

    public String getPhoto() {
        return photo;
    }

    public String getUserId() {
        return userId;
    }
}
