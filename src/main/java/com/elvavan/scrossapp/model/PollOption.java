package com.elvavan.scrossapp.model;

import java.io.Serializable;

/**
 * Serializable so that a Poll holding a list of these can be Java-serialized.
 */
public class PollOption implements Serializable {

    String status;
    String id;
    String responses;
    String option;
    boolean selected = false;
    String votes;

    /**
     * Parameter order is id, status, option, votes, which differs from field order. responses
     * stays null until setResponses runs.
     */
    public PollOption(String id, String status, String option, String votes) {

        this.id = id;
        this.option = option;
        this.votes = votes;
        this.status = status;

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getOption() {
        return option;
    }

    public void setResponses(String responses) {
        this.responses = responses;
    }

    public String getVotes() {
        return votes;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public void setVotes(String votes) {
        this.votes = votes;
    }

}
