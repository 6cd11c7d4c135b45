/*
 * Drives the question screen through its checks and into backend.store. A send with no speaker
 * chosen, and then one with a blank message, each raise only a toast. A proper send clears the
 * field and adds a record to "questions". A reopened screen offers only the speakers still in the
 * store.
 */
package com.elvavan.scrossapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.elvavan.scrossapp.bwsmartcity.QandAActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class QuestionTest extends BackendTest {

    @Test
    public void aQuestionGoesToTheChosenSpeaker() throws Exception {
        QandAActivity ask = openFromMenu("Q & A", QandAActivity.class);
        assertEquals("Q & A", text(ask.findViewById(R.id.toolbar), R.id.toolbar_title));
        ListView choices = ask.findViewById(R.id.listViewSpeaker);
        // The speaker list fills only after the reply arrives, so the test waits for all three
        // rows before touching them.
        idleUntil(() -> choices.getAdapter().getCount() == 3);
        type(ask, R.id.edtMessage, "How do you measure the quality of a hire?");
        click(ask, R.id.btnSend);
        assertEquals("Please select speaker", ShadowToast.getTextOfLatestToast());

        // The row at position 1 is the one stored as speakerid "2" below; the three spaces typed
        // next must count as an empty message.
        choices.getAdapter().getView(1, null, choices).findViewById(R.id.optionRad).performClick();
        type(ask, R.id.edtMessage, "   ");
        click(ask, R.id.btnSend);
        assertEquals("Message can not be empty", ShadowToast.getTextOfLatestToast());

        type(ask, R.id.edtMessage, "How do you measure the quality of a hire?");
        click(ask, R.id.btnSend);
        idleUntil(() -> "Your query submitted successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", ((android.widget.EditText) ask.findViewById(R.id.edtMessage)).getText().toString());
        JsonObject stored = backend.store.getAsJsonArray("questions").get(0).getAsJsonObject();
        assertEquals("2", stored.get("userid").getAsString());
        assertEquals("2", stored.get("speakerid").getAsString());
        assertTrue(stored.get("question").getAsString().startsWith("How do you measure"));

        // later only the first speaker is left to ask
        ask.finish();
        // Index 2 is removed before index 1 so each index still names the intended speaker; in the
        // other order the array shifts and there is no index 2 left to remove.
        backend.store.getAsJsonArray("speakers").remove(2);
        backend.store.getAsJsonArray("speakers").remove(1);
        QandAActivity again = openFromMenu("Q & A", QandAActivity.class);
        ListView left = again.findViewById(R.id.listViewSpeaker);
        idleUntil(() -> left.getAdapter().getCount() == 1);
        left.getAdapter().getView(0, null, left).findViewById(R.id.optionRad).performClick();
        type(again, R.id.edtMessage, "Which skills will matter most?");
        click(again, R.id.btnSend);
        // The new question is appended after the first, so the store reaches two entries and entry
        // 1 carries the only remaining speaker's id.
        idleUntil(() -> backend.store.getAsJsonArray("questions").size() == 2);
        assertEquals("1", backend.store.getAsJsonArray("questions").get(1).getAsJsonObject().get("speakerid").getAsString());
    }
}
