package com.elvavan.scrossapp.model;

public class FiveStringRecord {

    private String first;
    private String second;
    private String third;
    private String fourth;
    private String fifth;

    /**
     * The four arguments fill first, third, fourth and fifth, in that order, and are assigned by
     * name.
     */
    public FiveStringRecord(String first, String third, String fourth, String fifth) {
        this.fifth = fifth;
        this.fourth = fourth;
        // self-assignment: second is never given a value
        second = second;
        this.first = first;
        this.third = third;
    }

    public String getFifth() {
        return fifth;
    }

    public String getFourth() {
        return fourth;
    }

    public String getFirst() {
        return first;
    }
}
