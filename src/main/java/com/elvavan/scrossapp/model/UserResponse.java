/*
 * Wraps a user reply: success and error strings, plus the UserProfile list from "data", which
 * stays empty when that key is absent.
 */
package com.elvavan.scrossapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserResponse implements Serializable {
  /**
   * Both status fields are raw strings; nothing here decides which one signals the outcome.
   */
  @Expose
  @SerializedName("success")
  private String success;
  @Expose
  @SerializedName("error")
  private String error;
  @Expose
  @SerializedName("data")
  private List < UserProfile > users = new ArrayList < UserProfile > ();

  public List < UserProfile > getUsers() {
    return users;
  }

  public String getSuccess() {
    return success;
  }

  public String getError() {
    return error;
  }
}
