package com.elvavan.scrossapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elvavan.scrossapp.bwsmartcity.Menu_Activity;
import com.elvavan.scrossapp.common.PrefsHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Screens the home menu opens: a logged-in user taps the item, and the test starts what the tap started. */
public abstract class MenuItemTest extends BackendTest {

    /** Logs in as Daniel (user 2), opens the menu and taps the item at this position. */
    protected <T extends Activity> T openFromMenu(int position, Class<T> screen) throws InterruptedException {
        PrefsHelper.putString(RuntimeEnvironment.getApplication(), "userid", "2");
        Menu_Activity menu = Robolectric.buildActivity(Menu_Activity.class).setup().get();
        AdapterView<?> grid = menu.findViewById(R.id.menuGrid);
        idleUntil(() -> grid.getAdapter().getCount() == 19);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
        Intent started = shadowOf(menu).getNextStartedActivity();
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /** Starts the screen that the given screen started last. */
    protected static <T extends Activity> T follow(Activity from, Class<T> screen) throws InterruptedException {
        Intent started = nextStarted(from);
        org.junit.Assert.assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
