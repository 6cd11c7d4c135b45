/*
 * Shows the event venue: it posts the user id to venue.php, puts the returned address on screen
 * and draws a driving route from the device's position to the venue on a Google map. onCreate
 * wires the views and calls setupMap for a LocationHelper and the map. When online, it shows a
 * blocking progress dialog and sends the request. The response listener hands the coordinates to
 * drawRoute, whose routing request reports back through onRoutingSuccess, which draws the route
 * and markers. With location off, a Snackbar and a settings dialog lead to the system location
 * settings, and coming back restarts the activity.
 */
package com.elvavan.scrossapp.bwsmartcity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.elvavan.scrossapp.R;
import com.elvavan.scrossapp.common.ApiConstants;
import com.elvavan.scrossapp.common.PrefsHelper;
import com.elvavan.scrossapp.util.ApiRequest;
import com.elvavan.scrossapp.utils.LocationHelper;
import com.elvavan.scrossapp.util.NetworkUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to both the routing library and the GoogleApiClient; of these callbacks only
 * onRoutingSuccess does any work, the others are empty.
 */
public class VenueActivity extends AppCompatActivity implements com.directions.route.RoutingListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    protected GoogleApiClient apiClient;
    protected GoogleMap map;
    /**
     * Public and static, so any class can read them; onRoutingSuccess copies routeDistance and
     * routeDuration into them, and nothing in this class assigns those two.
     */
    public static String savedDuration;
    public static String savedDistance;

    private TextView addressView;
    private ImageView uberImage;
    private ImageView olaImage;
    private String gpsMessage;
    private FloatingActionButton fab;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Static and replaced on each setupMap call; the response listener and the directions button
     * both read the current position from it.
     */
    public static LocationHelper locationHelper;
    private Context context;
    private String eventAddress;
    public static String routeDuration;
    public static String routeDistance;
    private String eventLat;
    private String eventLng;
    protected LatLng userLatLng;
    boolean initialized = false;
    protected LatLng eventLatLng;
    private Handler handler;
    private ArrayList<Polyline> routePolylines;
    /**
     * Every slot holds the same color, so a drawn route is yellow whatever its index.
     */
    private int[] routeColors = {R.color.yellow, R.color.yellow,
            R.color.yellow, R.color.yellow, R.color.yellow};

    private ProgressDialog progressDialog;

    private static void openExternalUrl(Activity activity, String urlToLoad) {
        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(urlToLoad));
        try {
            activity.startActivity(browse);
        } catch (ActivityNotFoundException anfe) {
            // No installed app can handle the link
        }
    }

    /**
     * Dismisses the progress dialog so the screen can be used again, then reports the failure with
     * a toast.
     */
    private Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Toast.makeText(context, "Connection slow", Toast.LENGTH_SHORT).show();
            }
        };
    }

    /**
     * Reads only the first entry of data. On success the dialog is dismissed later by drawRoute;
     * on an unsuccessful reply or a JSON error it is dismissed here. An empty data array or a
     * missing field throws JSONException and takes the error branch.
     */
    private Response.Listener<JSONObject> createResponseListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("response", response.toString());
                try {
                    if (response.getString("success").equalsIgnoreCase("true")) {
                        JSONArray dataArray = response.getJSONArray("data");
                        eventAddress = dataArray.getJSONObject(0).getString("event_address");
                        addressView.setText(eventAddress);
                        eventLat = dataArray.getJSONObject(0).getString("event_lat");
                        eventLng = dataArray.getJSONObject(0).getString("event_long");
                        // The user's position is taken from the helper when the reply arrives and
                        // turned into text with "" + value, because drawRoute parses strings.
                        double srcLat = locationHelper.getLatitude();
                        double srcLong = locationHelper.getLongitude();
                        drawRoute(eventLat, eventLng, "" + srcLat, "" + srcLong);
                    } else {
                        Log.d("Venue Response", response.toString());
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            }
        };
    }

    /**
     * Empty, so a failed or cancelled routing request leaves the map without a route; drawRoute
     * has already dismissed the progress dialog.
     */
    @Override
    public void onRoutingFailure() {
    }

    @Override
    public void onRoutingStart() {
    }

    @Override
    public void onRoutingCancelled() {
    }

    /**
     * Creates the LocationHelper, then either prompts for GPS and returns, or builds the API
     * client and the map. Any exception is swallowed, which leaves map unset; onRoutingSuccess
     * then throws at its first line and its catch skips drawing.
     */
    public void setupMap() {
        try {
            locationHelper = new LocationHelper(this);
            this.handler = new Handler();
            // When location cannot be read, routePolylines and map stay unset, so a later route
            // reply draws nothing.
            if (!locationHelper.canGetLocation()) {
                this.gpsMessage = "Please Turn ON GPS Setting";
                // An indefinite Snackbar, so the prompt stays until its action is
                // used.
                Snackbar snackbar = Snackbar.make(this.coordinatorLayout, "Please Turn ON GPS Setting", Snackbar.LENGTH_INDEFINITE).setAction("SETTING", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Checks again when the action is tapped: if location is now available
                        // setupMap runs from the start and creates a new helper; otherwise the
                        // settings dialog asks the user to turn it on.
                        if (locationHelper.canGetLocation()) {
                            setupMap();
                        } else {
                            showGpsDialog();
                        }
                    }
                });
                snackbar.setActionTextColor(Color.RED);
                View snackbarView = snackbar.getView();
                ((TextView) snackbarView.findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                snackbar.show();
                return;
            }
            this.routePolylines = new ArrayList<>();
            // The client's connection callbacks are this activity's empty handlers, so its
            // connection result does not affect the map.
            this.apiClient = new GoogleApiClient.Builder(this).addApi(com.google.android.gms.drive.Drive.API).addScope(com.google.android.gms.drive.Drive.SCOPE_FILE).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
            MapsInitializer.initialize(this);
            this.apiClient.connect();
            // Reuses the fragment already in R.id.map if the layout provides one, and only
            // otherwise creates one and commits it into that container.
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            if (mapFragment == null) {
                mapFragment = SupportMapFragment.newInstance();
                getSupportFragmentManager().beginTransaction().replace(R.id.map, mapFragment).commit();
            }
            this.map = mapFragment.getMap();
            // Starts at zoom 14; onRoutingSuccess later zooms to 16 around the user.
            CameraUpdate zoomUpdate = CameraUpdateFactory.zoomTo(14.0f);
            this.map.animateCamera(zoomUpdate);
        } catch (Exception e) {
        }
    }

    /**
     * Empty handlers for the API client; neither a suspension nor a failure changes the screen.
     */
    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * The first pair is the venue's coordinates and the second the user's. A non-numeric
     * value throws inside the try, so no route is requested.
     */
    public void drawRoute(String venueLat, String venueLng, String userLat, String userLng) {
        try {
            this.userLatLng = new LatLng(Double.valueOf(userLat), Double.valueOf(userLng));
            this.eventLatLng = new LatLng(Double.valueOf(venueLat), Double.valueOf(venueLng));
            if (!(this.userLatLng == null || this.eventLatLng == null)) {
                // Asks for driving routes with alternatives from the user to the venue; the answer
                // arrives later through onRoutingSuccess or one of the empty routing callbacks.
                new com.directions.route.Routing.Builder().travelMode(com.directions.route.AbstractRouting.TravelMode.DRIVING).withListener(this).alternativeRoutes(true).waypoints(this.userLatLng, this.eventLatLng).build().execute();
            }
        } catch (Exception e) {
        }
        // Runs right after the route request starts, or after a parse failure, so the dialog
        // closes before any route is drawn. It needs the dialog to exist, which holds when
        // drawRoute is reached from the venue response.
        this.progressDialog.dismiss();
    }

    /**
     * Clears the whole map, centers the camera on the user and zooms to 16, removes the earlier
     * polylines and draws new ones, then adds the two markers. Any exception, such as a map left
     * unset by setupMap, is swallowed, and drawing stops wherever it was.
     */
    @Override
    public void onRoutingSuccess(ArrayList<com.directions.route.Route> routes, int shortestRouteIndex) {
        try {
            this.map.clear();
            CameraUpdate centerUpdate = CameraUpdateFactory.newLatLng(this.userLatLng);
            CameraUpdate zoomUpdate = CameraUpdateFactory.zoomTo(16.0f);
            this.map.moveCamera(centerUpdate);
            this.map.animateCamera(zoomUpdate);
            if (this.routePolylines.size() > 0) {
                ArrayList<Polyline> previousPolylines = this.routePolylines;
                for (Polyline previousPolyline : previousPolylines) {
                    previousPolyline.remove();
                }
            }
            this.routePolylines = new ArrayList<>();
            int routeIndex = 0;
            while (routeIndex < routes.size()) {
                // With five colors, route 0 gives 0 % 5 = 0 and route 6 would give 1; inside the
                // branch below, the index is 0.
                int colorIndex = routeIndex % this.routeColors.length;
                // Only the first route is drawn
                if (routeIndex == 0) {
                    PolylineOptions lineOptions = new PolylineOptions();
                    lineOptions.color(getResources().getColor(this.routeColors[colorIndex]));
                    // Width grows by 3 per route index, so the drawn route 0 is 10 pixels wide,
                    // where route 2 would have been 16.
                    lineOptions.width((float) ((routeIndex * 3) + 10));
                    lineOptions.addAll(routes.get(routeIndex).getPoints());
                    Polyline polyline = this.map.addPolyline(lineOptions);
                    this.routePolylines.add(polyline);
                }
                routeIndex++;
            }
            MarkerOptions endMarker = new MarkerOptions();
            // The route runs from the user to the venue: the venue gets the end_point icon and the
            // user's position the start_point icon.
            endMarker.position(this.eventLatLng);
            endMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.end_point));
            this.map.addMarker(endMarker);
            MarkerOptions startMarker = new MarkerOptions();
            startMarker.position(this.userLatLng);
            startMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.start_point));
            this.map.addMarker(startMarker);
            // Copies the route figures from the static route fields into the saved ones once the
            // route is drawn.
            savedDistance = routeDistance;
            savedDuration = routeDuration;
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Not cancelable, so the user must press a button. Both buttons dismiss the progress dialog if
     * it exists, and "Go To Settings" opens the location settings with request code 101, which
     * onActivityResult checks for.
     */
    public void showGpsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("GPS is settings");
        builder.setMessage("GPS is not enabled. Please enable the GPS?");
        builder.setCancelable(false);
        builder.setPositiveButton("Go To Settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                startActivityForResult(intent, 101);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the location settings: restart the screen to pick up the GPS state
        if (requestCode == 101) {
            try {
                // Blocks the main thread for one second before relaunching; an interrupt only
                // prints its stack trace, and the relaunch still happens.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Intent restartIntent = new Intent(this.context, VenueActivity.class);
            startActivity(restartIntent);
            // Finishing right after starting the new instance keeps back from returning to this
            // one.
            finish();
        }
    }

    /**
     * super.onBackPressed finishes the screen; the toolbar arrow also calls this method, so both
     * paths get the same back transition.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        PrefsHelper.applyBackTransition(this.context);
    }

    /**
     * The toolbar title is the name another screen stored in Menu_Activity.selectedMenuName.
     * setupMap runs before the network check, so the map and the GPS prompt appear even when
     * offline.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.logion_btncolor));
        }
        setContentView(R.layout.activity_venue);
        this.context = this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ((TextView) findViewById(R.id.toolbar_title)).setText(Menu_Activity.selectedMenuName);
        this.uberImage = (ImageView) findViewById(R.id.uberImage);
        this.olaImage = (ImageView) findViewById(R.id.olaImage);
        this.coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinateLayout);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_chevron_left_black_24dp));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The two ride buttons open store pages, by package id, through openExternalUrl.
        this.uberImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openExternalUrl(VenueActivity.this, "market://details?id=com.ubercab");
            }
        });
        this.olaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openExternalUrl(VenueActivity.this, "market://details?id=com.olacabs.customer");
            }
        });
        this.addressView = (TextView) findViewById(R.id.txtEventAddress);
        this.fab = (FloatingActionButton) findViewById(R.id.fab);
        // Reads the user's position from the static helper at the moment of the tap.
        this.fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                double srcLat = locationHelper.getLatitude();
                double srcLong = locationHelper.getLongitude();
                // saddr is the current location and daddr the venue, so directions run from the
                // user to the venue. Before the venue response arrives, eventLat and eventLng are
                // null and are joined as the text "null".
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr=" + srcLat + "," + srcLong + "&daddr=" + eventLat + "," + eventLng)));
            }
        });
        setupMap();
        // Only when online is the dialog shown and the request sent; offline there is no dialog,
        // and only the toast below appears.
        if (NetworkUtils.isNetworkAvailable(this.context)) {
            this.progressDialog = new ProgressDialog(this);
            this.progressDialog.setMessage("please wait...");
            this.progressDialog.show();
            // Not cancellable, so it stays until the error listener, the GPS dialog, drawRoute or a
            // reply without a drawable venue dismisses it.
            this.progressDialog.setCancelable(false);
            this.progressDialog.setCanceledOnTouchOutside(false);
            RequestQueue queue = Volley.newRequestQueue(this.context);
            // The request carries only the stored user id; the venue comes entirely from the
            // server's reply.
            Map<String, String> params = new HashMap<String, String>();
            params.put("userid", PrefsHelper.getString(this.context, "userid"));
            ApiRequest apiRequest = new ApiRequest(Request.Method.POST, ApiConstants.BASE_URL + "venue.php", params, createResponseListener(), createErrorListener());
            Log.d("URLS", apiRequest.toString());
            queue.add(apiRequest);
            return;
        }
        Toast.makeText(this.context, "Please check your Internet Connection and try again  ", Toast.LENGTH_SHORT).show();
    }

    /**
     * Reports the screen name to the app's tracker each time the screen comes to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MyApp.getInstance().trackScreen("Venue Screen");
    }
}
