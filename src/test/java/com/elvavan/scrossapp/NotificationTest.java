/*
 * Robolectric test of the notifications screen for user "2", reached from the menu grid. openMenu
 * waits until the grid holds its 19 items. Cell 8 carries an unread badge of "3", and clicking it
 * yields the intent that each NotificationActivity here is built from. The test checks how rows
 * show or hide the image and the link. It also checks that the badge stays gone after returning
 * and on a fresh menu, and that the loading dialog closes when the screen is left early. Finally,
 * with the network off and the server stopped, the list comes from the cache.
 */
package com.elvavan.scrossapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.elvavan.scrossapp.bwsmartcity.Menu_Activity;
import com.elvavan.scrossapp.bwsmartcity.NotificationActivity;
import com.elvavan.scrossapp.common.PrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class NotificationTest extends BackendTest {

    /**
     * With a null convert view every call binds a new cell from the adapter's current data, which
     * is how the badge change after resume becomes visible.
     */
    private static View cell(GridView grid, int position) {
        return grid.getAdapter().getView(position, null, grid);
    }

    private static ActivityController<Menu_Activity> openMenu() throws Exception {
        ActivityController<Menu_Activity> menu = Robolectric.buildActivity(Menu_Activity.class).setup();
        GridView grid = menu.get().findViewById(R.id.menuGrid);
        idleUntil(() -> grid.getAdapter().getCount() == 19);
        return menu;
    }

    @Test
    public void theNotificationsShowWithImageAndLinkClearTheBadgeAndShowOfflineFromTheCache() throws Exception {
        PrefsHelper.putString(RuntimeEnvironment.getApplication(), "userid", "2");
        ActivityController<Menu_Activity> menu = openMenu();
        GridView grid = menu.get().findViewById(R.id.menuGrid);
        // Cell 8 is the notifications entry; its badge shows the unread count before the screen is
        // opened.
        assertEquals("3", text(cell(grid, 8), R.id.menu_badge));
        grid.performItemClick(cell(grid, 8), 8, 8);
        Intent intent = shadowOf(menu.get()).getNextStartedActivity();
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.listViewNotification);
        idleUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals("Notifications", text(screen.getWindow().getDecorView(), R.id.toolbar_title));
        View lunch = list.getAdapter().getView(0, null, list);
        assertEquals("Lunch", text(lunch, R.id.txtNotificationTitle));
        assertEquals("Lunch is served on the terrace.", text(lunch, R.id.txtNotification));
        // A notification with no image or link hides both views rather than leaving them blank.
        assertEquals(View.GONE, lunch.findViewById(R.id.imageNotificationUrl).getVisibility());
        assertEquals(View.GONE, lunch.findViewById(R.id.txtNotificationUrl).getVisibility());
        View keynote = list.getAdapter().getView(1, null, list);
        assertEquals("Keynote", text(keynote, R.id.txtNotificationTitle));
        assertEquals(View.VISIBLE, keynote.findViewById(R.id.imageNotificationUrl).getVisibility());
        assertEquals("https://example.org/agenda", text(keynote, R.id.txtNotificationUrl));

        // back on the menu the badge is gone, and the server counts them as read
        menu.pause().resume();
        // Pausing and resuming the same menu rebinds it, so a freshly bound cell now shows the
        // badge layout hidden.
        assertEquals(View.GONE, cell(grid, 8).findViewById(R.id.menu_badge_layout).getVisibility());
        // A new menu fetches its counts again, so a hidden badge here means the server now counts
        // the three notifications as read.
        GridView fresh = openMenu().get().findViewById(R.id.menuGrid);
        assertEquals(View.GONE, cell(fresh, 8).findViewById(R.id.menu_badge_layout).getVisibility());

        // the user leaves while the list is still loading: its dialog goes with the screen
        ActivityController<NotificationActivity> leaving = Robolectric.buildActivity(NotificationActivity.class, intent).create().start().resume();
        // Only create, start and resume run here, with no waiting, so the list request is still
        // outstanding and its loading dialog is the latest one.
        Dialog loading = ShadowDialog.getLatestDialog();
        leaving.get().onBackPressed();
        leaving.pause().stop().destroy();
        // The dialog must be closed along with the activity rather than staying up after the
        // screen is gone.
        assertFalse(loading.isShowing());

        // Going offline and stopping the server leaves only what was kept from the earlier
        // replies.
        goOffline();
        backend.stop();
        NotificationActivity offline = Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
        ListView cached = offline.findViewById(R.id.listViewNotification);
        // The count is checked straight after setup with no wait, so the cached rows are shown as
        // the screen starts.
        assertEquals(3, cached.getAdapter().getCount());
        assertEquals("Welcome", text(cached.getAdapter().getView(2, null, cached), R.id.txtNotificationTitle));
    }
}
