/*
 * Holds one chat message as Gson maps it to and from JSON: who sent it, who receives it, the text,
 * a time string and a mode. Each value is a String stored under the key named in its
 * @SerializedName. Every field carries @Expose, so it is read and written even by a Gson built
 * with excludeFieldsWithoutExposeAnnotation. When Gson serializes an instance, it writes the same
 * keys back out.
 */
package com.elvavan.scrossapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChatMessage {
    @Expose
    @SerializedName("sender_id")
    private String senderId;
    @Expose
    @SerializedName("sender_name")
    private String senderName;
    @Expose
    @SerializedName("sender_image")
    private String senderImage;
    @Expose
    @SerializedName("receiver_id")
    private String receiverId;
    @Expose
    @SerializedName("receiver_name")
    private String receiverName;
    @Expose
    @SerializedName("receiver_image")
    private String receiverImage;
    @Expose
    @SerializedName("chat_message")
    private String message;
    /**
     * The time stays as the raw string from the JSON; nothing here parses it or checks its format.
     */
    @Expose
    @SerializedName("chat_time")
    private String time;
    @Expose
    @SerializedName("mode")
    private String mode;

    public String getSenderName() {
        return senderName;
    }

    public void setSenderId(String value) {
        this.senderId = value;
    }

    public String getSenderImage() {
        return senderImage;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getMessage() {
        return message;
    }

    public void setSenderImage(String value) {
        this.senderImage = value;
    }

    public String getTime() {
        return time;
    }

    /**
     * The receiver fields and the sender id can be set here but have no getter, so they are read
     * back only through serialization.
     */
    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public String getMode() {
        return mode;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public void setReceiverImage(String receiverImage) {
        this.receiverImage = receiverImage;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }
}
