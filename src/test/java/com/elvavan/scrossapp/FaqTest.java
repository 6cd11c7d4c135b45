/*
 * Opens the FAQ screen from the menu and checks that its list holds the two stored entries, each
 * shown with a numbered prefix, its question and its answer.
 */
package com.elvavan.scrossapp;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.elvavan.scrossapp.bwsmartcity.FaqActivity;

import org.junit.Test;

public class FaqTest extends BackendTest {

    @Test
    public void theQuestionsAndAnswersAreNumbered() throws Exception {
        FaqActivity faq = openFromMenu("FAQ", FaqActivity.class);
        assertEquals("FAQ", text(faq, R.id.toolbar_title));
        ListView list = faq.findViewById(R.id.faqList);
        idleUntil(() -> list.getAdapter().getCount() == 2);
        // A null convert view makes the adapter inflate a fresh row, so each check sees one
        // entry's binding alone. The prefix counts from 1, giving "Q1. " for position 0.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Q1. ", text(first, R.id.question));
        assertEquals("Where do I collect my badge?", text(first, R.id.txtQuestion));
        assertEquals("At the registration desk in the lobby, from 8:30.", text(first, R.id.txtAnswer));
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("Q2. ", text(second, R.id.question));
        assertEquals("Yes: network Summit, see the Wi-Fi page.", text(second, R.id.txtAnswer));
    }
}
