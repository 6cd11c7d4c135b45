/*
 * Holds one user's profile as Gson reads it: ids, username, names, contact details, company,
 * designation, notification and account status, image, and a profile-complete marker. Each field
 * is a String with @Expose, so an Expose-only Gson still fills it. Only getters are offered, so
 * values change only through deserialization.
 */
package com.elvavan.scrossapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserProfile {

    @Expose
    @SerializedName("social_id")
    private String socialId;
    /**
     * This is read from "userid", separately from "social_id" above; both are plain strings with
     * no format check.
     */
    @Expose
    @SerializedName("userid")
    private String userId;
    @Expose
    @SerializedName("username")
    private String username;
    @Expose
    @SerializedName("user_first_name")
    private String firstName;
    @Expose
    @SerializedName("user_last_name")
    private String lastName;
    @Expose
    @SerializedName("email")
    private String email;
    @Expose
    @SerializedName("mobile")
    private String mobile;
    @Expose
    @SerializedName("company")
    private String company;
    @Expose
    @SerializedName("designation")
    private String designation;
    /**
     * Gson matches this key exactly as written, so the JSON must send "notifcation_status" for the
     * value to appear.
     */
    @Expose
    @SerializedName("notifcation_status")
    private String notificationStatus;
    @Expose
    @SerializedName("image")
    private String image;
    @Expose
    @SerializedName("user_status")
    private String userStatus;
    /**
     * The marker is kept as the raw string from the JSON; nothing here turns it into a boolean.
     */
    @Expose
    @SerializedName("is_profile_complete")
    private String profileComplete;


    public String getSocialId() {
        return socialId;
    }

    public String getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getCompany() {
        return company;
    }

    public String getDesignation() {
        return designation;
    }

    public String getNotificationStatus() {
        return notificationStatus;
    }

    public String getImage() {
        return image;
    }

    public String getUserStatus() {
        return userStatus;
    }

    public String getProfileComplete() {
        return profileComplete;
    }


}
