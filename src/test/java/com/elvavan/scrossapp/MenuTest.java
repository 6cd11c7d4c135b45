/*
 * Tests the main menu against the test backend. openMenu stores user id 2 in the prefs before
 * building the menu and waits for its 19 cells, and cell inflates a fresh view for one position.
 * The tests cover the seeded items and unread badge, the prefs the menu writes for other screens,
 * and the cached menu used when the server is stopped. They also cover hiding the badge after the
 * unread count is reset, opening web pages from two items, and an item whose link is empty or
 * missing.
 */
package com.elvavan.scrossapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.elvavan.scrossapp.bwsmartcity.Menu_Activity;
import com.elvavan.scrossapp.bwsmartcity.SHRMConnect;
import com.elvavan.scrossapp.bwsmartcity.SlidoActivity;
import com.elvavan.scrossapp.common.PrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class MenuTest extends BackendTest {

    private ActivityController<Menu_Activity> openMenu() throws InterruptedException {
        // The user id is written before the activity is built, so it is already in place when the
        // menu starts loading.
        PrefsHelper.putString(RuntimeEnvironment.getApplication(), "userid", "2");
        ActivityController<Menu_Activity> menu = Robolectric.buildActivity(Menu_Activity.class).setup();
        GridView grid = menu.get().findViewById(R.id.menuGrid);
        idleUntil(() -> grid.getAdapter().getCount() == 19);
        return menu;
    }

    private static View cell(GridView grid, int position) {
        // A null convert view makes the adapter inflate a new cell, so each check sees only that
        // position's binding.
        return grid.getAdapter().getView(position, null, grid);
    }

    @Test
    public void theMenuShowsTheSeededItemsAndTheUnreadBadge() throws Exception {
        Menu_Activity menu = openMenu().get();
        GridView grid = menu.findViewById(R.id.menuGrid);
        assertEquals("News Feed", text(cell(grid, 0), R.id.txtMenu));
        assertEquals("Gallery", text(cell(grid, 18), R.id.txtMenu));
        View notifications = cell(grid, 8);
        assertEquals("Notifications", text(notifications, R.id.txtMenu));
        // Only the Notifications cell at position 8 shows a badge, reading 3, while News Feed at
        // position 0 keeps it hidden.
        assertEquals(View.VISIBLE, notifications.findViewById(R.id.menu_badge_layout).getVisibility());
        assertEquals("3", text(notifications, R.id.menu_badge));
        assertEquals(View.GONE, cell(grid, 0).findViewById(R.id.menu_badge_layout).getVisibility());
        // what the other screens read
        assertEquals("7", PrefsHelper.getString(menu, "eventid"));
        assertEquals("2027-02-18", PrefsHelper.getString(menu, "event_date"));
        assertEquals(backend.baseUrl() + "uploads/menu/", Menu_Activity.eventImagePath);
    }

    @Test
    public void withTheServerDownTheMenuComesFromTheCache() throws Exception {
        // The first open fills the cache. With the backend stopped, the second menu must come from
        // that cache, after a slow-connection toast.
        openMenu();
        backend.stop();
        Menu_Activity menu = Robolectric.buildActivity(Menu_Activity.class).setup().get();
        assertEquals("Connection slow", toastAfterReply());
        GridView grid = menu.findViewById(R.id.menuGrid);
        assertEquals(19, grid.getAdapter().getCount());
        // Position 14 is Slido in both the live and the cached menu.
        assertEquals("Slido", text(cell(grid, 14), R.id.txtMenu));
    }

    @Test
    public void aResetUnreadCountHidesTheBadgeOnReturn() throws Exception {
        ActivityController<Menu_Activity> menu = openMenu();
        // The key carries event id 7, the eventid the menu stores. A zero count there, read again
        // on resume, hides the badge.
        PrefsHelper.putString(menu.get(), "notiCount_7", "0");
        menu.pause().resume();
        GridView grid = menu.get().findViewById(R.id.menuGrid);
        assertEquals(View.GONE, cell(grid, 8).findViewById(R.id.menu_badge_layout).getVisibility());
    }

    @Test
    public void aTapOpensTheItemsScreenUnderItsTitle() throws Exception {
        Menu_Activity menu = openMenu().get();
        GridView grid = menu.findViewById(R.id.menuGrid);
        ListAdapter adapter = grid.getAdapter();
        // performItemClick goes through the grid's item listener with position 14 and its adapter
        // id, as a tap would.
        grid.performItemClick(cell(grid, 14), 14, adapter.getItemId(14));
        Intent slido = shadowOf(menu).getNextStartedActivity();
        assertEquals(SlidoActivity.class.getName(), slido.getComponent().getClassName());
        assertEquals("Slido", Menu_Activity.selectedMenuName);

        SlidoActivity page = Robolectric.buildActivity(SlidoActivity.class, slido).setup().get();
        assertEquals("Slido", text(page.getWindow().getDecorView(), R.id.toolbar_title));
        WebView web = page.findViewById(R.id.slidoWebview);
        // The page loads the event's Slido address, so the wait is on the web view's last loaded
        // URL.
        idleUntil(() -> "https://example.org/questions".equals(shadowOf(web).getLastLoadedUrl()));

        grid.performItemClick(cell(grid, 15), 15, adapter.getItemId(15));
        Intent shrm = shadowOf(menu).getNextStartedActivity();
        assertEquals(SHRMConnect.class.getName(), shrm.getComponent().getClassName());
        SHRMConnect connect = Robolectric.buildActivity(SHRMConnect.class, shrm).setup().get();
        assertEquals("SHRM Connect", text(connect.getWindow().getDecorView(), R.id.toolbar_title));
        WebView connectWeb = connect.findViewById(R.id.slidoWebview);
        idleUntil(() -> "https://example.org/connect".equals(shadowOf(connectWeb).getLastLoadedUrl()));
    }

    /** Opens the item's page; once its reply is in, no dialog is left up. */
    private static void openWithNoDialogLeftUp(String title, Class<? extends Activity> screen) throws Exception {
        openFromMenu(title, screen);
        // Every dialog shown so far is checked, so any dialog still showing from either page keeps
        // the wait from passing.
        idleUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void aReplyWithNoUsableLinkLeavesNoDialogUp() throws Exception {
        // One link is set to an empty string and the other is removed from the event, covering
        // both forms of a missing link.
        backend.store.getAsJsonObject("event").addProperty("slido_link", "");
        backend.store.getAsJsonObject("event").remove("shrm_link");
        openWithNoDialogLeftUp("Slido", SlidoActivity.class);
        openWithNoDialogLeftUp("SHRM Connect", SHRMConnect.class);
    }
}
