/*
 * Holds one speaker reference: just the id that Gson reads from "session_speaker_id".
 */
package com.elvavan.scrossapp.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SessionSpeaker implements Serializable {
	@SerializedName("session_speaker_id")
	private String speakerId;

	public String getSpeakerId() {
		return speakerId;
	}
}
