/*
 * Wraps a "data" array whose elements Gson reads as plain Objects, such as maps, strings or
 * numbers.
 */
package com.elvavan.scrossapp.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ObjectListWrapper {
	@SerializedName("data")
	private List < Object > items = new ArrayList < Object > ();


}
