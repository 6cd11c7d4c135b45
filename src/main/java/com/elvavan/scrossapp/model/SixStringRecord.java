package com.elvavan.scrossapp.model;

public class SixStringRecord {

    private String first;
    private String second;
    private String third;
    private String fourth;
    private String fifth;
    private String sixth;

    /**
     * Each argument goes to the field of the same name, so the scattered assignment order below
     * has no effect.
     */
    public SixStringRecord(String first, String second, String third, String fourth, String fifth, String sixth) {
        this.first = first;
        this.third = third;
        this.second = second;
        this.fourth = fourth;
        this.fifth = fifth;
        this.sixth = sixth;
    }

    public String getFourth() {
        return fourth;
    }

    public String getFifth() {
        return fifth;
    }

    public String getThird() {
        return third;
    }

    public String getSecond() {
        return second;
    }
}
