package com.elvavan.scrossapp.model;

/**
 * One row of the contact list: a contact of a team, or, with the name "teamTitle", the header of
 * a team whose name stands in the email slot. Selected marks the contact a question goes to.
 */
public class ContactItem {

    private String contactId;
    private String detail;
    private String name;
    private String email;
    private String mobile;
    private String team;
    private boolean selected;

    public ContactItem(String contactId, String detail, String name, String email, String mobile,
                       String team, boolean selected) {
        this.contactId = contactId;
        this.detail = detail;
        this.name = name;
        this.email = email;
        this.mobile = mobile;
        this.team = team;
        this.selected = selected;
    }

    public String getContactId() {
        return contactId;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
