/*
 * Lists notifications for the signed-in user and resets the stored unread count for the current
 * event when opened. When online it posts the user id to the notification endpoint, caches the raw
 * reply and parses it into the list the adapter shows; offline, or when the request fails, the
 * cached reply is parsed instead. Both listeners dismiss the progress dialog after parsing, and
 * onDestroy dismisses it if it is still showing.
 */
package com.elvavan.scrossapp.bwsmartcity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.Volley;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elvavan.scrossapp.R;
import com.elvavan.scrossapp.adapter.NotificationAdapter;
import com.elvavan.scrossapp.cache.DatabaseHelper;
import com.elvavan.scrossapp.common.ApiConstants;
import com.elvavan.scrossapp.common.PrefsHelper;
import com.elvavan.scrossapp.model.NotificationItem;
import com.elvavan.scrossapp.util.ApiRequest;
import com.elvavan.scrossapp.util.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;


public class NotificationActivity extends AppCompatActivity {
    private Context context;
    ArrayList<NotificationItem> notifications;
    NotificationAdapter adapter;
    ListView listView;
    ProgressDialog progressDialog;
    private DatabaseHelper offlineCache;

    private Response.Listener<JSONObject> createResponseListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Caching before parsing lets the next offline visit show this reply.
                offlineCache.saveWebserviceData("GetNotification.php", response.toString(), "");
                parseNotifications(response.toString());

                progressDialog.dismiss();

            }

        };
    }


    /**
     * Appends one NotificationItem per element of "data" when the "sucess" field equals "true".
     * Any exception, including a missing field or a cached string that does not parse, is
     * swallowed; items added before it stay in the list.
     */
    private void parseNotifications(String response) {


        try {

            JSONObject jsonObject = new JSONObject(response);

            if (jsonObject.getString("sucess").equals("true")) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);


                    notifications.add(new NotificationItem(object.getString("noti_id"), object.getString("noti_title"), object.getString("noti_message"), object.getString("noti_bigimage"), object.getString("noti_linkurl"), object.getString("noti_datetime")));


                }

            }

        } catch (Exception e) {

        }

        // This sits after the try, so the list redraws even when parsing stopped part way or
        // failed at once.
        adapter.notifyDataSetChanged();
    }

    /**
     * A network failure falls back to the cached reply, so the screen shows the last fetched list
     * instead of an error.
     */
    private Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                parseNotifications(offlineCache.getWebserviceData("GetNotification.php"));
                progressDialog.dismiss();

            }
        };
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The back transition runs after the default back handling has finished the screen.
        PrefsHelper.applyBackTransition(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        /* Build.VERSION.SDK_INT is supported by OS and Build.VERSION_CODES.LOLLIPOP means 21*/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        }
        setContentView(R.layout.activity_notification);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView textView = (TextView) findViewById(R.id.toolbar_title);
        // The title comes from a static field on the menu screen, so it shows whatever menu entry
        // was selected last.
        textView.setText(Menu_Activity.selectedMenuName);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_chevron_left_black_24dp));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Routing the arrow through onBackPressed gives it the same transition as the
                // system back key.
                onBackPressed();
            }
        });
        context = this;
        offlineCache = new DatabaseHelper(context);
        // The key joins a fixed prefix with the current event id; for example, event id 7 gives
        // "notiCount_7". Writing "0" marks that event's notifications as seen.
        String countKey = "notiCount_" + PrefsHelper.getString(context, "eventid");


        PrefsHelper.putString(context, countKey, "0");

        notifications = new ArrayList<>();
        listView = (ListView) findViewById(R.id.listViewNotification);
        adapter = new NotificationAdapter(context, notifications);
        listView.setAdapter(adapter);

        if (NetworkUtils.isNetworkAvailable(context)) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Loading...");
            // Unlike the notes screen, this dialog keeps the default setting, so the user can
            // cancel it.
            progressDialog.show();
            RequestQueue requestQueue = Volley.newRequestQueue(context);
            Map<String, String> params = new HashMap<String, String>();
            params.put("userid", PrefsHelper.getString(context, "userid"));

            ApiRequest jsObjRequest = new ApiRequest(Request.Method.POST, ApiConstants.BASE_URL + "GetNotification.php", params, createResponseListener(), createErrorListener());

            // Volley's response cache is off, so every visit asks the server; offline copies come
            // only from the database helper.
            jsObjRequest.setShouldCache(false);
            requestQueue.add(jsObjRequest);
        } else {
            parseNotifications(offlineCache.getWebserviceData("GetNotification.php"));

        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        MyApp.getInstance().trackScreen("Notification Screen");
    }

    @Override
    protected void onDestroy() {
        // Closed with the screen, so a reply that lands later finds it closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
