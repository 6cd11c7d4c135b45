/*
 * Exercises the Attendees list and the one-to-one chat as user 1, against the users and messages
 * in the backend store. Rows show name, email and designation, and the search box filters them. A
 * reused row must not keep a photo loaded for another attendee. A message sent in ChatActivity
 * shows on the sender's right and on the receiver's left. Rows are read through fresh adapter
 * bindings, except where the reused-row case needs a laid-out child.
 */
package com.elvavan.scrossapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.elvavan.scrossapp.bwsmartcity.AttendeesActivity;
import com.elvavan.scrossapp.bwsmartcity.ChatActivity;
import com.elvavan.scrossapp.common.PrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AttendeesTest extends BackendTest {

    /** Logs in as Asha (user 1) and opens Attendees from the menu. */
    private AttendeesActivity openAttendees() throws Exception {
        AttendeesActivity attendees = openFromMenu("1", "Attendees", AttendeesActivity.class);
        assertEquals("Attendees", text(attendees, R.id.toolbar_title));
        ListView list = attendees.findViewById(R.id.listViewAttendee);
        // The adapter fills from the backend reply, so the test waits for both listed users before
        // any caller reads rows.
        idleUntil(() -> list.getAdapter().getCount() == 2);
        return attendees;
    }

    private static String names(ListView list) {
        // getView gets no view to reuse, so each row is inflated and bound anew. The ';' after
        // every name keeps an empty list apart as the empty string.
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.append(text(list.getAdapter().getView(i, null, list), R.id.txtAttendeeName)).append(';');
        }
        return names.toString();
    }

    @Test
    public void theAttendeesAreListedAndFoundByNameEmailOrDesignation() throws Exception {
        AttendeesActivity attendees = openAttendees();
        ListView list = attendees.findViewById(R.id.listViewAttendee);
        View daniel = list.getAdapter().getView(0, null, list);
        assertEquals("Daniel Okafor", text(daniel, R.id.txtAttendeeName));
        assertEquals("daniel.okafor@example.com", text(daniel, R.id.txtAttendeeEmail));
        assertEquals("Talent Lead", text(daniel, R.id.txtAttendeeDesignation));
        assertEquals("Daniel Okafor;Mei Lin;", names(list));

        // The search acts on text change: upper-case "MEI" still finds a name, part of an email
        // finds its owner, and "partner" matches on designation.
        type(attendees, R.id.SearchEdittext, "MEI");
        assertEquals("Mei Lin;", names(list));
        type(attendees, R.id.SearchEdittext, "daniel.okafor@");
        assertEquals("Daniel Okafor;", names(list));
        type(attendees, R.id.SearchEdittext, "partner");
        assertEquals("Mei Lin;", names(list));
        // Clearing the box brings both attendees back in their original order.
        type(attendees, R.id.SearchEdittext, "");
        assertEquals("Daniel Okafor;Mei Lin;", names(list));
    }

    private static int photoOf(View row) {
        // Reads the resource id that the shown drawable was created from, which Robolectric
        // records for drawables loaded from resources.
        return shadowOf(((ImageView) row.findViewById(R.id.attendee_image)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aRowReusedForAnAttendeeWithoutAPhotoKeepsTheDefaultPicture() throws Exception {
        backend.store.getAsJsonArray("users").get(1).getAsJsonObject()
                .addProperty("image", backend.baseUrl() + "uploads/feed/feed_3.png"); // Daniel has a photo, Mei none
        ListView list = openAttendees().findViewById(R.id.listViewAttendee);
        // The laid-out child is used, not a fresh view, because that is the row whose photo load
        // is already queued.
        View daniel = list.getChildAt(0); // his photo is on its way
        list.getAdapter().getView(1, daniel, list); // the list reuses his row for Mei
        long later = SystemClock.uptimeMillis() + 1000; // past Picasso's next batch of loaded photos
        idleUntil(() -> SystemClock.uptimeMillis() > later);
        // The row now bound to an attendee without a photo must still show default_menu, so the
        // earlier attendee's photo arriving late must not land on it.
        assertEquals(R.drawable.default_menu, photoOf(daniel));
    }

    /** The message row at a position, bound as the chat list binds it. */
    private static View message(ChatActivity chat, int position) {
        RecyclerView list = chat.findViewById(R.id.chatList);
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private ChatActivity openChat(Intent intent, int messages) throws Exception {
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        RecyclerView list = chat.findViewById(R.id.chatList);
        // The adapter may still be null on the first polls, so it is checked before the count.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == messages);
        return chat;
    }

    @Test
    public void aChatOpenedFromAnAttendeeShowsBothSidesAndASentMessageReachesTheOtherUser() throws Exception {
        AttendeesActivity attendees = openAttendees();
        ListView list = attendees.findViewById(R.id.listViewAttendee);
        // The chat icon on the first row starts ChatActivity with that row's user id as
        // "receiver". The recorded intent is then used to build the screen through openChat.
        list.getAdapter().getView(0, null, list).findViewById(R.id.imageChat).performClick();
        Intent intent = shadowOf(attendees).getNextStartedActivity();
        assertEquals("2", intent.getStringExtra("receiver"));
        ChatActivity chat = openChat(intent, 2);
        assertEquals("Daniel Okafor", text(chat.getWindow().getDecorView(), R.id.toolbar_title));
        View theirs = message(chat, 0);
        // A message from the other user fills the left container and hides the right one; the
        // user's own messages do the reverse.
        assertEquals(View.VISIBLE, theirs.findViewById(R.id.left_container).getVisibility());
        assertEquals(View.GONE, theirs.findViewById(R.id.right_container).getVisibility());
        assertEquals("Daniel Okafor", text(theirs, R.id.txt_left_name));
        assertEquals("Hi Asha, are you at the keynote?", text(theirs, R.id.txt_left));
        // The time shows the date and the clock time on two lines.
        assertEquals("20 Mar 25\n09:10 AM", text(theirs, R.id.txt_left_time));
        View mine = message(chat, 1);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.right_container).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.left_container).getVisibility());
        assertEquals("Yes, row five.", text(mine, R.id.txt_right));

        type(chat, R.id.etxt_message, "Meet at the coffee bar?");
        click(chat, R.id.btn_send);
        RecyclerView messages = chat.findViewById(R.id.chatList);
        // After sending, the list grows to 3 with the new message on the right, and the input box
        // is emptied.
        idleUntil(() -> messages.getAdapter().getItemCount() == 3);
        assertEquals("Meet at the coffee bar?", text(message(chat, 2), R.id.txt_right));
        assertEquals("", text(chat.getWindow().getDecorView(), R.id.etxt_message));

        // Daniel opens his chat with Asha
        PrefsHelper.putString(chat, "userid", "2");
        ChatActivity his = openChat(new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("receiver", "1").putExtra("CHAT_TITLE", "Asha Rao"), 3);
        View received = message(his, 2);
        assertEquals(View.VISIBLE, received.findViewById(R.id.left_container).getVisibility());
        assertEquals("Asha Rao", text(received, R.id.txt_left_name));
        assertEquals("Meet at the coffee bar?", text(received, R.id.txt_left));
    }
}
