/*
 * Loads the event's menu from GetMenu.php, or from its stored copy when offline or when the
 * request fails; every path ends in showMenu. showMenu stores the event's settings in preferences
 * and in PrefsHelper's static fields, keeps the data array in menuData and calls showItems.
 * showItems rebuilds menuItems, the list the grid's adapter reads, and puts the unread badge on
 * item 9. A tap maps the item's numeric id to a screen, recording its title in selectedMenuName
 * first. onResume rebuilds the items so a changed unread count shows.
 */
package com.elvavan.scrossapp.bwsmartcity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.elvavan.scrossapp.R;
import com.elvavan.scrossapp.adapter.MenuAdapter;
import com.elvavan.scrossapp.cache.DatabaseHelper;
import com.elvavan.scrossapp.common.ApiConstants;
import com.elvavan.scrossapp.common.PrefsHelper;
import com.elvavan.scrossapp.model.MenuEntry;
import com.elvavan.scrossapp.util.ApiRequest;
import com.elvavan.scrossapp.util.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen: the event's menu as a grid. A tap opens the item's screen, which shows
 * selectedMenuName as its title.
 */
public class Menu_Activity extends AppCompatActivity {

    /**
     * Written by openScreen just before each start and read by the opened screen for its toolbar
     * title; it keeps the last tapped title until the next tap.
     */
    public static String selectedMenuName;
    /** Base URL of the menu icons; each item's image path is appended to it. */
    public static String eventImagePath = "";

