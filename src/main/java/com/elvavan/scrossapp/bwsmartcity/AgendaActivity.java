/*
 * Shows a conference agenda as a ViewPager with one page per day, loaded from the GetSessions.php
 * endpoint. When the network is up, onCreate posts the user id with Volley. The success listener
 * caches the raw JSON in DatabaseHelper, and the success path, the error path and the offline
 * start all hand a JSON string to parseSessions, which reads it with Gson, replaces the static
 * days list and installs a fresh SessionPagerAdapter. The backward and forward buttons move the
 * pager one page, update the header date and toggle each other's visibility. The add-to-calendar
 * menu item checks a stored flag and calendar permission before showing a confirmation dialog
 * whose Yes inserts events through the calendar provider.
 */
package com.elvavan.scrossapp.bwsmartcity;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.elvavan.scrossapp.R;
import com.elvavan.scrossapp.adapter.agenda.SessionClickListener;
import com.elvavan.scrossapp.common.ApiConstants;
import com.elvavan.scrossapp.common.PrefsHelper;
import com.elvavan.scrossapp.cache.DatabaseHelper;
import com.elvavan.scrossapp.model.Session;
import com.elvavan.scrossapp.model.SessionDay;
import com.elvavan.scrossapp.model.SessionPart;
import com.elvavan.scrossapp.model.SessionScheduleResponse;
import com.elvavan.scrossapp.util.ApiRequest;
import com.elvavan.scrossapp.util.CalendarHelper;
import com.elvavan.scrossapp.util.NetworkUtils;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

public class AgendaActivity extends AppCompatActivity implements SessionClickListener {

    private DatabaseHelper databaseHelper;
    /**
     * Set only in onOptionsItemSelected when the add-to-calendar item is tapped, so the dialog can
     * grey its icon; null until then.
     */
    private MenuItem addCalendarItem;
    /**
     * Shown before the network request and dismissed by both listeners and by the
     * SessionPagerAdapter constructor.
     */
    private ProgressDialog loadingDialog;
    private CalendarHelper calendarHelper;
    private TextView dateText, sessionDateText;
    /**
     * Set by parseSessions to the icon path of the day on the pager's current page.
     */
    public static String dayIconPath;
    private SessionPagerAdapter pagerAdapter;
    private AgendaActivity activity;
    private int defaultPage = 1;
    private Dialog ad_dialog;
    /**
     * Static, so it refers to the pager of the most recently created instance; assigned in
     * onCreate.
     */
    public static ViewPager pager;
    /**
     * Replaced wholesale by parseSessions; the arrow buttons, page titles and calendar dialog all
     * index into it.
     */
    private static ArrayList<SessionDay> days = new ArrayList<>();
    /**
     * Appended to by addSessionsFrom on every parse and never cleared in this class.
     */
    public static ArrayList<Session> agendaItems = new ArrayList<Session>();
    private static int lastPosition = 0;
    private ImageView backwardButton, forwardButton;

