/*
 * Drives the eKIT screen against the test backend. It opens the screen from the menu and checks
 * the first two document cards. It follows a tap on the second card into the document viewer and
 * checks the address its web view loads. Last, it swaps the stored documents for an empty array
 * and builds a fresh screen to see the empty message.
 */
package com.elvavan.scrossapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.elvavan.scrossapp.bwsmartcity.OpenDocuUrlActivity;
import com.elvavan.scrossapp.bwsmartcity.eKITActivity;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Robolectric;

public class EkitTest extends BackendTest {

    @Test
    public void aDocumentOpensInTheViewerAndNoneShowsTheEmptyMessage() throws Exception {
        eKITActivity ekit = openFromMenu("eKIT", eKITActivity.class);
        assertEquals("eKIT", text(ekit, R.id.toolbar_title));
        RecyclerView grid = ekit.findViewById(R.id.card_recycler_view);
        // The condition names position 1 because that is the card the tap below uses.
        idleUntil(() -> grid.findViewHolderForAdapterPosition(1) != null);
        View floorPlan = grid.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Agenda", text(grid.findViewHolderForAdapterPosition(0).itemView, R.id.tv_name));
        assertEquals("Floor plan", text(floorPlan, R.id.tv_name));
        assertEquals(View.GONE, ekit.findViewById(R.id.empty_message).getVisibility());

        floorPlan.findViewById(R.id.img_ekit).performClick();
        Intent open = nextStarted(ekit);
        assertEquals(OpenDocuUrlActivity.class.getName(), open.getComponent().getClassName());
        OpenDocuUrlActivity viewer = Robolectric.buildActivity(OpenDocuUrlActivity.class, open).setup().get();
        assertEquals("Floor plan", text(viewer, R.id.filetitle));
        // The document's address is percent-encoded into the url parameter of an embedded viewer
        // page, so its colon and slashes appear as escapes.
        assertEquals("https://docs.google.com/gview?embedded=true&url=https%3A%2F%2Fexample.org%2Fekit%2Ffloor_plan.pdf",
                shadowOf((WebView) viewer.findViewById(R.id.webViewMapFull)).getLastLoadedUrl());

        // Only the screen built after this change sees the empty array. The first screen keeps the
        // cards it already bound.
        backend.store.add("documents", new JsonArray());
        eKITActivity empty = Robolectric.buildActivity(eKITActivity.class).setup().get();
        idleUntil(() -> empty.findViewById(R.id.empty_message).getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) empty.findViewById(R.id.card_recycler_view)).getAdapter().getItemCount());
    }
}
