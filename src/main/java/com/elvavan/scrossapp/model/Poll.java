/*
 * Holds one poll with its question, status, response count and list of PollOption rows, with
 * setters for the values that change after it is built. It is Serializable, and so is PollOption,
 * so a poll can be written whole with its options.
 */
package com.elvavan.scrossapp.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Poll implements Serializable {

    /**
     * Fields are package-private, so other model-package classes can read values that have no
     * getter here, such as number and responses.
     */
    String id;
    String question;
    String pollStatus;
    String number;
    /**
     * The "0" default is replaced by whatever the constructor is given, even null.
     */
    String responses = "0";
    ArrayList < PollOption > options = new ArrayList < PollOption > ();
    boolean submitted = false;
    String note = "";

    /**
     * Stores the caller's list itself, not a copy, so changes made through either reference are
     * shared. number stays null until setNumber runs.
     */
    public Poll(String id, String question, String pollStatus, String responses, ArrayList < PollOption > options) {

        this.id = id;
        this.question = question;
        this.pollStatus = pollStatus;
        this.options = options;
        this.responses = responses;

    }

    public ArrayList < PollOption > getOptions() {
        return options;
    }

    public void setResponses(String responses) {
        this.responses = responses;
    }

    public void setSubmitted(boolean submitted) {
        this.submitted = submitted;
    }

    public String getId() {
        return id;
    }

    public void setPollStatus(String pollStatus) {
        this.pollStatus = pollStatus;
    }

    public String getQuestion() {
        return question;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getPollStatus() {
        return pollStatus;
    }


}
