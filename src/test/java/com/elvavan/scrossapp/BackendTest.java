package com.elvavan.scrossapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.elvavan.scrossapp.backend.Backend;
import com.elvavan.scrossapp.bwsmartcity.Menu_Activity;
import com.elvavan.scrossapp.common.ApiConstants;
import com.elvavan.scrossapp.common.PrefsHelper;

import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Starts the backend stand-in for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {

    protected Backend backend;
    private static ExecutorService tasks;

    @Before
    public void startBackend() throws Exception {
        // the host installs the app signed, and the user has let it read SMS
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.elvavan.scrossapp").signatures = new Signature[]{new Signature("0a0b0c")};
        // each test's background tasks run one after another, as AsyncTask runs them, on an executor of
        // its own: a task an earlier test left waiting (a Glide load whose delivery went with its looper)
        // holds up no later test
        tasks = Executors.newSingleThreadExecutor(task -> {
            Thread thread = new Thread(task);
            thread.setDaemon(true);
            return thread;
        });
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        backend = new Backend();
        ApiConstants.BASE_URL = backend.baseUrl();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Runs the main looper until the condition holds (a reply has landed), for at most 10 s; the
     * app's clock moves on with the real one, so delayed deliveries (Picasso's batches) come too.
     */
    protected static void idleUntil(BooleanSupplier done) throws InterruptedException {
        boolean landed = false;
        for (int i = 0; i < 400 && !landed; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            landed = done.getAsBoolean();
            if (!landed) {
                Thread.sleep(25);
            }
        }
        assertTrue("timed out", landed);
    }

    /** Waits until the background tasks started so far have run and their results have landed. */
    protected static void idleUntilTasksDone() throws InterruptedException {
        Future<?> marker = tasks.submit(() -> { });
        idleUntil(marker::isDone);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the background work of the tasks started so far has run; their results stay queued for the main looper. */
    protected static void waitForBackgroundWork() throws Exception {
        tasks.submit(() -> { }).get();
    }

    protected static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    protected static String toastAfterReply() throws InterruptedException {
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** As Daniel (user 2): see below. */
    protected static <T extends Activity> T openFromMenu(String title, Class<T> screen) throws InterruptedException {
        return openFromMenu("2", title, screen);
    }

    /** Logs the user in, taps the home menu's item with this title and starts the screen it opened. */
    protected static <T extends Activity> T openFromMenu(String userId, String title, Class<T> screen)
            throws InterruptedException {
        PrefsHelper.putString(RuntimeEnvironment.getApplication(), "userid", userId);
        Menu_Activity menu = Robolectric.buildActivity(Menu_Activity.class).setup().get();
        GridView grid = menu.findViewById(R.id.menuGrid);
        idleUntil(() -> grid.getAdapter().getCount() == 19);
        int position = 0;
        while (!title.equals(text(grid.getAdapter().getView(position, null, grid), R.id.txtMenu))) {
            position++;
        }
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        Intent started = shadowOf(menu).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        T opened = Robolectric.buildActivity(screen, started).setup().get();
        assertEquals(title, Menu_Activity.selectedMenuName);
        return opened;
    }

    protected static void goOffline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    /** Starts the screen that the given screen started last. */
    protected static <T extends Activity> T follow(Activity from, Class<T> screen) throws InterruptedException {
        Intent started = nextStarted(from);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }
}
