/*
 * Drives the venue screen with a simulated GPS fix and checks the map against backend.store. The
 * map shows the user and the venue with a route between them, and the buttons give directions and
 * cab app links. A reply missing venue data must still close the please-wait dialog. With location
 * off, the screen asks to open the location settings.
 */
package com.elvavan.scrossapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.elvavan.scrossapp.bwsmartcity.VenueActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class VenueTest extends BackendTest {

    private LocationManager locations;

    /**
     * Runs before each test, granting fine location and keeping the LocationManager whose shadow
     * each test uses to switch location or feed a fix.
     */
    @Before
    public void allowLocation() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    @Test
    public void theVenueAndTheUserAreOnTheMapWithTheRouteAndTheCabAndDirectionLinks() throws Exception {
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(18.5204);
        here.setLongitude(73.8567);
        here.setTime(System.currentTimeMillis());
        // The fix is set before the screen opens, so the screen's location lookup can find it.
        shadowOf(locations).simulateLocation(here);

        VenueActivity venue = openFromMenu("Venue", VenueActivity.class);
        assertEquals("Venue", text(venue, R.id.toolbar_title));
        // The address comes with the reply, so non-empty text means the reply has been handled.
        idleUntil(() -> !text(venue, R.id.txtEventAddress).isEmpty());
        assertEquals("Riverside Convention Centre, 12 Park Road, Pune 411001", text(venue, R.id.txtEventAddress));
        GoogleMap map = ((SupportMapFragment) venue.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        // Two markers means both the user and the venue have been placed; the camera is expected
        // on the user.
        idleUntil(() -> map.getMarkers().size() == 2);
        assertAt(18.5204, 73.8567, map.getCameraTarget());
        // The route runs from the fix at 18.5204, 73.8567 to the venue at 18.5314, 73.8446,
        // checked at its first and last points.
        List<LatLng> route = map.getPolylines().get(0).getPoints();
        assertAt(18.5204, 73.8567, route.get(0));
        assertAt(18.5314, 73.8446, route.get(route.size() - 1));
        for (MarkerOptions marker : map.getMarkers()) {
            // Marker order is not relied on: the start_point icon marks the user and any other
            // marker must sit at the venue.
            boolean start = marker.getIcon().getResourceId() == R.drawable.start_point;
            assertAt(start ? 18.5204 : 18.5314, start ? 73.8567 : 73.8446, marker.getPosition());
        }

        click(venue, R.id.fab);
        // The directions button puts both coordinate pairs into a maps link as saddr and daddr.
        assertEquals("http://maps.google.com/maps?saddr=18.5204,73.8567&daddr=18.5314,73.8446",
                shadowOf(venue).getNextStartedActivity().getDataString());
        click(venue, R.id.uberImage);
        // The two cab buttons each open a store page by package id.
        assertEquals("market://details?id=com.ubercab", shadowOf(venue).getNextStartedActivity().getDataString());
        click(venue, R.id.olaImage);
        assertEquals("market://details?id=com.olacabs.customer", shadowOf(venue).getNextStartedActivity().getDataString());
    }

    @Test
    public void aReplyWithNoVenueToDrawClosesThePleaseWait() throws Exception {
        // Without event_lat the venue can't be placed, yet the address must show and the dialog
        // close. Removing the whole venue object next checks the same for a reply with no venue at
        // all.
        backend.store.getAsJsonObject("venue").remove("event_lat");
        VenueActivity venue = openFromMenu("Venue", VenueActivity.class);
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Riverside Convention Centre, 12 Park Road, Pune 411001", text(venue, R.id.txtEventAddress));

        backend.store.remove("venue");
        Robolectric.buildActivity(VenueActivity.class).setup();
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withLocationOffTheScreenAsksToTurnItOn() throws Exception {
        shadowOf(locations).setLocationEnabled(false);
        VenueActivity venue = Robolectric.buildActivity(VenueActivity.class).setup().get();
        // The snackbar's text view exists only once the snackbar is shown, so the test waits for
        // it.
        idleUntil(() -> venue.findViewById(R.id.snackbar_text) != null);
        assertEquals("Please Turn ON GPS Setting", text(venue, R.id.snackbar_text));

        click(venue, R.id.snackbar_action);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("GPS is not enabled. Please enable the GPS?", text(dialog.getWindow().getDecorView(), android.R.id.message));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the positive button posted before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadowOf(venue).getNextStartedActivityForResult();
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", settings.intent.getAction());
        assertEquals(101, settings.requestCode);
    }

    private static void assertAt(double latitude, double longitude, LatLng position) {
        // Coordinates are compared within 1e-9 degrees, allowing only rounding noise.
        assertEquals(latitude, position.latitude, 1e-9);
        assertEquals(longitude, position.longitude, 1e-9);
    }
}
