/*
 * Groups the sessions of one day: a date string, an icon path, and the Session list that Gson
 * reads from the "session" key. Setters let the date and icon path be replaced after parsing.
 */
package com.elvavan.scrossapp.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class SessionDay implements Serializable {

	@SerializedName("sessiondate")
	private String sessionDate;
	@SerializedName("session_icon_path")
	private String iconPath;
	/**
	 * The list is initialized empty, so a day without a "session" key yields an empty list.
	 */
	@SerializedName("session")
	private ArrayList < Session > sessions = new ArrayList < Session > ();

	public String getSessionDate() {
		return sessionDate;
	}

	public void setSessionDate(String sessionDate) {
		this.sessionDate = sessionDate;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public ArrayList < Session > getSessions() {
		return sessions;
	}
}