    /**
     * The listener caches the response under the "GetSessions.php" key before parsing, which is
     * the copy the error path and an offline start later replay.
     */
    private Response.Listener<JSONObject> createSessionsListener(final String callingEntity) {

        return new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject result) {
                Log.d("response", result.toString());
                loadingDialog.dismiss();
                databaseHelper.saveWebserviceData("GetSessions.php", result.toString(), "");
                parseSessions(result.toString());
            }
        };
    }

    /**
     * Falls back to the last cached response; parseSessions catches any exception, so an empty or
     * malformed cache entry leaves the pager unchanged.
     */
    private Response.ErrorListener createErrorListener() {

        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismiss();
                parseSessions(databaseHelper.getWebserviceData("GetSessions.php"));
            }
        };
    }

    /**
     * Every failure, including an empty days list (addSessionsFrom calls get(0)), is caught here,
     * and then no adapter is installed and the header is not updated.
     */
    private void parseSessions(String result) {

        try {
            SessionScheduleResponse agendaResponse = new Gson().fromJson(result, SessionScheduleResponse.class);
            addSessionsFrom(agendaResponse);
            Log.d("GSON AgendaResponse", agendaResponse.toString());
            days = agendaResponse.getDays();
            // A new adapter is built for each parse; its constructor also dismisses the loading
            // dialog, which covers the offline path as well.
            pagerAdapter = new AgendaActivity.SessionPagerAdapter(getSupportFragmentManager(), this.activity, days);
            pager.setAdapter(pagerAdapter);
            int currentPage = pager.getCurrentItem();

            // The header shows the date of whatever page the pager reports after the new adapter
            // is set.
            sessionDateText.setText(days.get(currentPage).getSessionDate());
            dayIconPath = days.get(currentPage).getIconPath();

            // On the first page only the forward arrow should show; on other pages the arrows keep
            // their current visibility.
            if (currentPage == 0) {
                forwardButton.setVisibility(View.VISIBLE);
                backwardButton.setVisibility(View.INVISIBLE);
            }

            pagerAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On Yes, adds every session of the first day only (days index 0) to the device calendar. When
     * any went in it then stores "cal" = "yes" so the menu reports it as already added.
     */
    private void showAddToCalendarDialog() {

        ad_dialog = new Dialog(activity);
        View promptView = getLayoutInflater().inflate(R.layout.custom_dialog, null);
        ad_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ad_dialog.setContentView(promptView);
        TextView title = (TextView) promptView
                .findViewById(R.id.customDialogTitle);
        title.setText("Add To Calendar");
        TextView description = (TextView) promptView
                .findViewById(R.id.customDialogDescription);
        description.setText("Are you sure you want to add this to your calendar?");
        Button okBtn = (Button) promptView.findViewById(R.id.customDialogOkBtn);
        okBtn.setText("Yes");
        Button cancelBtn = (Button) promptView.findViewById(R.id.customDialogCancelBtn);
        cancelBtn.setText("No");
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (addCalendarItem != null) {
                    addCalendarItem.setIcon(R.drawable.ic_add_grey_24dp);
                }

                // No day is loaded yet when the schedule could not be read.
                ArrayList<Session> sessions = days.isEmpty() ? new ArrayList<Session>() : days.get(0).getSessions();
                boolean added = false;
                for (int i = 0; i < sessions.size(); i++) {

                    // The non-short-circuit |= still calls addEventToCalendar for every session
                    // after one fails, and a single success is enough to set added.
                    added |= addEventToCalendar(sessions.get(i).getDate(),
                            "1",
                            sessions.get(i).getStartTime(),
                            sessions.get(i).getEndTime(),
                            sessions.get(i).getName(),
                            sessions.get(i).getLocation(),
                            sessions.get(i).getDescription());

                }

                // Written only when an insert went in; addEventToCalendar catches its own errors.
                if (added) {
                    // This flag makes onOptionsItemSelected report the calendar as already added
                    // on later taps.
                    PrefsHelper.putString(activity, "cal", "yes");
                    Toast.makeText(activity, "Added in calender", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, "Could not add to calendar", Toast.LENGTH_SHORT).show();
                }
                ad_dialog.dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ad_dialog.dismiss();
            }
        });

        ad_dialog.show();
    }

    @Override
    public void onSessionClick(SessionPart sessionPart, int position) {

        // Only a toast; no screen is opened for a session part.
        Toast.makeText(this, "ModelItem: " + sessionPart.getSpeakerName() + "Position " + position + " clicked", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onGroupClick(Session session, int position) {

        // The toast below shows whether or not the session screen was started, and no session data
        // is put on the intent.
        Intent intent;

        // Sessions without parts open the session screen
        if (session.getMultiparts().size() == 0) {
            intent = new Intent(activity, Session_Activity.class);
            startActivity(intent);
        }

        Toast.makeText(this, "Section: " + session.getName() + "Position " + position + " clicked", Toast.LENGTH_SHORT).show();
    }

    /**
     * Throws IndexOutOfBoundsException when the response has no days; parseSessions catches it
     * before days is replaced. Sessions are appended without clearing agendaItems, so each parse
     * adds the first day's sessions again.
     */
    public void addSessionsFrom(SessionScheduleResponse scheduleResponse) {

        SessionDay day = new SessionDay();
        day.setSessionDate(scheduleResponse.getDays().get(0).getSessionDate());
        day.setIconPath(scheduleResponse.getDays().get(0).getIconPath());

        for (int i = 0; i < scheduleResponse.getDays().get(0).getSessions().size(); i++) {
            agendaItems.add(scheduleResponse.getDays().get(0).getSessions().get(i));
        }
    }

    /**
     * Inserts one event. date is "yyyy-MM-dd" and times are "HH:mm:ss". With start "09:30:00" and
     * end "10", the split gives one part, so the end becomes 09:30:00 and the event has zero
     * length. Returns whether the event went in.
     */
    public boolean addEventToCalendar(String date, String type, String startTime, String endTime, String title, String venue, String description) {

        // Fall back to the start time when the end time is not a full HH:mm:ss value
        if (endTime == null || endTime.length() == 0 || endTime.split("\\:").length != 3) {
            endTime = startTime;
        }

        try {

            // The pattern uses the default time zone, the same one written to EVENT_TIMEZONE
            // below. An unparsable date or time throws ParseException, which is caught and gives
            // false.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            ContentResolver cr = activity.getContentResolver();
            ContentValues values = new ContentValues();

            values.clear();
            // DTSTART and DTEND are epoch milliseconds, e.g. "2018-03-01" with "09:30:00" parses
            // to 09:30 local time on that day.
            values.put(Events.DTSTART, dateFormat.parse(date + " " + startTime).getTime());
            values.put(Events.DTEND, dateFormat.parse(date + " " + endTime).getTime());
            values.put(Events.TITLE, title);
            values.put(Events.DESCRIPTION, description);
            values.put(Events.EVENT_LOCATION, venue);
            // Writes to the first calendar the user may add events to: a calendar with ID 1 may be
            // missing or read-only.
            Cursor calendars = cr.query(Calendars.CONTENT_URI, new String[]{Calendars._ID},
                    Calendars.CALENDAR_ACCESS_LEVEL + " >= ?", new String[]{String.valueOf(Calendars.CAL_ACCESS_CONTRIBUTOR)}, null);
            // A null cursor or no matching row leaves CALENDAR_ID unset and writable false, so the
            // insert below is skipped.
            boolean writable = calendars != null && calendars.moveToFirst();
            if (writable) values.put(Events.CALENDAR_ID, calendars.getLong(0));
            if (calendars != null) calendars.close();
            values.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());

            // Without WRITE_CALENDAR, or a calendar to write to, the method returns without
            // inserting or saving anything.
            if (writable && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
                Uri uri = cr.insert(Events.CONTENT_URI, values);
                // The saved key joins the strings without separators, e.g. "2018-03-01" +
                // "09:30:00" + "10:30:00" gives "2018-03-0109:30:0010:30:00"; type and the new
                // event's URI are stored with it.
                calendarHelper.saveEvent(date + startTime + endTime, type, uri.toString());
                System.out.println("uri: " + uri);
                return true;
            }
        } catch (Exception e) {
            System.out.println("ex1: " + e.getMessage());
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        PrefsHelper.applyBackTransition(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window.setStatusBarColor exists only from API 21 (Lollipop), hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.logion_btncolor));
        }

        setContentView(R.layout.activity_agenda);
        activity = this;

        databaseHelper = new DatabaseHelper(this.activity);

        loadingDialog = new ProgressDialog(activity);
        loadingDialog.setMessage("Loading...");
        loadingDialog.setCancelable(false);
        calendarHelper = new CalendarHelper(activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ((TextView) findViewById(R.id.toolbar_title)).setText(Menu_Activity.selectedMenuName);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        //Set the Back button
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_chevron_left_black_24dp));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        pager = (ViewPager) findViewById(R.id.pager);
        backwardButton = (ImageView) findViewById(R.id.agendaBackwardBtn);
        forwardButton = (ImageView) findViewById(R.id.agendaForwardBtn);
        sessionDateText = (TextView) findViewById(R.id.agendaSessionDate);
        pager = (ViewPager) findViewById(R.id.pager);
        dateText = (TextView) findViewById(R.id.date);

        // Online, the pager fills when Volley answers; offline, it fills at once from the cached
        // copy and no loading dialog is shown.
        if (NetworkUtils.isNetworkAvailable(activity)) {

            loadingDialog.show();
            RequestQueue requestQueue = Volley.newRequestQueue(activity);
            Map<String, String> params = new HashMap<>();
            params.put("userid", PrefsHelper.getString(activity, "userid"));
            Response.Listener<JSONObject> listener = createSessionsListener("menu");
            Response.ErrorListener errorListener = createErrorListener();
            ApiRequest apiRequest = new ApiRequest(Request.Method.POST, ApiConstants.BASE_URL + "GetSessions.php", params, listener, errorListener);
            Log.d("URLS", apiRequest.toString());
            Request req = requestQueue.add(apiRequest);
            // Volley's own HTTP cache is turned off for this request; the offline copy comes from
            // DatabaseHelper instead.
            req.setShouldCache(false);
        } else {
            parseSessions(databaseHelper.getWebserviceData("GetSessions.php"));
        }

        backwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With three days, tapping on page 2 shows day 1's date and moves to page 1; on
                // page 1 it also hides this button and moves to page 0; on page 0 nothing moves.
                int currentPage = pager.getCurrentItem();

                // The header date is updated before the page changes; there is none before the first day.
                if (currentPage > 0) sessionDateText.setText(days.get(currentPage - 1).getSessionDate());

                if (currentPage == 1) {
                    backwardButton.setVisibility(View.INVISIBLE);
                }

                if (currentPage == 0) {
                    forwardButton.setVisibility(View.VISIBLE);
                    backwardButton.setVisibility(View.INVISIBLE);
                } else {
                    forwardButton.setVisibility(View.VISIBLE);
                    pager.setCurrentItem(currentPage - 1);
                }
            }
        });

        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With three days, tapping on page 0 shows day 1's date and moves to page 1; on
                // page 1 daySize - 2 equals 1, so forward hides before moving to page 2. Past the
                // last page ViewPager clamps setCurrentItem to the last index.
                int currentPage = pager.getCurrentItem();

                if (currentPage + 1 < days.size()) sessionDateText.setText(days.get(currentPage + 1).getSessionDate());
                int daySize = days.size();
                int dayPos = daySize - 1;

                if (daySize - 2 == currentPage) {
                    forwardButton.setVisibility(View.INVISIBLE);
                }

                if (currentPage == dayPos) {
                    backwardButton.setVisibility(View.VISIBLE);
                } else {
                    backwardButton.setVisibility(View.VISIBLE);
                }
                pager.setCurrentItem(currentPage + 1);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;
        int itemId = item.getItemId();

        if (itemId == R.id.addcal) {

            addCalendarItem = item;

            // The "cal" flag is written by the dialog only after at least one insert went in.
            if (PrefsHelper.getString(activity, "cal").equalsIgnoreCase("yes")) {

                Toast.makeText(activity, "Already added in calendar", Toast.LENGTH_SHORT).show();

            } else {
                // Only WRITE_CALENDAR is checked, but both calendar permissions are requested; the
                // answer comes back to onRequestPermissionsResult under the same request code 17.
                if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                    String[] permissions = new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};

                    ActivityCompat.requestPermissions(activity, permissions, 17);
                } else {
                    showAddToCalendarDialog();
                }
            }

        } else {
            // Every other item, including the toolbar's home/up item, goes to the superclass.
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 17: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showAddToCalendarDialog();


                } else {
                    Toast.makeText(getApplicationContext(), "PERMISSION_DENIED", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen is tracked again.
        MyApp.getInstance().trackScreen("Agenda Screen");
    }

    /**
     * One page per SessionDay. Each page's fragment gets the whole day list, also as the "days"
     * argument, with its index passed as the "position" argument.
     */
    class SessionPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {

        /**
         * Stored by the constructor but not read by the adapter itself.
         */
        Context context;
        ArrayList<SessionDay> sessions = new ArrayList<>();

        // Page title for the given day
        @Override
        public CharSequence getPageTitle(int position) {

            // Titles come from the same day list the pages are built from, so position is in range
            // whenever getCount allows it.
            return sessions.get(position).getSessionDate();

        }

        public SessionPagerAdapter(FragmentManager fm, Context context, ArrayList<SessionDay> sessions) {

            super(fm);
            // Reaches the outer activity's dialog, so building an adapter also ends the loading
            // state.
            loadingDialog.dismiss();
            this.context = context;
            this.sessions = sessions;
        }


        // Fragment for the given day
        @Override
        public Fragment getItem(int position) {

            // A new fragment is built per call; FragmentStatePagerAdapter calls this only for
            // pages it has no saved fragment for.
            Bundle args = new Bundle();
            args.putInt("position", position);
            args.putSerializable("days", sessions);
            Log.d("Fragment Position = ", String.valueOf(position));
            Fragment agendaSessionFragment = new AgendaSessionFragment(sessions);
            agendaSessionFragment.setArguments(args);
            return agendaSessionFragment;
        }

        // Number of days
        @Override
        public int getCount() {
            // One page per day in the list given to the constructor.
            return sessions.size();
        }


    }
}
