/*
 * Shows a grid of speakers fetched by a POST to the speaker endpoint, falling back to a locally
 * cached copy of the last successful response when offline or when the request fails. Both paths
 * end in loadSpeakers, which parses the "data" array into the static speakers list and binds a new
 * adapter. Successful responses are written to the cache before parsing, so the offline path
 * replays exactly what was last received. Tapping a cell passes only its grid position to
 * SpeakerDetailsActivity, which reads the same static list, so the grid order and the list order
 * must stay the same.
 */
package com.elvavan.scrossapp.bwsmartcity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.elvavan.scrossapp.R;
import com.elvavan.scrossapp.adapter.SpeakerAdapter;
import com.elvavan.scrossapp.common.ApiConstants;
import com.elvavan.scrossapp.common.PrefsHelper;
import com.elvavan.scrossapp.cache.DatabaseHelper;
import com.elvavan.scrossapp.model.Speaker;
import com.elvavan.scrossapp.util.ApiRequest;
import com.elvavan.scrossapp.util.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeakerActivity extends AppCompatActivity {

    private ProgressDialog progressDialog;
    /**
     * Static so SpeakerDetailsActivity can index into it with the position passed in the intent;
     * onCreate replaces it with a new empty list before each load.
     */
    public static ArrayList<Speaker> speakers;
    private SpeakerAdapter adapter;
    private GridView gridView;
    private DatabaseHelper cache;
    /**
     * Holds this activity so the anonymous listeners and helpers can use it as a context.
     */
    private SpeakerActivity activity;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the superclass call has started finishing the activity, so the transition
        // applies to this exit.
        PrefsHelper.applyBackTransition(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.black));
        }
        setContentView(R.layout.activity_speaker);

        activity = this;

        cache = new DatabaseHelper(activity);

        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        // The title is the menu entry name stored statically by Menu_Activity.
        toolbarTitle.setText(Menu_Activity.selectedMenuName);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_chevron_left_black_24dp));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Reset before any load so loadSpeakers appends into an empty list; because the field is
        // static, reopening the screen would otherwise keep the previous entries and add the new
        // ones after them.
        speakers = new ArrayList<>();
        gridView = (GridView) findViewById(R.id.grid_view);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent speakerIntent = new Intent(activity, SpeakerDetailsActivity.class);
                // Only the index is sent; the detail screen resolves it against speakers, which
                // works because the adapter is built over that same list in the same order.
                speakerIntent.putExtra("position", position);
                startActivity(speakerIntent);
            }
        });

        // When offline, no dialog is shown and the cached string is parsed at once on this thread.
        if (NetworkUtils.isNetworkAvailable(activity)) {
            progressDialog.show();

            RequestQueue requestQueue = Volley.newRequestQueue(activity);
            Map<String, String> params = new HashMap<String, String>();
            // The user id saved in preferences is the only request parameter.
            params.put("userid", PrefsHelper.getString(activity, "userid"));
            ApiRequest smReq = new ApiRequest(Request.Method.POST, ApiConstants.BASE_URL + "GetSpeakers.php", params, createSuccessListener(), createErrorListener());
            Log.d("URLS", smReq.toString());
            requestQueue.add(smReq);
            smReq.setShouldCache(false);
        } else {
            // The cache key is the endpoint file name, the same key the success listener saves
            // under.
            loadSpeakers(cache.getWebserviceData("GetSpeakers.php"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApp.getInstance().trackScreen("Speaker Screen");
    }

    private Response.Listener<JSONObject> createSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Saved before parsing, so the cache holds the raw JSON even if parsing then
                // fails.
                cache.saveWebserviceData("GetSpeakers.php", response.toString(), "");
                loadSpeakers(response.toString());
                // Dismissed only after parsing, so the dialog stays up while the grid is built.
                progressDialog.dismiss();
            }
        };
    }

    private Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                // fall back to the cached response
                loadSpeakers(cache.getWebserviceData("GetSpeakers.php"));
                progressDialog.dismiss();
            }
        };
    }

    /**
     * Expects an object whose "data" array holds one object per speaker. Every listed key is
     * required: getString throws JSONException for a missing key, which ends the loop, skips the
     * adapter setup and only prints the trace. Speakers parsed before the failing one stay in the
     * list. Example: with three speakers where the second lacks "speaker_twitter", speakers ends
     * with one entry and the grid gets no adapter.
     */
    private void loadSpeakers(String response) {
        try {
            JSONObject jsonObj = new JSONObject(response);
            JSONArray speakerArray = jsonObj.getJSONArray("data");
            for (int j = 0; j < speakerArray.length(); j++) {
                JSONObject speakerDetails = speakerArray.getJSONObject(j);
                // The two empty strings and the false value are fixed here and not read from the
                // response.
                speakers.add(new Speaker(speakerDetails.getString("speaker_id"),
                        speakerDetails.getString("speaker_name"),
                        speakerDetails.getString("speaker_designation"),
                        speakerDetails.getString("speaker_email"),
                        speakerDetails.getString("speaker_address"),
                        speakerDetails.getString("speaker_image_url"),
                        speakerDetails.getString("speaker_description"),
                        speakerDetails.getString("speaker_facebook"),
                        speakerDetails.getString("speaker_twitter"),
                        speakerDetails.getString("speaker_linkedin"),
                        speakerDetails.getString("speaker_googleplus"),
                        "",
                        "",
                        false, speakerDetails.getString("speaker_image_time")));
            }
            // Each successful parse binds a new adapter over the shared static list.
            adapter = new SpeakerAdapter(activity, speakers);
            gridView.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
