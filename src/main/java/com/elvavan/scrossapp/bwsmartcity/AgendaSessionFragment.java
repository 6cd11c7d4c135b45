/*
 * Shows one day of an agenda as a page of a pager. onCreateView reads the day index and the
 * serialized day list from the arguments, shows the date, sets the back and forward arrows, and
 * fills an AgendaController with that day's sessions. The search view in the options menu rebuilds
 * the controller on every query change: first refilled with the whole day, then filtered, then
 * rebuilt from the matches, or from the whole day when the query is empty. Taps on a session part,
 * or on a session with no parts, open Session_Activity with the tapped object as an extra, and the
 * arrows move AgendaActivity.pager one page.
 */
package com.elvavan.scrossapp.bwsmartcity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavan.scrossapp.R;
import com.elvavan.scrossapp.common.PrefsHelper;
import com.elvavan.scrossapp.adapter.agenda.AgendaController;
import com.elvavan.scrossapp.adapter.agenda.SessionClickListener;
import com.elvavan.scrossapp.model.Session;
import com.elvavan.scrossapp.model.SessionDay;
import com.elvavan.scrossapp.model.SessionPart;

import java.util.ArrayList;
import java.util.List;

public class AgendaSessionFragment extends Fragment implements SessionClickListener {

    private RecyclerView sessionList;
    /**
     * Index of this page's day in sessions, read from the "position" argument.
     */
    int position;
    private ImageView backButton, forwardButton;
    private TextView dateText;
    /**
     * Static, so every instance shares one list; onCreateView sets it from the fragment's "days"
     * argument before indexing it by position.
     */
    private static List<SessionDay> sessions = new ArrayList<SessionDay>();
    private static List<Session> parents = new ArrayList<Session>();
    /**
     * Set to this in onCreateView; the controllers built in the query listener take it as their
     * click listener, so it is null until onCreateView runs.
     */
    private SessionClickListener listener;
    private AgendaController adapter;
    /**
     * Passed to each AgendaController the search listener builds; onCreateView's resetAdapter call
     * passes the literal 1, the same as this start value.
     */
    private int viewType = 1;
    /**
     * The whole, unfiltered session list of this day; each search pass starts again from it.
     */
    private ArrayList<Session> children = new ArrayList<Session>();

    public AgendaSessionFragment(){}


    /**
     * The system recreates fragments through the no-argument constructor, so a recreated instance
     * takes the days from its "days" argument.
     */
    @SuppressLint("ValidFragment")
    public AgendaSessionFragment(ArrayList<SessionDay> sessionDays) {

        // Replaces the static list for all instances; onCreateView overwrites it again from the
        // arguments.
        sessions = sessionDays;
    }

    /**
     * Drops the current controller and binds a new, empty one to sessionList with this fragment as
     * click listener, then fills it, so the list always starts from the given sessions and never
     * from an earlier filter.
     */
    public void resetAdapter(int view_type, ArrayList<Session> children) {
        adapter = null;
        adapter = new AgendaController(getActivity(), sessionList, this, view_type);
        fillAdapter(children);
    }

    // For child items
    @Override
    public void onSessionClick(SessionPart session, int position) {
        Intent startSession = new Intent(getActivity(), Session_Activity.class);
        // Child launches use the key "child" with 1; group launches use "parent" with 2.
        startSession.putExtra("child", 1);
        startSession.putExtra("AgendaChildItem", session);
        startActivity(startSession);
    }

    // For group items; only opens the session when it has no parts
    @Override
    public void onGroupClick(Session session, int position) {
        // A session with one or more parts opens nothing here; its parts open through
        // onSessionClick.
        if (session.getMultiparts().size() == 0) {
            Intent startSession = new Intent(getActivity(), Session_Activity.class);
            startSession.putExtra("parent", 2);
            startSession.putExtra("AgendaParentSaction", session);
            startActivity(startSession);
        }
    }

