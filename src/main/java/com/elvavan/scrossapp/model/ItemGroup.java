package com.elvavan.scrossapp.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ItemGroup implements Serializable {

    String title;
    String description;
    String subtitle;
    String label;
    /**
     * This "0" never survives: the only constructor always overwrites it, possibly with null.
     */
    String status = "0";
    ArrayList < TextItem > items = new ArrayList < TextItem > ();
    boolean flag = false;
    String note = "";

    /**
     * Stores the caller's list itself, not a copy, so changes made through either reference are
     * shared. label stays null until setLabel runs.
     */
    public ItemGroup(String title, String description, String subtitle, String status, ArrayList < TextItem > items) {

        this.title = title;
        this.description = description;
        this.subtitle = subtitle;
        this.items = items;
        this.status = status;

    }

    public ArrayList < TextItem > getItems() {
        return items;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public String getTitle() {
        return title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getDescription() {
        return description;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getSubtitle() {
        return subtitle;
    }


}
