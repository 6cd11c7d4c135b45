package com.elvavan.scrossapp.model;

/**
 * Example: new ElevenFieldRecord("a","b","c","d","e","f","g","h","i","j","k") gives getEleventh()
 * "d", getFourth() "e" and getTenth() "k".
 */
public class ElevenFieldRecord {
    private String first;
    private String second;
    private String third;
    private String fourth;
    private String fifth;
    private String sixth;
    private String seventh;
    private String eighth;
    private String ninth;
    private String tenth;
    private String eleventh;

    // The fourth argument is stored as the eleventh field.
    public ElevenFieldRecord(String first,
                             String second,
                             String third,
                             String eleventh,
                             String fourth,
                             String fifth,
                             String sixth,
                             String seventh,
                             String eighth,
                             String ninth,
                             String tenth) {

        // Assignments are by name, so their order here has no effect.
        this.first = first;
        this.ninth = ninth;
        this.second = second;
        this.fifth = fifth;
        this.eleventh = eleventh;
        this.eighth = eighth;
        this.tenth = tenth;
        this.sixth = sixth;
        this.seventh = seventh;
        this.fourth = fourth;
        this.third = third;

    }

    public String getEleventh() {
        return eleventh;
    }

    /**
     * Only tenth and seventh can change after construction. All other fields are fixed once set.
     */
    public void setTenth(String value) {
        this.tenth = value;
    }

    public String getTenth() {
        return tenth;
    }

    public void setSeventh(String value) {
        this.seventh = value;
    }

    public String getSixth() {
        return sixth;
    }

    public String getFifth() {
        return fifth;
    }

    public String getSeventh() {
        return seventh;
    }

    public String getFourth() {
        return fourth;
    }

    public String getThird() {
        return third;
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }
}
