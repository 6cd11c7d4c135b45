/*
 * Lists event attendees from the attendees endpoint, with a search box that filters them. onCreate
 * first bumps a per-user visit counter in DatabaseHelper, then either posts the user id with
 * Volley or, offline, reads the last cached response. The success path caches the raw JSON, and
 * the success, error and offline paths all end in parseAttendees, which appends Attendee objects
 * to the list the adapter was built on and refreshes it. Each text change rebuilds the adapter
 * from the attendees whose name, e-mail or designation contains the lowercased query.
 */
package com.elvavan.scrossapp.bwsmartcity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.elvavan.scrossapp.R;
import com.elvavan.scrossapp.adapter.AttendeeAdapter;
import com.elvavan.scrossapp.common.ApiConstants;
import com.elvavan.scrossapp.common.PrefsHelper;
import com.elvavan.scrossapp.cache.DatabaseHelper;
import com.elvavan.scrossapp.model.Attendee;
import com.elvavan.scrossapp.util.ApiRequest;
import com.elvavan.scrossapp.util.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttendeesActivity extends AppCompatActivity implements AttendeeAdapter.AttendeeListener {

    /**
     * The full list; parsing appends to it, and searching only reads it and builds separate
     * filtered lists.
     */
    private ArrayList<Attendee> attendees;
    private DatabaseHelper responseCache;
    private ListView attendeeList;
    private EditText searchInput;
    private Context context;
    /**
     * Replaced by a new adapter on every search keystroke that has attendees to filter.
     */
    private AttendeeAdapter attendeeAdapter;
    private ProgressDialog loadingDialog;

    private Response.Listener<JSONObject> createSuccessListener() {
        return new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject result) {

                System.out.println(result.toString());
                // Caches the raw response under the endpoint name so the error listener and an
                // offline start can parse it later.
                responseCache.saveWebserviceData(ApiConstants.ATTENDEES_ENDPOINT, result.toString(), "");
                parseAttendees(result.toString());
                loadingDialog.dismiss();
            }
        };
    }

    /**
     * Expects {"success":"true","data":[...]} where each element has user_name, user_email,
     * user_designation, image and user_id. A missing key throws and is caught, keeping the
     * attendees parsed before it.
     */
    private void parseAttendees(String result) {

        try {
            JSONObject json = new JSONObject(result);
            if (json.getString("success").equalsIgnoreCase("true")) {
                JSONArray data = json.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject attendeeObj = data.getJSONObject(i);
                    Attendee attendee = new Attendee(attendeeObj.getString("user_name"),
                            attendeeObj.getString("user_email"),
                            attendeeObj.getString("user_designation"),
                            attendeeObj.getString("image"),
                            attendeeObj.getString("user_id"));
                    attendees.add(attendee);
                }
            } else {
                // A non-"true" success value shows the response's "error" text instead of adding
                // anyone.
                Toast.makeText(context, json.getString("error") + "  ", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after both success and a caught exception, so whatever was appended is shown.
        attendeeAdapter.notifyDataSetChanged();
    }

    private Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Replays the cached response, so a failed request still shows the last list that
                // was fetched.
                parseAttendees(responseCache.getWebserviceData(ApiConstants.ATTENDEES_ENDPOINT));
                loadingDialog.dismiss();
            }
        };
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        PrefsHelper.applyBackTransition(context);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.yellow));
        }

        setContentView(R.layout.activity_attendees);
        context = this;
        responseCache = new DatabaseHelper(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolbarText = (TextView) findViewById(R.id.toolbar_title);
        toolbarText.setText(Menu_Activity.selectedMenuName);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        //Set the Back button
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_chevron_left_black_24dp));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // An empty string means no count is stored for this user yet.
        String storedCount = responseCache.getNotificationCount(PrefsHelper.getString(context, "userid"));

        if (storedCount.equals("")) {
            // The first visit stores 1; later visits read the stored value and add one, e.g. "4"
            // becomes 5.
            responseCache.saveNotificationCount(PrefsHelper.getString(context, "userid"), 1);
        } else {
            int count = Integer.parseInt(storedCount);

            int value = responseCache.updateNotificationCount(PrefsHelper.getString(context, "userid"), ++count);

            System.out.println("VALUE: " + value);

        }


        // Unlike the agenda screen, this dialog stays cancelable.
        loadingDialog = new ProgressDialog(context);
        loadingDialog.setMessage("loading...");
        attendeeList = (ListView) findViewById(R.id.listViewAttendee);
        attendees = new ArrayList<>();

        searchInput = (EditText) findViewById(R.id.SearchEdittext);


        attendeeAdapter = new AttendeeAdapter(context, attendees);
        attendeeList.setAdapter(attendeeAdapter);

        // Online, the list fills when Volley answers; offline, it fills at once from the cache and
        // no dialog is shown.
        if (NetworkUtils.isNetworkAvailable(context)) {
            loadingDialog.show();
            RequestQueue requestQueue = Volley.newRequestQueue(context);

            Map<String, String> params = new HashMap<String, String>();
            params.put("userid", PrefsHelper.getString(context, "userid"));
            System.out.println("params for attendees " + params);
            Response.Listener<JSONObject> listener = createSuccessListener();
            Response.ErrorListener errorListener = createErrorListener();

            ApiRequest apiRequest = new ApiRequest(Request.Method.POST, ApiConstants.BASE_URL + ApiConstants.ATTENDEES_ENDPOINT, params, listener, errorListener);
            System.out.println("Attendee URL " + apiRequest);
            requestQueue.add(apiRequest);

        } else {
            parseAttendees(responseCache.getWebserviceData(ApiConstants.ATTENDEES_ENDPOINT));
        }


        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            @SuppressLint("DefaultLocale")
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Reads the whole field rather than the changed span and lowercases it in the
                // default locale, matching the lowercased fields below.
                String text = searchInput.getText().toString().toLowerCase();

                ArrayList<Attendee> filteredAttendees = new ArrayList<Attendee>();
                filteredAttendees.clear();

                // Match on name, e-mail or designation
                if (attendees.size() > 0) {

                    for (int i = 0; i < attendees.size(); i++) {

                        // The checks stop at the first match, so an attendee is added once even
                        // when several fields match, e.g. "dev" matches the designation
                        // "Developer".
                        if (attendees.get(i).getName().toLowerCase().contains(text)) {
                            filteredAttendees.add(attendees.get(i));
                        } else if (attendees.get(i).getEmail().toLowerCase().contains(text)) {
                            filteredAttendees.add(attendees.get(i));
                        } else if (attendees.get(i).getDesignation().toLowerCase().contains(text)) {
                            filteredAttendees.add(attendees.get(i));
                        }
                    }

                    // An empty query is contained in every string, so clearing the field shows all
                    // attendees again.
                    attendeeAdapter = new AttendeeAdapter(context, filteredAttendees);
                    attendeeList.setAdapter(attendeeAdapter);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }


        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so each return to this screen is tracked again.
        MyApp.getInstance().trackScreen("Attendees Screen");
    }

}
