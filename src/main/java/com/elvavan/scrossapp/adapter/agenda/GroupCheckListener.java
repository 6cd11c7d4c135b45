package com.elvavan.scrossapp.adapter.agenda;

import com.elvavan.scrossapp.model.Session;

/**
 * Interface to implement when a group item is checked on the adapter
 */
public interface GroupCheckListener {
    /**
     * checked is the state the group should take, either from the pin toggle or as the opposite of
     * its current selection.
     */
    void onGroupCheckChanged(Session item, boolean checked);
}
