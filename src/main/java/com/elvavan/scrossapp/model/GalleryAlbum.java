/*
 * Describes one gallery album as Gson reads it: name, type, id, title, a cover image URL, and the
 * GalleryItem entries found under "fileinner". Every field has @Expose, so an Expose-only Gson
 * still fills it.
 */
package com.elvavan.scrossapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GalleryAlbum {

	@Expose
	@SerializedName("name")
	private String name;
	@Expose
	@SerializedName("type")
	private String type;
	@Expose
	@SerializedName("gallery_id")
	private String galleryId;
	@Expose
	@SerializedName("gallery_title")
	private String galleryTitle;
	@Expose
	@SerializedName("gallery_image_url")
	private String galleryImageUrl;
	/**
	 * The list starts empty, so an album without a "fileinner" key reports no items instead of
	 * null.
	 */
	@Expose
	@SerializedName("fileinner")
	private List < GalleryItem > items = new ArrayList < GalleryItem > ();

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public List < GalleryItem > getItems() {
		return items;
	}

	public String getGalleryId() {
		return galleryId;
	}

	public String getGalleryTitle() {
		return galleryTitle;
	}

	public String getGalleryImageUrl() {
		return galleryImageUrl;
	}


}
