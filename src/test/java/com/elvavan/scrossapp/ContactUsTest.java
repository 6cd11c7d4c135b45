/*
 * Checks the Contact Us screen as user 2. The list mixes team header rows and contact rows from
 * the backend, and sending needs both a chosen contact and a question. A valid send clears the box
 * and stores the query in the backend under the sender's and the contact's ids.
 */
package com.elvavan.scrossapp;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.elvavan.scrossapp.bwsmartcity.ContactUsActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ContactUsTest extends BackendTest {

    @Test
    public void aQuestionGoesToTheChosenContactOfItsTeam() throws Exception {
        ContactUsActivity contact = openFromMenu("Contact Us", ContactUsActivity.class);
        assertEquals("Contact Us", text(contact, R.id.toolbar_title));
        assertEquals("18 Feb 2027", text(contact, R.id.date));
        ListView list = contact.findViewById(R.id.listCardView);
        // Five rows: a team row and its contact, twice, then a fifth row whose contact name is
        // hidden.
        idleUntil(() -> list.getAdapter().getCount() == 5);
        assertEquals("Registration", text(row(list, 0), R.id.txtTeamName));
        assertEquals("Priya Nair", text(row(list, 1), R.id.txtContactName));
        assertEquals("Programme", text(row(list, 2), R.id.txtTeamName));
        assertEquals("programme@example.com", text(row(list, 3), R.id.txtContactEmail));
        assertEquals(View.GONE, row(list, 4).findViewById(R.id.txtContactName).getVisibility());

        type(contact, R.id.edtMessage, "Is the workshop full?");
        click(contact, R.id.btnSend);
        // With a question typed but no contact chosen, the blank-contact message is shown first.
        assertEquals(contact.getString(R.string.contactsmessageblanck), ShadowToast.getTextOfLatestToast());

        // Choosing the contact on row 3 is what later sends contactid 2.
        row(list, 3).findViewById(R.id.optionRad).performClick();
        type(contact, R.id.edtMessage, "");
        click(contact, R.id.btnSend);
        assertEquals("Please enter question", ShadowToast.getTextOfLatestToast());

        // Clearing the toast log makes toastAfterReply wait for the reply's toast instead of
        // returning the earlier validation one.
        ShadowToast.reset();
        type(contact, R.id.edtMessage, "Who hosts the panel?");
        click(contact, R.id.btnSend);
        assertEquals("Your query has been submitted successfully", toastAfterReply());
        assertEquals("", text(contact, R.id.edtMessage));
        JsonObject query = backend.store.getAsJsonArray("contact_queries").get(0).getAsJsonObject();
        // userid 2 is the user that openFromMenu logs in by default.
        assertEquals("2", query.get("userid").getAsString());
        assertEquals("2", query.get("contactid").getAsString());
        assertEquals("Who hosts the panel?", query.get("question").getAsString());
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }
}
