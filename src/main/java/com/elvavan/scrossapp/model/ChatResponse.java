/*
 * Wraps a chat reply: a status string and the ChatMessage list that Gson reads from the "data"
 * array.
 */
package com.elvavan.scrossapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ChatResponse {

	/**
	 * Gson matches this key exactly as written, so the JSON must send "sucess" for the status to
	 * be filled.
	 */
	@Expose
	@SerializedName("sucess")
	private String success;
	@Expose
	@SerializedName("data")
	private List < ChatMessage > messages = new ArrayList < ChatMessage > ();

	public String getSuccess() {
		return success;
	}

	public List < ChatMessage > getMessages() {
		return messages;
	}

}
