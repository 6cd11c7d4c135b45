/*
 * Stand-in for Google-Directions-Android (com.directions.route), which no registry here serves and
 * whose directions server cannot be had. Only the members the app calls.
 */
package com.directions.route;

import java.util.ArrayList;

public interface RoutingListener {

    void onRoutingFailure();

    void onRoutingStart();

    void onRoutingSuccess(ArrayList<Route> routes, int shortestRouteIndex);

    void onRoutingCancelled();
}
