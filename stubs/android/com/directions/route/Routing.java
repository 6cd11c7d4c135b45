/* Stand-in for Google-Directions-Android's Routing and its Builder. */
package com.directions.route;

import com.google.android.gms.maps.model.LatLng;

import java.util.Arrays;
import java.util.List;

/**
 * Builder hands only the listener and waypoints to the task, unchecked; a null listener or unset
 * waypoints fails only when the task runs.
 */
public class Routing extends AbstractRouting {

    private Routing(RoutingListener listener, List<LatLng> waypoints) {
        super(listener, waypoints);
    }

    public static class Builder {

        private RoutingListener listener;
        private List<LatLng> waypoints;

        /** Every mode gets the same straight line. */
        public Builder travelMode(TravelMode mode) {
            return this;
        }

        public Builder withListener(RoutingListener listener) {
            this.listener = listener;
            return this;
        }

        /** Only one route is ever computed. */
        public Builder alternativeRoutes(boolean alternativeRoutes) {
            return this;
        }

        public Builder waypoints(LatLng... points) {
            this.waypoints = Arrays.asList(points);
            return this;
        }

        public Routing build() {
            return new Routing(listener, waypoints);
        }
    }
}
