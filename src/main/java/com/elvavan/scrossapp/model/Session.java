/*
 * Models one scheduled session as Gson reads it: id, name, speakers, date and time strings,
 * location, description, rating status, icon, image and video. Nested SessionPart entries describe
 * a session split into parts. A selected flag and a parent link have no @SerializedName and sit
 * beside the JSON fields.
 */
package com.elvavan.scrossapp.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Session implements Serializable {
    @SerializedName("session_id")
    private String sessionId;
    @SerializedName("session_name")
    private String name;

    @SerializedName("session_speaker")
    private ArrayList < SessionSpeaker > speakers = new ArrayList < SessionSpeaker > ();
    @SerializedName("session_speaker_name")
    private String speakerName;
    @SerializedName("session_date")
    private String date;
    @SerializedName("session_start_time")
    private String startTime;
    @SerializedName("session_end_time")
    private String endTime;
    @SerializedName("session_location")
    private String location;
    @SerializedName("session_description")
    private String description;
    @SerializedName("session_rate_status")
    private String rateStatus;
    @SerializedName("session_icon")
    private String icon;
    @SerializedName("session_image")
    private String image;
    @SerializedName("session_vedio")
    private String video;
    public boolean selected;
    @SerializedName("session_multipart")
    private ArrayList < SessionPart > multiparts = new ArrayList < SessionPart > ();
    /**
     * This package-private link to an enclosing Session is set only by the constructor. Because
     * the class is Serializable, Java serialization also writes the whole parent chain.
     */
    Session parent;

    /**
     * The class has no no-argument constructor, so Gson's default reflective creation builds
     * instances without running this constructor or the field initializers. As a result, parent
     * stays null, and the speaker and multipart lists come back null rather than empty when their
     * keys are absent from the JSON.
     */
    public Session(Session pParent) {

        this.parent = pParent;
        selected = false;
    }

    public ArrayList < SessionPart > getMultiparts() {
        return multiparts;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getName() {
        return name;
    }

    public ArrayList < SessionSpeaker > getSpeakers() {
        return speakers;
    }

    public String getSpeakerName() {
        return speakerName;
    }

    public String getDate() {
        return date;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getLocation() {
        return location;
    }

    public String getDescription() {
        return description;
    }

    public String getRateStatus() {
        return rateStatus;
    }

    public String getIcon() {
        return icon;
    }

    public String getImage() {
        return image;
    }

    public String getVideo() {
        return video;
    }

}
