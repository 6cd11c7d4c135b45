/*
 * Keeps the agenda's groups, each a Session with its list of SessionPart, in insertion order and
 * flattens them into the list the AgendaAdapter shows. visibleItems is the same list object the
 * adapter holds, so rebuildVisibleItems refills it in place and refresh then notifies the adapter.
 * Callers add groups with addGroup and must call refresh before they appear. The controller is
 * also the adapter's GroupCheckListener, so toggling a group flips its selected flag and rebuilds
 * the list.
 */
package com.elvavan.scrossapp.adapter.agenda;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.elvavan.scrossapp.model.Session;
import com.elvavan.scrossapp.model.SessionPart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This class controls the creation and update of the Sessions lists for an activity.
 */
public class AgendaController implements GroupCheckListener {
    private AgendaAdapter adapter;
    private Context context;
    private ArrayList<Object> allItems = new ArrayList();
    private ArrayList<Object> searchResults = new ArrayList();
    private GridLayoutManager layoutManager;
    private SessionClickListener listener;
    private GroupCheckListener checkListener;
    private int spanCount;
    /**
     * LinkedHashMap keeps groups in first-added order; adding an equal key again replaces its
     * parts but keeps its place.
     */
    private LinkedHashMap<Session, ArrayList<SessionPart>> groups = new LinkedHashMap();
    private HashMap<Session, Session> groupCopies = new HashMap();
    /**
     * Handed to the adapter by reference, so it is cleared and refilled, never reassigned.
     */
    private ArrayList<Object> visibleItems = new ArrayList();
    RecyclerView recyclerView;

    public AgendaController(Context context, RecyclerView recyclerView, SessionClickListener listener, int spanCount) {
        this.layoutManager = new GridLayoutManager(context, spanCount);
        recyclerView.setLayoutManager(layoutManager);
        this.adapter = new AgendaAdapter(context, this.visibleItems, layoutManager, listener, this, spanCount);
        this.context = context;
        this.listener = listener;
        this.spanCount = spanCount;
        this.checkListener = this;
        recyclerView.setAdapter(this.adapter);
        this.adapter.notifyDataSetChanged();
        this.recyclerView = recyclerView;
    }

    /**
     * A group is followed by its parts only while selected; groups A (selected, parts a1, a2) and
     * B give [A, a1, a2, B].
     */
    private void rebuildVisibleItems() {
        this.visibleItems.clear();
        for (Map.Entry<Session, ArrayList<SessionPart>> entry : this.groups.entrySet()) {
            this.visibleItems.add(entry.getKey());
            if (entry.getKey().selected) {
                this.visibleItems.addAll(entry.getValue());
            }
        }

    }

    public ArrayList filter(CharSequence seq) {
        ArrayList filteredGroups = new ArrayList();
        if (this.searchResults == null) {
            this.searchResults = new ArrayList(this.allItems);
        }
        // A null or empty query returns an empty list and removes nothing.
        if (seq == null || seq.length() == 0) {
            return filteredGroups;
        }
        String trimmedStringQuery = seq.toString().toLowerCase();

        // Case-insensitive prefix match: "ke" keeps "Keynote" but not "A keynote". Groups that
        // fail are removed from groups and groupCopies, so the next refresh drops them and only
        // addGroup brings them back.
        for (int i = 0; i < visibleItems.size(); i++) {
            // the parts of an expanded group are listed too: only groups are searched
            if (!(visibleItems.get(i) instanceof Session)) continue;
            Session g = (Session) visibleItems.get(i);
            String gString = g.getName();
            if (gString.toLowerCase().startsWith(trimmedStringQuery.toString())) {
                filteredGroups.add(g);
            } else {
                this.groups.remove(g);
                this.groupCopies.remove(g);
            }
        }
        return filteredGroups;
    }

    public void refresh() {
        rebuildVisibleItems();
        this.adapter.notifyDataSetChanged();
    }

    public void addGroup(Session session, ArrayList<SessionPart> parts) {
        this.groupCopies.put(session, new Session(session));
        this.groups.put(session, parts);
    }

    @Override
    public void onGroupCheckChanged(Session session, boolean checked) {
        // When isComputingLayout() returns true the change is dropped and no refresh happens.
        if (!this.recyclerView.isComputingLayout()) {
            session.selected = checked;
            refresh();
        }
    }
}
