/*
 * Robolectric test of the polls flow opened from the menu: the question list, the answer screen
 * and the results screen. questions waits until both questions have loaded, and tap binds a row
 * and clicks it. icon reads which drawable a row's check image was made from: play before a vote,
 * filled_play after one. bars flattens the result bars into one string. A vote is cast on the
 * first question; the list is then reopened to check that both questions count as answered and
 * that an answered one goes straight to its results.
 */
package com.elvavan.scrossapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elvavan.scrossapp.bwsmartcity.PollQuestionsActivity;
import com.elvavan.scrossapp.bwsmartcity.PollResultActivity;
import com.elvavan.scrossapp.bwsmartcity.SubmitAnswerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PollsTest extends BackendTest {

    private static ListView questions(PollQuestionsActivity polls) throws InterruptedException {
        ListView list = polls.findViewById(R.id.questionlist);
        idleUntil(() -> list.getAdapter().getCount() == 2);
        return list;
    }

    private static View tap(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        // The click goes through the list's item listener as a user's tap would, and the bound row
        // is returned so its text can be read.
        list.performItemClick(row, position, 0);
        return row;
    }

    private static int icon(ListView list, int position) {
        ImageView check = list.getAdapter().getView(position, null, list).findViewById(R.id.check);
        // Comparing the resource id the drawable was created from tells the icons apart without
        // comparing bitmaps.
        return shadowOf(check.getDrawable()).getCreatedFromResId();
    }

    /** Each option's bar: its text and its percentage. */
    private static String bars(PollResultActivity result) {
        LinearLayout layout = result.findViewById(R.id.result_layout);
        StringBuilder bars = new StringBuilder();
        for (int i = 0; i < layout.getChildCount(); i++) {
            // Only children that hold an options view are bars, and any other child is skipped.
            // Each bar adds "text percent;", so three bars read like "Keynote 67%;Panel *
            // 33%;Workshop 0%;".
            if (layout.getChildAt(i).findViewById(R.id.options) != null) {
                bars.append(text(layout.getChildAt(i), R.id.options)).append(' ')
                        .append(text(layout.getChildAt(i), R.id.perc)).append(';');
            }
        }
        return bars.toString();
    }

    @Test
    public void aVoteIsRecordedAndTheResultsShowTheChoice() throws Exception {
        PollQuestionsActivity polls = openFromMenu("Polls", PollQuestionsActivity.class);
        ListView list = questions(polls);
        assertEquals(View.VISIBLE, polls.findViewById(R.id.card).getVisibility());
        // The first question is still unanswered and the second already answered, so their icons
        // differ.
        assertEquals(R.drawable.play, icon(list, 0));
        assertEquals(R.drawable.filled_play, icon(list, 1));

        assertEquals("Which session did you find most useful?", text(tap(list, 0), R.id.questiontext));
        SubmitAnswerActivity answer = follow(polls, SubmitAnswerActivity.class);
        assertEquals("Which session did you find most useful?", text(answer.findViewById(android.R.id.content), R.id.question1));
        ListView options = answer.findViewById(R.id.optionList);
        assertEquals(3, options.getAdapter().getCount());
        // Option 1 is Panel, which the results then mark with " * " after its text.
        tap(options, 1);
        click(answer, R.id.submit);
        PollResultActivity result = follow(answer, PollResultActivity.class);
        // The expected toast text ends in two spaces.
        assertEquals("Thank you for voting  ", ShadowToast.getTextOfLatestToast());
        assertEquals("Keynote 67%;Panel * 33%;Workshop 0%;", bars(result));
        assertEquals("Thank you for participating!", text(result.findViewById(android.R.id.content), R.id.partTv));
        // The first poll's vote count under key "2" in the backend's store reads "12" after the
        // vote, showing it reached the server.
        assertEquals("12", backend.store.getAsJsonArray("polls").get(0).getAsJsonObject()
                .getAsJsonObject("votes").get("2").getAsString());

        // the list again: both questions are answered, and a tap opens the results directly
        PollQuestionsActivity again = Robolectric.buildActivity(PollQuestionsActivity.class).setup().get();
        ListView answered = questions(again);
        assertEquals(R.drawable.filled_play, icon(answered, 0));
        // Tapping the answered second question opens its results with no answer screen in between.
        tap(answered, 1);
        assertEquals("Yes 50%;Maybe * 50%;No 0%;", bars(follow(again, PollResultActivity.class)));
    }
}
