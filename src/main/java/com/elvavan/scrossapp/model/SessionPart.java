/*
 * Holds one part of a multi-part Session, read from the entries of "session_multipart". It uses
 * the same keys as Session for id, speakers, date, times, location, description, rating status,
 * icon, image and video. It has no name, selected flag or parent link.
 */
package com.elvavan.scrossapp.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class SessionPart implements Serializable {
    @SerializedName("session_id")
    private String sessionId;

    /**
     * This list has no initializer, so it is null whenever the JSON omits "session_speaker";
     * callers of getSpeakers must check for null.
     */
    @SerializedName("session_speaker")
    private ArrayList < SessionSpeaker > speakers;
    @SerializedName("session_speaker_name")
    private String speakerName;
    /**
     * Date and start and end times stay as raw strings; nothing here parses or compares them.
     */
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
    /**
     * The key must match the JSON exactly as written; changing its spelling stops Gson from
     * filling this field.
     */
    @SerializedName("session_vedio")
    private String video;

    public String getSessionId() {
        return sessionId;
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
