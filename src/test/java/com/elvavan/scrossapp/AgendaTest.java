/*
 * Drives the Agenda screen from the home menu against the backend's schedule. It covers a pager of
 * day pages, each with a session list whose rows expand into parts and open Session_Activity, and
 * a toolbar search over the shown day. It also covers an offline copy, state restored after the
 * process ends, and adding the first day's sessions to the device calendar. The helpers reach the
 * pager through the activity's static field and find the current day's fragment view, so
 * assertions wait with idleUntil until that view exists. CalendarProvider, registered at the
 * calendar authority, records every insert in a static list that the calendar test clears first.
 */
package com.elvavan.scrossapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.elvavan.scrossapp.bwsmartcity.AgendaActivity;
import com.elvavan.scrossapp.bwsmartcity.AgendaSessionFragment;
import com.elvavan.scrossapp.bwsmartcity.Session_Activity;
import com.google.gson.JsonArray;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AgendaTest extends BackendTest {

    private AgendaActivity openAgenda() throws InterruptedException {
        AgendaActivity agenda = openFromMenu("Agenda", AgendaActivity.class);
        // Waits for both the adapter on the shared static pager and the current day's fragment
        // view, since the helpers dereference each without checking.
        idleUntil(() -> AgendaActivity.pager.getAdapter() != null && page(agenda) != null);
        return agenda;
    }

    /** The view of the day the pager shows. */
    private static View page(AgendaActivity agenda) {
        // A fragment qualifies only if it has a view, is menu-visible and has a "position"
        // argument equal to the pager's current item, which leaves out the other day pages the
        // fragment manager holds. A null result means the page is not built yet, and callers poll
        // on that.
        for (Fragment f : agenda.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && f.isMenuVisible()
                    && f.getArguments().getInt("position") == AgendaActivity.pager.getCurrentItem()) {
                return f.getView();
            }
        }
        return null;
    }

    private static RecyclerView sessions(AgendaActivity agenda) {
        return page(agenda).findViewById(R.id.sessionlist);
    }

    /** The row at this position of the day's list, bound as the list binds it. */
    private static View row(RecyclerView list, int position) {
        // Creating and binding a fresh holder, instead of reading the RecyclerView's laid-out
        // children, lets any position be read, including rows outside the layout. Clicks on the
        // result go to the listeners bound for that item.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static Toolbar toolbar(AgendaActivity agenda) throws InterruptedException {
        Toolbar toolbar = agenda.findViewById(R.id.toolbar);
        // The add-to-calendar item appears in the toolbar menu only after the looper has run, so
        // this waits for it before callers read the menu or trigger its actions.
        idleUntil(() -> toolbar.getMenu().findItem(R.id.addcal) != null);
        return toolbar;
    }

    @Test
    public void theAgendaShowsADayPerPageAndOpensASession() throws Exception {
        // Gives the fourth session of the first day a short video link with a start offset. After
        // the panel at position 2 opens its two parts, that session sits at row 5, where the test
        // opens it further down.
        backend.store.getAsJsonArray("agenda").get(0).getAsJsonObject().getAsJsonArray("session").get(3)
                .getAsJsonObject().addProperty("session_vedio", "https://youtu.be/Pq4rS5tU6vW?t=90");
        AgendaActivity agenda = openAgenda();
        assertEquals("Agenda", text(agenda.findViewById(R.id.toolbar), R.id.toolbar_title));
        ViewPager pager = AgendaActivity.pager;
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Thursday, 18 February 2027", text(page(agenda), R.id.agendaSessionDate));
        RecyclerView list = sessions(agenda);
        // The first day has four top-level sessions; a session's parts add rows only once it is
        // expanded.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Keynote: The Future of Work", text(row(list, 1), R.id.session_name));
        assertEquals("10:00 AM - 11:00 AM", text(row(list, 1), R.id.session_time));

        // a session with parts expands; a part opens the session screen with its video cued
        row(list, 2).findViewById(R.id.parentRow).performClick();
        // Expanding the row at position 2 inserts its two parts right after it, so the count goes
        // from 4 to 6 and the first part is row 3.
        assertEquals(6, list.getAdapter().getItemCount());
        View part = row(list, 3);
        assertEquals("Opening remarks", text(part, R.id.session_child_name));
        part.performClick();
        // follow polls for the next intent the agenda started, checks its target class and builds
        // that screen from it.
        Session_Activity session = follow(agenda, Session_Activity.class);
        assertEquals("Opening remarks", text(session.getWindow().getDecorView(), R.id.sessionName));
        assertEquals("11:30 AM to 11:45 AM", text(session.getWindow().getDecorView(), R.id.time));
        assertEquals("Hall B", text(session.getWindow().getDecorView(), R.id.location));
        assertEquals("Why hiring at scale is different.", text(session.getWindow().getDecorView(), R.id.description));
        assertEquals(View.VISIBLE, session.findViewById(R.id.videoCardView).getVisibility());
        // The video view is added to youtube_layout asynchronously, so the test waits for its
        // single child. The asserted text carries the video id that this part names.
        idleUntil(() -> ((android.view.ViewGroup) session.findViewById(R.id.youtube_layout)).getChildCount() == 1);
        assertEquals("YouTube video Hx7aB2cD9eF",
                ((android.widget.TextView) ((android.view.ViewGroup) session.findViewById(R.id.youtube_layout)).getChildAt(0)).getText().toString());

        // a session without parts opens with its image
        row(list, 1).findViewById(R.id.parentRow).performClick();
        Session_Activity keynote = follow(agenda, Session_Activity.class);
        assertEquals("Keynote: The Future of Work", text(keynote.getWindow().getDecorView(), R.id.sessionName));
        // A session without parts shows its image card and keeps the video card hidden.
        assertEquals(View.VISIBLE, keynote.findViewById(R.id.imageCardView).getVisibility());
        assertEquals(View.GONE, keynote.findViewById(R.id.videoCardView).getVisibility());

        // a short video link with a start time cues the video it names
        row(list, 5).findViewById(R.id.parentRow).performClick();
        // Row 5 is the session given the short link above: index 3 plus the two expanded parts.
        // The cued id is the link's path without its start offset.
        Session_Activity workshop = follow(agenda, Session_Activity.class);
        idleUntil(() -> ((android.view.ViewGroup) workshop.findViewById(R.id.youtube_layout)).getChildCount() == 1);
        assertEquals("YouTube video Pq4rS5tU6vW",
                ((android.widget.TextView) ((android.view.ViewGroup) workshop.findViewById(R.id.youtube_layout)).getChildAt(0)).getText().toString());

        // the page's arrow moves to the next day; the screen's arrows stop at the first and last day
        page(agenda).findViewById(R.id.agendaForwardBtn).performClick();
        // After the page's own forward arrow, the new day's fragment must be built before page()
        // can find it, so the test waits again.
        idleUntil(() -> page(agenda) != null);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Friday, 19 February 2027", text(page(agenda), R.id.agendaSessionDate));
        assertEquals("Leadership Breakfast", text(row(sessions(agenda), 0), R.id.session_name));
        agenda.findViewById(R.id.agendaForwardBtn).performClick();
        // On the last of the two days, the screen's forward arrow leaves the pager at item 1.
        assertEquals(1, pager.getCurrentItem());
        agenda.findViewById(R.id.agendaBackwardBtn).performClick();
        assertEquals(0, pager.getCurrentItem());
        // Searched from the content root, the first agendaSessionDate found holds the date in
        // year-month-day form rather than the long form the page shows.
        assertEquals("2027-02-18", text(agenda.findViewById(android.R.id.content), R.id.agendaSessionDate));
        agenda.findViewById(R.id.agendaBackwardBtn).performClick();
        // On the first day, the backward arrow leaves the pager at item 0.
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void searchFindsTheDaysSessionsByName() throws Exception {
        AgendaActivity agenda = openAgenda();
        RecyclerView list = sessions(agenda);
        row(list, 2).findViewById(R.id.parentRow).performClick(); // the panel's parts are open while searching
        // The search view is the action view of the toolbar menu's first item; setQuery without
        // submitting filters as typing does.
        SearchView search = (SearchView) toolbar(agenda).getMenu().getItem(0).getActionView();
        search.setQuery("keyx", false);
        // An unmatched query empties the list, the open panel's parts included.
        assertEquals(0, list.getAdapter().getItemCount());
        search.setQuery("key", false); // the typo taken back
        // Backing off to "key" leaves only the keynote, so the panel and its expanded parts are
        // filtered out too.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Keynote: The Future of Work", text(row(list, 0), R.id.session_name));
        search.setQuery("", false);
        // Clearing the query brings back all 6 rows: the four sessions plus the panel's two parts,
        // still expanded.
        assertEquals(6, list.getAdapter().getItemCount());
    }

    @Test
    public void withTheServerDownTheAgendaComesFromItsOfflineCopy() throws Exception {
        openAgenda();
        // The first open loads the schedule while the server runs. The screen built after stopping
        // it still shows both days and the first session, so its content comes from what that load
        // kept.
        backend.stop();
        AgendaActivity offline = Robolectric.buildActivity(AgendaActivity.class).setup().get();
        idleUntil(() -> page(offline) != null);
        assertEquals(2, AgendaActivity.pager.getAdapter().getCount());
        assertEquals("Registration and Breakfast", text(row(sessions(offline), 0), R.id.session_name));
    }

    @Test
    public void theAgendaComesBackAfterTheSystemEndedTheApp() throws Exception {
        AgendaActivity agenda = openAgenda();
        Bundle saved = new Bundle();
        // Saving through the instrumentation runs the activity's state saving into this bundle.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(agenda, saved);
        // the system keeps the saved state written out while the app's process is gone
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(saved);
        parcel.setDataPosition(0);
        // Writing the bundle to a Parcel and reading it back with the activity's class loader puts
        // every saved value through its parcelled form, as happens across process death.
        Bundle kept = parcel.readBundle(AgendaActivity.class.getClassLoader());
        // a new process: the screens' lists are empty again
        for (Field list : new Field[]{AgendaActivity.class.getDeclaredField("days"), AgendaSessionFragment.class.getDeclaredField("sessions")}) {
            // The fields are static, hence set on a null instance; setAccessible lets the test
            // write them whatever their declared access.
            list.setAccessible(true);
            list.set(null, new ArrayList<>());
        }
        backend.store.add("agenda", new JsonArray()); // and the schedule is taken down meanwhile

        // setup(kept) hands the parcelled bundle to the new activity. The backend now has no days,
        // so the day header can only come from saved state.
        AgendaActivity back = Robolectric.buildActivity(AgendaActivity.class).setup(kept).get();
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Thursday, 18 February 2027", text(page(back), R.id.agendaSessionDate));
        // with no day loaded, nothing is added and nothing is reported as added
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        // With both calendar permissions granted beforehand, the menu action goes straight to the
        // confirmation dialog; confirming with no day loaded ends in the failure toast.
        toolbar(back).getMenu().performIdentifierAction(R.id.addcal, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.customDialogOkBtn).performClick();
        assertEquals("Could not add to calendar", ShadowToast.getTextOfLatestToast());
    }

    /** The device's calendar: keeps the events inserted into it. */
    public static class CalendarProvider extends ContentProvider {
        /**
         * The list is static and shared across tests, so the calendar test clears it before use.
         */
        static final List<ContentValues> events = new ArrayList<>();
        /** Its calendars, id and access level: 1 the holidays, read only; 2 the user's own. */
        static final int[][] calendars = {{1, CalendarContract.Calendars.CAL_ACCESS_READ}, {2, CalendarContract.Calendars.CAL_ACCESS_OWNER}};

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            events.add(values);
            // The returned id is the event count after adding, so the first insert gets id 1 and
            // the second gets id 2.
            return ContentUris.withAppendedId(uri, events.size());
        }

        @Override public boolean onCreate() { return true; }
        /** The calendars at the access level asked for or above. */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Each row carries only the calendar id, so the caller's projection must name exactly
            // one column; MatrixCursor.addRow rejects a row of a different length.
            MatrixCursor found = new MatrixCursor(projection);
            for (int[] calendar : calendars) {
                // args[0] is the lowest access level accepted. Asking for owner level returns only
                // calendar 2, since CAL_ACCESS_READ is below CAL_ACCESS_OWNER; asking for read
                // level returns both calendars.
                if (calendar[1] >= Integer.parseInt(args[0])) found.addRow(new Object[]{calendar[0]});
            }
            return found;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void addToCalendarAsksOnceAndWritesTheFirstDaysSessions() throws Exception {
        // Removes events an earlier test may have left in the static list.
        CalendarProvider.events.clear();
        // Registers the provider under the calendar authority, so the app's calendar queries and
        // inserts reach it.
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        AgendaActivity agenda = openAgenda();
        toolbar(agenda).getMenu().performIdentifierAction(R.id.addcal, 0);
        // Without permission, the menu action asks for it instead of adding anything; the shadow
        // records that request.
        ShadowActivity.PermissionsRequest request = shadowOf(agenda).getLastRequestedPermission();
        String[] asked = request.requestedPermissions;
        assertTrue(List.of(asked).contains(Manifest.permission.WRITE_CALENDAR));
        // the user allows it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // Robolectric does not answer a permission request by itself, so the test grants the
        // permissions and delivers the result with the request's own code.
        agenda.onRequestPermissionsResult(request.requestCode, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Add To Calendar", text(confirm.getWindow().getDecorView(), R.id.customDialogTitle));
        confirm.findViewById(R.id.customDialogOkBtn).performClick();
        assertEquals("Added in calender", ShadowToast.getTextOfLatestToast());
        // Four events: the first day's top-level sessions in list order, so index 1 is the
        // keynote.
        assertEquals(4, CalendarProvider.events.size());
        ContentValues keynote = CalendarProvider.events.get(1);
        assertEquals("Keynote: The Future of Work", keynote.getAsString(CalendarContract.Events.TITLE));
        assertEquals("Hall A", keynote.getAsString(CalendarContract.Events.EVENT_LOCATION));
        // Events go to calendar 2, the one the provider lists at owner level; calendar 1 is read
        // only.
        assertEquals(2, (int) keynote.getAsInteger(CalendarContract.Events.CALENDAR_ID));
        // The expected start is parsed in the JVM's default time zone from the session's day and
        // start time.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2027-02-18 10:00").getTime(),
                (long) keynote.getAsLong(CalendarContract.Events.DTSTART));

        toolbar(agenda).getMenu().performIdentifierAction(R.id.addcal, 0);
        // A second add is refused with a toast and writes nothing, so the count stays at 4.
        assertEquals("Already added in calendar", ShadowToast.getTextOfLatestToast());
        assertEquals(4, CalendarProvider.events.size());
    }
}
