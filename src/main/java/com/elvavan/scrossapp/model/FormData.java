package com.elvavan.scrossapp.model;

/**
 * There is no constructor, so every field starts null. The fields are public, so callers can
 * bypass the setters; first, second and seventh can only be read directly.
 */
public class FormData {

	public String first;
	public String second;
	public String third;
	public String fourth;
	public String fifth;
	public String sixth;
	public String seventh;


	public String getSixth() {
		return sixth;
	}

	public void setSeventh(String value) {
		this.seventh = value;
	}

	public String getThird() {
		return third;
	}

	public void setFirst(String value) {
		this.first = value;
	}

	public String getFourth() {
		return fourth;
	}

	public void setSecond(String value) {
		this.second = value;
	}

	public String getFifth() {
		return fifth;
	}

	public void setSixth(String value) {
		this.sixth = value;
	}

	public void setThird(String value) {
		this.third = value;
	}

	public void setFourth(String value) {
		this.fourth = value;
	}

	public void setFifth(String value) {
		this.fifth = value;
	}
}
