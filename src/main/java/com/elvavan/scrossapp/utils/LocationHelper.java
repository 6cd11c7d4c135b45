package com.elvavan.scrossapp.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;

/**
 * The device's current position from the platform's location service. Without the location
 * permission it asks the user for it, and no position can be had until it is granted.
 */
public class LocationHelper {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Activity activity;
    private final LocationManager locationManager;

    public LocationHelper(Activity activity) {
        this.activity = activity;
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (!permitted()) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
        }
    }

    private boolean permitted() {
        return ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** True when the permission is granted and a location provider is on. */
    public boolean canGetLocation() {
        if (!permitted()) {
            return false;
        }
        for (String provider : PROVIDERS) {
            if (locationManager.isProviderEnabled(provider)) {
                return true;
            }
        }
        return false;
    }

    /** The newest fix of the providers that are on, or null. */
    private Location location() {
        Location newest = null;
        if (canGetLocation()) {
            for (String provider : PROVIDERS) {
                Location fix = locationManager.isProviderEnabled(provider) ? locationManager.getLastKnownLocation(provider) : null;
                if (fix != null && (newest == null || fix.getTime() > newest.getTime())) {
                    newest = fix;
                }
            }
        }
        return newest;
    }

    /** 0 while no position is known. */
    public double getLatitude() {
        Location location = location();
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        Location location = location();
        return location == null ? 0 : location.getLongitude();
    }
}
