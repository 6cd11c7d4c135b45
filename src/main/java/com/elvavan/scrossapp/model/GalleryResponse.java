/*
 * Wraps the gallery reply. Gson fills the album list from the "data" array and leaves it empty
 * when that key is missing.
 */
package com.elvavan.scrossapp.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GalleryResponse {

	@SerializedName("data")
	private List < GalleryAlbum > albums = new ArrayList < GalleryAlbum > ();

	public List < GalleryAlbum > getAlbums() {
		return albums;
	}

}
