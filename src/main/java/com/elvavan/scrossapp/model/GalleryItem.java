/*
 * Holds one gallery entry: a title, an image URL and a type. None of its fields has @Expose, so
 * only a Gson that does not require that mark fills them.
 */
package com.elvavan.scrossapp.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GalleryItem implements Serializable {

	@SerializedName("gallery_title")
	private String title;

	@SerializedName("gallery_image_url")
	private String imageUrl;


	@SerializedName("type")
	private String type;

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getImageUrl() {
		return imageUrl;
	}


}