    private Context context;
    private DatabaseHelper databaseHelper;
    private ProgressDialog progressDialog;
    /**
     * The last good menu array, null until one is shown; onResume rebuilds from it without a
     * request.
     */
    private JSONArray menuData;
    private ArrayList<MenuEntry> menuItems = new ArrayList<MenuEntry>();
    private MenuAdapter menuAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        context = this;
        databaseHelper = new DatabaseHelper(context);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.app_name);

        GridView menuGrid = (GridView) findViewById(R.id.menuGrid);
        menuAdapter = new MenuAdapter(context, menuItems);
        menuGrid.setAdapter(menuAdapter);
        menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openScreen(menuItems.get(position));
            }
        });

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("loading...");

        // With a network the dialog shows until either listener dismisses it; offline the stored
        // reply is shown at once.
        if (NetworkUtils.isNetworkAvailable(context)) {
            progressDialog.show();
            RequestQueue queue = Volley.newRequestQueue(context);
            Map<String, String> params = new HashMap<String, String>();
            params.put("userid", PrefsHelper.getString(context, "userid"));
            // Both listeners come from the factory methods below and run on the main thread, where
            // Volley delivers its results.
            ApiRequest request = new ApiRequest(Request.Method.POST, ApiConstants.BASE_URL + ApiConstants.MENU,
                    params, createSuccessListener(), createErrorListener());
            // Volley's response cache is off; the DatabaseHelper copy under MENU serves offline.
            request.setShouldCache(false);
            queue.add(request);
        } else {
            showMenu(databaseHelper.getWebserviceData(ApiConstants.MENU));
        }
    }

    private Response.Listener<JSONObject> createSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progressDialog.dismiss();
                // Stored before parsing, so the next offline start shows this reply.
                databaseHelper.saveWebserviceData(ApiConstants.MENU, response.toString(), "");
                // The unread count is taken from the server only; NotificationActivity resets it.
                PrefsHelper.putString(context, "notiCount_" + response.optString("eventid"),
                        response.optString("noti_count", "0"));
                showMenu(response.toString());
            }
        };
    }

    private Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // The toast appears on any failure, then the stored copy, if there is one, is
                // shown.
                Toast.makeText(context, "Connection slow", Toast.LENGTH_SHORT).show();
                showMenu(databaseHelper.getWebserviceData(ApiConstants.MENU));
            }
        };
    }

    /**
     * Stores the event's settings that the other screens read, then shows the items.
     */
    private void showMenu(String response) {
        try {
            JSONObject object = new JSONObject(response);
            // Anything but success "true" shows the server's error text; a reply with no error key
            // throws and is only logged.
            if (object.getString("success").equals("true")) {
                // showItems reads this eventid back to build the unread-count key.
                PrefsHelper.putString(context, "eventid", object.getString("eventid"));
                PrefsHelper.putString(context, "event_date", object.getString("event_date"));
                PrefsHelper.putString(context, "share_content", object.getString("share_content"));
                // The icon base is kept in two static fields, so both this class's and
                // PrefsHelper's readers see the same value.
                eventImagePath = object.getString("image_path");
                PrefsHelper.imagePath = eventImagePath;
                PrefsHelper.backgroundImageUrl = object.getString("background_image");
                PrefsHelper.backgroundImageKey = object.getString("background_signature");
                PrefsHelper.themeColor = object.getString("theme_color");
                // Kept so that onResume can rebuild the items without a new request.
                menuData = object.getJSONArray("data");
                showItems();
            } else {
                Toast.makeText(context, object.getString("error"), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds menuItems from menuData in place and redraws; menuData must already be set.
     */
    private void showItems() throws JSONException {
        // The key joins the stored event id: eventid "42" reads "notiCount_42", the same key the
        // success listener writes.
        String unread = PrefsHelper.getString(context, "notiCount_" + PrefsHelper.getString(context, "eventid"));
        menuItems.clear();
        for (int i = 0; i < menuData.length(); i++) {
            JSONObject item = menuData.getJSONObject(i);
            String id = item.getString("id");
            // Only item id "9" gets a badge: with a stored count of "3" it shows 3 and every other
            // item shows 0. A missing count reads as "" and gives 0. A count that is not an
            // integer makes parseInt throw NumberFormatException.
            int badgeCount = id.equals("9") && !unread.equals("") ? Integer.parseInt(unread) : 0;
            menuItems.add(new MenuEntry(id, item.getString("title"), item.getString("image"), badgeCount));
        }
        menuAdapter.notifyDataSetChanged();
    }

    /**
     * Maps the id to its screen; the id must be decimal text, or parseInt throws
     * NumberFormatException.
     */
    private void openScreen(MenuEntry item) {
        Class<?> screen;
        switch (Integer.parseInt(item.getId())) {
            case 7:
                screen = SponsorsActivity.class;
                break;
            case 8:
                screen = PartnersActivityNew.class;
                break;
            case 10:
                screen = AwardsWinnerListActivity.class;
                break;
            case 1:
                screen = ConversationActivity.class;
                break;
            case 6:
                screen = AttendeesActivity.class;
                break;
            case 9:
                screen = NotificationActivity.class;
                break;
            case 2:
                screen = AgendaActivity.class;
                break;
            case 3:
                screen = SpeakerActivity.class;
                break;
            case 4:
                screen = QandAActivity.class;
                break;
            case 5:
                screen = PollQuestionsActivity.class;
                break;
            case 15:
                screen = SlidoActivity.class;
                break;
            case 16:
                screen = SHRMConnect.class;
                break;
            case 11:
                screen = eKITActivity.class;
                break;
            case 12:
                screen = VenueActivity.class;
                break;
            case 13:
                screen = AboutActivity.class;
                break;
            case 14:
                screen = ContactUsActivity.class;
                break;
            case 18:
                screen = FaqActivity.class;
                break;
            case 19:
                screen = GalleryActivity.class;
                break;
            case 17:
                screen = ProfileActivity.class;
                break;
            // An unknown id opens nothing and leaves selectedMenuName as it was.
            default:
                return;
        }
        // Set before startActivity, since the new screen reads it in its onCreate.
        selectedMenuName = item.getTitle();
        startActivity(new Intent(context, screen));
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApp.getInstance().trackScreen("Menu Screen");
        // The unread count may have been reset while another screen was open.
        if (menuData != null) {
            try {
                // Recomputes the badges from the stored count without a request.
                showItems();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
