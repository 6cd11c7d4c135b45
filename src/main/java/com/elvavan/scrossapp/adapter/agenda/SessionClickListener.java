package com.elvavan.scrossapp.adapter.agenda;

import com.elvavan.scrossapp.model.Session;
import com.elvavan.scrossapp.model.SessionPart;

/**
 * Interface to listen when a session or group item is clicked.
 */
public interface SessionClickListener {
    /**
     * position is the adapter index captured when the row was bound, not re-read at click time.
     */
    void onSessionClick(SessionPart session, int position);
    void onGroupClick(Session session, int position);
}
