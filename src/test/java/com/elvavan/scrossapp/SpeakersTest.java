/*
 * Checks the speakers grid and the details screen opened from it. details taps a grid cell and
 * follows into SpeakerDetailsActivity. Its buttons open the speaker's web links, or show a toast
 * when a link is blank. From a speaker's details, the question screen opens with that speaker
 * already chosen.
 */
package com.elvavan.scrossapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.elvavan.scrossapp.bwsmartcity.QandAActivity;
import com.elvavan.scrossapp.bwsmartcity.SpeakerActivity;
import com.elvavan.scrossapp.bwsmartcity.SpeakerDetailsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SpeakersTest extends BackendTest {

    private static SpeakerDetailsActivity details(SpeakerActivity speakers, int position) throws InterruptedException {
        GridView grid = speakers.findViewById(R.id.grid_view);
        // The cell view comes from the adapter and is clicked with its own position, the way a tap
        // on that item is reported.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
        return follow(speakers, SpeakerDetailsActivity.class);
    }

    @Test
    public void aSpeakersDetailsOpenTheirLinksAndTheQuestionScreen() throws Exception {
        // Giving the speaker at position 2 an empty LinkedIn link before the screen loads sets up
        // the blank-link clicks at the end.
        backend.store.getAsJsonArray("speakers").get(2).getAsJsonObject().addProperty("speaker_linkedin", "");
        SpeakerActivity speakers = openFromMenu("Speakers", SpeakerActivity.class);
        GridView grid = speakers.findViewById(R.id.grid_view);
        // The grid gets its adapter only after the speakers arrive, so the test waits for it
        // before counting.
        idleUntil(() -> grid.getAdapter() != null);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("James Carter", text(grid.getAdapter().getView(1, null, grid), R.id.speaker_name));

        SpeakerDetailsActivity priya = details(speakers, 0);
        View page = priya.getWindow().getDecorView();
        assertEquals("Priya Menon", text(page, R.id.speaker_name));
        assertEquals("Bengaluru", text(page, R.id.lives));
        assertEquals("Chief People Officer, Contoso", text(page, R.id.company));
        assertEquals("About Priya Menon", text(page, R.id.aboutSpeaker));
        assertTrue(text(page, R.id.description).startsWith("Priya leads people strategy"));
        priya.findViewById(R.id.connect).performClick();
        // Each link button starts a view intent whose data is the link itself, read back in the
        // order the buttons were clicked.
        Intent connect = shadowOf(priya).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, connect.getAction());
        assertEquals("https://example.org/facebook/priya.menon", connect.getDataString());
        priya.findViewById(R.id.linkedIn).performClick();
        assertEquals("https://example.org/linkedin/priya-menon", shadowOf(priya).getNextStartedActivity().getDataString());

        priya.findViewById(R.id.qanda).performClick();
        QandAActivity ask = follow(priya, QandAActivity.class);
        ListView choices = ask.findViewById(R.id.listViewSpeaker);
        idleUntil(() -> choices.getAdapter().getCount() == 3);
        // Details of the speaker at position 0 open the question screen with row 0 checked and row
        // 1 not, so the question goes to the speaker being viewed.
        assertTrue(((RadioButton) choices.getAdapter().getView(0, null, choices).findViewById(R.id.optionRad)).isChecked());
        assertFalse(((RadioButton) choices.getAdapter().getView(1, null, choices).findViewById(R.id.optionRad)).isChecked());

        // no LinkedIn link, no connect link and no description
        SpeakerDetailsActivity sofia = details(speakers, 2);
        sofia.findViewById(R.id.linkedIn).performClick();
        // With a blank link nothing is started, and the toast is the only feedback.
        assertNull(shadowOf(sofia).getNextStartedActivity());
        assertEquals("Link is not available", ShadowToast.getTextOfLatestToast());
        sofia.findViewById(R.id.connect).performClick();
        assertEquals("Link is not available", ShadowToast.getTextOfLatestToast());
        // Without a description, the card that would hold it is hidden with GONE rather than shown
        // empty.
        assertEquals(View.GONE, sofia.findViewById(R.id.speakerCardView).getVisibility());
    }
}
