/*
 * Holds one event image name read from "image_name"; it is Serializable because the Serializable
 * EventInfo holds a list of these.
 */
package com.elvavan.scrossapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EventImage implements Serializable {
	@Expose
	@SerializedName("image_name")
	private String imageName;

	public String getImageName() {
		return imageName;
	}

}
