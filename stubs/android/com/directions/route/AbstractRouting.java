/*
 * Stand-in for Google-Directions-Android's AbstractRouting. With no directions server to ask, the
 * route is computed from the waypoints it is given: a straight line from the first to the last.
 * The result reaches the listener on the main thread, as the library's does.
 */
package com.directions.route;

import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class AbstractRouting extends AsyncTask<Void, Void, ArrayList<Route>> {

    public enum TravelMode {
        DRIVING
    }

    private final RoutingListener listener;
    private final List<LatLng> waypoints;

    AbstractRouting(RoutingListener listener, List<LatLng> waypoints) {
        this.listener = listener;
        this.waypoints = waypoints;
    }

    @Override
    protected void onPreExecute() {
        listener.onRoutingStart();
    }

    @Override
    protected ArrayList<Route> doInBackground(Void... voids) {
        ArrayList<Route> routes = new ArrayList<Route>();
        if (waypoints.size() >= 2) {
            routes.add(new Route(Arrays.asList(waypoints.get(0), waypoints.get(waypoints.size() - 1))));
        }
        return routes;
    }

    @Override
    protected void onPostExecute(ArrayList<Route> routes) {
        if (routes.isEmpty()) {
            listener.onRoutingFailure();
        } else {
            listener.onRoutingSuccess(routes, 0);
        }
    }

    @Override
    protected void onCancelled() {
        listener.onRoutingCancelled();
    }
}
