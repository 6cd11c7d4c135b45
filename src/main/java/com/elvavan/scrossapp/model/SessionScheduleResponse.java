/*
 * Wraps the schedule reply. Gson builds one SessionDay per element of the "data" array, and the
 * list stays empty when the key is absent.
 */
package com.elvavan.scrossapp.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SessionScheduleResponse {
	@SerializedName("data")
	private ArrayList < SessionDay > days = new ArrayList < SessionDay > ();

	public ArrayList < SessionDay > getDays() {
		return days;
	}

}
