/*
 * Checks the About screen opened from the home menu as user 2. Once the reply lands, it shows the
 * summary, the venue, no date and a two-image pager. A screen built after going offline with the
 * server stopped shows the same content, so it comes from what the first load kept. The second
 * test drops the store's "about" entry and expects the loading dialog to close with the text left
 * empty.
 */
package com.elvavan.scrossapp;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.elvavan.scrossapp.bwsmartcity.AboutActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class AboutTest extends BackendTest {

    private static final String ABOUT = "The annual HR summit brings together people leaders for two days of talks, panels and workshops.";

    @Test
    public void aboutShowsTheTextAddressAndImagesAndOfflineTheCachedCopy() throws Exception {
        AboutActivity about = openFromMenu("About", AboutActivity.class);
        assertEquals("About", text(about, R.id.toolbar_title));
        // The text fills in only after the reply is handled on the main looper, so this waits
        // rather than asserting at once; the assertions after it rely on the same reply.
        idleUntil(() -> text(about, R.id.txtAbout).equals(ABOUT));
        assertEquals("Riverside Convention Centre, 12 Park Road, Pune 411001", text(about, R.id.txtEventAddress));
        assertEquals(View.GONE, about.findViewById(R.id.txtEventDate).getVisibility());
        assertEquals(2, ((ViewPager) about.findViewById(R.id.view_pager)).getAdapter().getCount());

        goOffline();
        backend.stop();
        AboutActivity offline = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(ABOUT, text(offline, R.id.txtAbout));
        assertEquals("Riverside Convention Centre, 12 Park Road, Pune 411001", text(offline, R.id.txtEventAddress));
        assertEquals(2, ((ViewPager) offline.findViewById(R.id.view_pager)).getAdapter().getCount());
    }

    @Test
    public void anEventWithoutAboutKeepsTheScreenOpen() throws Exception {
        backend.store.remove("about");
        AboutActivity about = openFromMenu("About", AboutActivity.class);
        // The loading dialog closing marks the end of the failed load; only then is the empty text
        // a settled result.
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", text(about, R.id.txtAbout));
    }
}
