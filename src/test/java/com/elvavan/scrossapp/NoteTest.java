/*
 * Robolectric tests of the notes screen for user "1", run against the backend that BackendTest
 * sets up. Each test stores the user id in the app's prefs before the activity starts. It then
 * waits until the list holds that user's two notes and checks rows freshly bound from the adapter.
 * The tests cover listing newest first, refusing an empty note, adding, sharing and deleting, a
 * note with a blank time, and a second launch filled from the previous reply once the server is
 * stopped.
 */
package com.elvavan.scrossapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.elvavan.scrossapp.bwsmartcity.NoteActivity;
import com.elvavan.scrossapp.common.PrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class NoteTest extends BackendTest {

    /**
     * Passing null as the convert view makes the adapter bind a new row, so each call reflects the
     * adapter's data as it is at that moment.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void myNotesAreListedAddedDeletedAndShared() throws Exception {
        // The user id must be in prefs before setupActivity, since the screen fetches the notes as
        // it starts.
        PrefsHelper.putString(RuntimeEnvironment.getApplication(), "userid", "1");
        NoteActivity notes = Robolectric.setupActivity(NoteActivity.class);
        ListView list = notes.findViewById(R.id.noteList);
        idleUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("Ask the keynote speaker about hybrid hiring.", text(row(list, 0), R.id.noteContentTv));
        assertEquals("18 Feb,2027", text(row(list, 0), R.id.noteTime));
        assertEquals("17 Feb,2027", text(row(list, 1), R.id.noteTime));

        // With the note box still empty, the add is refused with a toast; the reset lets the later
        // toast check see only what comes after.
        click(notes, R.id.addBtn);
        assertEquals("Please write note", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        type(notes, R.id.noteEt, "Bring business cards");
        click(notes, R.id.addBtn);
        assertEquals("Note added successfully", toastAfterReply());
        assertEquals(3, list.getAdapter().getCount());
        // The new note goes to the top, so the former first note moves down to row 1.
        View added = row(list, 0);
        assertEquals("Bring business cards", text(added, R.id.noteContentTv));
        assertTrue(text(added, R.id.noteTime), text(added, R.id.noteTime).endsWith(" Today"));
        // A successful add clears the note box.
        assertEquals("", text(notes.getWindow().getDecorView(), R.id.noteEt));

        added.findViewById(R.id.shareLy).performClick();
        Intent share = shadowOf(notes).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Bring business cards", share.getStringExtra(Intent.EXTRA_TEXT));

        ShadowToast.reset();
        // Row 1 is now the keynote-speaker note, so deleting it leaves the e-kit note in second
        // place.
        row(list, 1).findViewById(R.id.deleteLy).performClick();
        assertEquals("Note deleted successfully", toastAfterReply());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Collect the e-kit at the registration desk.", text(row(list, 1), R.id.noteContentTv));
        // Reading the backend's store shows the delete reached the server, not just the list:
        // three entries remain and none mentions hybrid hiring.
        assertEquals(3, backend.store.getAsJsonArray("notes").size());
        assertFalse(backend.store.getAsJsonArray("notes").toString().contains("hybrid hiring"));
    }

    @Test
    public void aNoteWithAnEmptyTimeIsListedWithoutOne() throws Exception {
        PrefsHelper.putString(RuntimeEnvironment.getApplication(), "userid", "1");
        // Blanking entry 2 of the store clears the time of the e-kit note, which the list shows
        // second with an empty time field, while row 0 keeps its date.
        backend.store.getAsJsonArray("notes").get(2).getAsJsonObject().addProperty("datetime", "");
        ListView list = Robolectric.setupActivity(NoteActivity.class).findViewById(R.id.noteList);
        idleUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("18 Feb,2027", text(row(list, 0), R.id.noteTime));
        assertEquals("Collect the e-kit at the registration desk.", text(row(list, 1), R.id.noteContentTv));
        assertEquals("", text(row(list, 1), R.id.noteTime));
    }

    @Test
    public void withTheServerDownTheNotesComeFromTheLastReply() throws Exception {
        PrefsHelper.putString(RuntimeEnvironment.getApplication(), "userid", "1");
        // The first launch fetches the notes, so there is a reply to fall back on once the server
        // is stopped.
        ListView first = Robolectric.setupActivity(NoteActivity.class).findViewById(R.id.noteList);
        idleUntil(() -> first.getAdapter().getCount() == 2);
        backend.stop();
        ListView list = Robolectric.setupActivity(NoteActivity.class).findViewById(R.id.noteList);
        idleUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("Collect the e-kit at the registration desk.", text(row(list, 1), R.id.noteContentTv));
    }
}
