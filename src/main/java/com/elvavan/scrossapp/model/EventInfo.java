/*
 * Describes one event for Gson: its about text, an address, and the EventImage entries read from
 * "event_image".
 */
package com.elvavan.scrossapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EventInfo implements Serializable {

    @Expose
    @SerializedName("about")
    private String about;
    @SerializedName("event_address")
    private String eventAddress;
    /**
     * The list starts empty, so an event whose JSON lacks "event_image" yields no images rather
     * than null.
     */
    @Expose
    @SerializedName("event_image")
    private List < EventImage > eventImages = new ArrayList < EventImage > ();

    public String getEventAddress() {
        return eventAddress;
    }

    public String getAbout() {
        return about;
    }

    public List < EventImage > getEventImages() {
        return eventImages;
    }


}