    // Adds each session with its parts to the adapter
    public void fillAdapter(ArrayList<Session> children) {
        // Copies each session's parts into a new list before adding the group, e.g. a session with
        // three parts becomes a group with three kids and one with none a group with an empty
        // list.
        for (int i = 0; i < children.size(); i++) {
            ArrayList<SessionPart> kids = new ArrayList<SessionPart>();
            for (int j = 0; j < children.get(i).getMultiparts().size(); j++) {
                kids.add(children.get(i).getMultiparts().get(j));
            }
            adapter.addGroup(children.get(i), kids);
        }
        // Refreshed once, after every group is added.
        adapter.refresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called for the fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        MenuInflater mp = getActivity().getMenuInflater();
        mp.inflate(R.menu.agenda_menu, menu);
        // The search view is built in code and restyled through its inner views by id before it
        // becomes item 0's action view.
        SearchView searchView = new SearchView(getActivity());
        ImageView searchButton = (ImageView) searchView.findViewById(R.id.search_button);
        searchView.findViewById(R.id.search_edit_frame).setBackgroundColor(Color.parseColor("#FFFFFF"));
        searchButton.setImageResource(R.drawable.ic_search_black_24dp);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Log.d("myoutput2", query);
                // Returning false leaves submit to the search view's default handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Log.d("myoutput1", newText);


                String charString = newText;
                // Filtering runs on a controller refilled with the whole day, so a shorter query
                // finds again what a longer one left out.
                resetAdapter(viewType, children);
                ArrayList<Session> filteredList = adapter.filter(charString);
                // A non-empty query shows a new controller holding only the filter result, with
                // each match's parts copied as in fillAdapter.
                if (newText.length() != 0) {
                    adapter = null;
                    adapter = new AgendaController(getActivity(), sessionList, listener, viewType);
                    for (int i = 0; i < filteredList.size(); i++) {
                        Session parent = filteredList.get(i);
                        ArrayList<SessionPart> kids = new ArrayList<SessionPart>();
                        for (int j = 0; j < filteredList.get(i).getMultiparts().size(); j++) {
                            kids.add(parent.getMultiparts().get(j));
                        }
                        adapter.addGroup(parent, kids);
                    }
                    adapter.refresh();
                } else {
                    adapter = null;
                    adapter = new AgendaController(getActivity(), sessionList, listener, viewType);
                    fillAdapter(children);

                }

                return false;
            }

        });




       // Needs at least two items in agenda_menu; item 1 is grey when the "cal" preference is
       // "yes" and black otherwise.
       menu.getItem(0).setActionView(searchView);
        menu.getItem(0).setIcon(R.drawable.ic_add_black_24dp);
        if (PrefsHelper.getString(getActivity(), "cal").equalsIgnoreCase("yes"))
            menu.getItem(1).setIcon(R.drawable.ic_add_grey_24dp);
        else
            menu.getItem(1).setIcon(R.drawable.ic_add_black_24dp);



    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.agenda_session, null);
        position = getArguments().getInt("position");
        // Unchecked cast; position must be below the list size or the get below throws.
        sessions = (List<SessionDay>) getArguments().getSerializable("days");
        children = sessions.get(position).getSessions();
        sessionList = (RecyclerView) view.findViewById(R.id.sessionlist);
        backButton = (ImageView) view.findViewById(R.id.agendaBackwardBtn);
        forwardButton = (ImageView) view.findViewById(R.id.agendaForwardBtn);
        dateText = (TextView) view.findViewById(R.id.agendaSessionDate);
        String date_only = sessions.get(position).getSessionDate();
        listener = this;
        // The stored date is turned into display text, then into HTML that Html.fromHtml renders.
        String date = PrefsHelper.toHtmlText(PrefsHelper.toDisplayDate(date_only));
        dateText.setText(Html.fromHtml(date));

        // First page hides back, last page hides forward. With three days: page 0 shows only
        // forward, page 2 only back; with one day both arrows are hidden.
        if (position == 0) {
            if (sessions.size() > 0)
                forwardButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.INVISIBLE);
        } else
            backButton.setVisibility(View.VISIBLE);
        if (sessions.size() - 1 == position) {
            forwardButton.setVisibility(View.INVISIBLE);
            backButton.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
        } else
            forwardButton.setVisibility(View.VISIBLE);

        adapter = new AgendaController(getActivity(), sessionList, this, viewType);

        // Fills the list with the whole day, the same children list each search pass restarts
        // from.
        resetAdapter(1, children);


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No bound check here because the arrow is hidden on the first and last page.
                AgendaActivity.pager.setCurrentItem(AgendaActivity.pager.getCurrentItem() - 1);
            }
        });
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AgendaActivity.pager.setCurrentItem(AgendaActivity.pager.getCurrentItem() + 1);
            }
        });

        return view;
    }
    @Override
    public void onResume() {
        super.onResume();

        MyApp.getInstance().trackScreen("Session Fragment Screen");

    }

}
