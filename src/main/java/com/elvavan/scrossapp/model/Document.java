package com.elvavan.scrossapp.model;

/**
 * There is no constructor, so every field starts null. The fields are public, so callers can
 * bypass the setters; id, extra and other can only be read directly.
 */
public class Document {

	public String id;
	public String extra;
	public String imageUrl;
	public String title;
	public String description;
	public String url;
	public String other;


	public String getUrl() {
		return url;
	}

	public void setOther(String value) {
		this.other = value;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setId(String value) {
		this.id = value;
	}

	public String getTitle() {
		return title;
	}

	public void setExtra(String value) {
		this.extra = value;
	}

	public String getDescription() {
		return description;
	}

	public void setUrl(String value) {
		this.url = value;
	}

	public void setImageUrl(String value) {
		this.imageUrl = value;
	}

	public void setTitle(String value) {
		this.title = value;
	}

	public void setDescription(String value) {
		this.description = value;
	}
}
