/*
 * Wraps the event list reply. Gson fills the list from the "data" array, and the list stays empty
 * when that key is absent.
 */
package com.elvavan.scrossapp.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class EventListResponse {
	@SerializedName("data")
	private List < EventInfo > events = new ArrayList < EventInfo > ();


	public List < EventInfo > getEvents() {
		return events;
	}
}
