package com.elvavan.scrossapp.bwsmartcity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.elvavan.scrossapp.R;
import com.elvavan.scrossapp.adapter.ImagePagerAdapter;
import com.elvavan.scrossapp.cache.DatabaseHelper;
import com.elvavan.scrossapp.model.EventImage;
import com.elvavan.scrossapp.model.EventInfo;
import com.elvavan.scrossapp.model.EventListResponse;
import com.elvavan.scrossapp.util.ApiRequest;
import com.elvavan.scrossapp.util.NetworkUtils;
import com.elvavan.scrossapp.common.ApiConstants;
import com.elvavan.scrossapp.common.PrefsHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity to show About details
 *
 */
public class AboutActivity extends AppCompatActivity {

    TextView aboutView;
    TextView eventDateView;
    TextView eventAddressView;

    private Context context;
    private DatabaseHelper databaseHelper;

    private Gson gson = new Gson();

    ProgressDialog progressDialog;

    private ViewPager viewPager;
    /**
     * Filled from every event in each response shown and never cleared, so repeated calls keep
     * appending.
     */
    List<EventImage> aboutItems = new ArrayList<EventImage>();

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling.
        PrefsHelper.applyBackTransition(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStatusBarColor exists only from API 21 (Lollipop) on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.logion_btncolor));
        }
        // Setting the content view for the activity
        setContentView(R.layout.activity_about);

        context = this;
        // setting the database handler
        databaseHelper = new DatabaseHelper(context);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // set the text for toolbar from selectedMenuName that was transfered
        // from menu activity
        TextView tv = (TextView) findViewById(R.id.toolbar_title);
        // The title is read from the static Menu_Activity.selectedMenuName.
        tv.setText(Menu_Activity.selectedMenuName);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_chevron_left_black_24dp));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });

        // setting the progressbar
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("loading...");

        // setting the views
        aboutView = (TextView) findViewById(R.id.txtAbout);
        eventDateView = (TextView) findViewById(R.id.txtEventDate);
        eventAddressView = (TextView) findViewById(R.id.txtEventAddress);
        viewPager = (ViewPager) findViewById(R.id.view_pager);

        // if network is available the make api call and get about information
        // from server
        if (NetworkUtils.isNetworkAvailable(context)) {
            progressDialog.show();
            // A new request queue is created on every onCreate.
            RequestQueue queue = Volley.newRequestQueue(context);

            Map<String, String> params = new HashMap<String, String>();
            // The request carries only the stored userid.
            params.put("userid", PrefsHelper.getString(context, "userid"));
            System.out.println("Userid " + PrefsHelper.getString(context, "userid"));

            ApiRequest request = new ApiRequest(
                    Request.Method.POST, ApiConstants.BASE_URL + ApiConstants.aboutService, params,
                    createSuccessListener(), createErrorListener());

            System.out.println("About URL " + request);
            // Volley's cache is off; the offline and error paths use the copy saved in the
            // database instead.
            request.setShouldCache(false);
            queue.add(request);

        } else {
            // if network is not available then get about info from webservice
            // data stored in database
            showAboutData(databaseHelper
                    .getWebserviceData(ApiConstants.aboutService));

        }

    }

    /**
     * Creates the listener that handles a successful response
     *
     * @return listener for the JSON response
     */
    private Response.Listener<JSONObject> createSuccessListener() {
        return new Response.Listener<JSONObject>() {
            // The raw response is saved under aboutService before display, so later offline opens
            // show it.
            @Override
            public void onResponse(JSONObject response) {

                // saving the response data to Database
                databaseHelper.saveWebserviceData(
                        ApiConstants.aboutService, response.toString(), "");

                // showing the about data
                showAboutData(response.toString());
                progressDialog.dismiss();
            }
        };
    }

    /**
     * method to show the about data
     */
    private void showAboutData(String response) {
        System.out.println("about data: " + response);
        // Input that is not a JSON object, or lacks a success field, ends in the catch and leaves
        // the views unchanged.
        try {
            JSONObject object = new JSONObject(response);
            // Only a success value that equals the string true is shown; any other value changes
            // nothing.
            if (object.getString("success").equals("true")) {
                // getting the eventResponse object from response JSON String
                EventListResponse eventResponse = gson.fromJson(
                        object.toString(), EventListResponse.class);

                // Text fields come from the first event only; an empty events list throws
                // IndexOutOfBoundsException, which ends in the catch.
                if (eventResponse.getEvents().get(0).getAbout() != null) {
                    // setting the about data
                    aboutView.setText(eventResponse.getEvents().get(0).getAbout());
                }
                // setting about address
                eventAddressView.setText("" + eventResponse.getEvents().get(0).getEventAddress());

                // event date visibility is hidden
                eventDateView.setVisibility(View.GONE);

                // creating the images List from the response data
                for (EventInfo event : eventResponse.getEvents()) {
                    // Images from every event are collected, not just from the first.
                    for (EventImage image : event.getEventImages()) {
                        aboutItems.add(image);
                    }
                }
                // setting the image slider with about images
                ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(context, aboutItems);
                // A new pager adapter is set on each call.
                viewPager.setAdapter(pagerAdapter);


            }
        } catch (JSONException | IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

    }

    /**
     * This method handles the error for json response
     */
    private Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // On any Volley error the stored copy is shown instead; with nothing stored the
                // views keep their layout text.
                Toast.makeText(context, "Connection Slow     ", Toast.LENGTH_SHORT).show();
                // getting the about info from database and showing
                showAboutData(databaseHelper
                        .getWebserviceData(ApiConstants.aboutService));
                progressDialog.dismiss();
            }

        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tracked every time the screen resumes, not only when it is created.
        MyApp.getInstance().trackScreen("About Screen");
    }
}
