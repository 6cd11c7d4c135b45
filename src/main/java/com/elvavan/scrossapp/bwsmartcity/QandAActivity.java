/*
 * Lets the user pick a speaker and send them a question. onCreate posts the user id to
 * GetSpeakers.php when the network is up. A success caches the JSON under the key
 * "questionanswer.php" and parses it into the speakers list behind the adapter. A failure, or no
 * network, parses the cached copy instead. The adapter reports taps through onSpeakerSelected, and
 * the send button resolves the speaker from that pick or from the intent's SPEAKER_ID. It then
 * posts userid, speakerid and question to questionanswer.php.
 */
package com.elvavan.scrossapp.bwsmartcity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.Volley;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elvavan.scrossapp.R;
import com.elvavan.scrossapp.adapter.SpeakerChoiceAdapter;
import com.elvavan.scrossapp.cache.DatabaseHelper;
import com.elvavan.scrossapp.common.ApiConstants;
import com.elvavan.scrossapp.common.PrefsHelper;
import com.elvavan.scrossapp.model.Speaker;
import com.elvavan.scrossapp.util.ApiRequest;
import com.elvavan.scrossapp.util.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QandAActivity extends AppCompatActivity implements SpeakerChoiceAdapter.OnSpeakerSelectedListener {

    private Context context;
    private String speakerId;
    private EditText messageInput;
    private Button sendButton;
    private ListView speakerList;
    /**
     * Backing list of the adapter; parseSpeakers appends to it and then notifies the adapter.
     */
    private ArrayList<Speaker> speakers;
    private SpeakerChoiceAdapter speakerAdapter;
    private DatabaseHelper cacheManager;
    /**
     * -1 means no speaker has been tapped, so sending falls back to the id from the intent.
     */
    private int selectedIndex = -1;

    /**
     * Only a "success" value of "true" clears the input and confirms; any other value does
     * nothing, and a missing key is printed as a JSONException.
     */
    private Response.Listener<JSONObject> createSubmitListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    if (jsonObject.getString("success").equals("true")) {
                        Toast.makeText(context, "Your query submitted successfully", Toast.LENGTH_SHORT).show();
                        messageInput.setText("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Expects {"data": [...]} where each entry has every key read below; a missing key throws and
     * stops the loop, keeping the speakers already added, and the adapter is notified either way.
     */
    private void parseSpeakers(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            JSONArray data = obj.getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject object = data.getJSONObject(i);
                // The speaker whose id matches the intent's SPEAKER_ID, ignoring case, is flagged
                // as selected; with no id in the intent, equalsIgnoreCase(null) is false for all
                // of them.
                speakers.add(new Speaker(object.getString("speaker_id"), object.getString("speaker_name"),
                        object.getString("speaker_designation"), object.getString("speaker_email"), object.getString("speaker_address"),
                        object.getString("speaker_image_url"), object.getString("speaker_description"), object.getString("speaker_facebook"),
                        object.getString("speaker_twitter"), object.getString("speaker_linkedin"), object.getString("speaker_googleplus"),
                        "", "", object.getString("speaker_id").equalsIgnoreCase(speakerId), object.getString("speaker_image_time")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        speakerAdapter.notifyDataSetChanged();
    }

    /**
     * Only the "questionanswer.php" tag falls back to the cache. The question submit passes "", so
     * its failures show the connection message.
     */
    private Response.ErrorListener createErrorListener(final String strApi) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (strApi.equalsIgnoreCase("questionanswer.php")) {
                    parseSpeakers(cacheManager.getWebserviceData("questionanswer.php"));
                } else {
                    Toast.makeText(context, "Please check your Internet Connection and try again  ", Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    private Response.Listener<JSONObject> createSpeakersListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // The speaker list is cached under "questionanswer.php" even though it comes from
                // GetSpeakers.php; the error listener and the offline branch read that same key.
                cacheManager.saveWebserviceData("questionanswer.php", jsonObject.toString(), "");
                parseSpeakers(jsonObject.toString());
            }
        };
    }

    @Override
    public void onSpeakerSelected(int position) {
        // Position is an index into speakers, used by the send button to look up the speaker id.
        selectedIndex = position;
        Log.d("Clicked", position + "");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        PrefsHelper.applyBackTransition(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.black));
        }
        setContentView(R.layout.activity_q_and_a);
        PrefsHelper.hideKeyboard(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView mTitle = (TextView) findViewById(R.id.toolbar_title);
        mTitle.setText(com.elvavan.scrossapp.bwsmartcity.Menu_Activity.selectedMenuName);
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
        context = this;
        cacheManager = new DatabaseHelper(context);
        speakerId = getIntent().getStringExtra("SPEAKER_ID");
        messageInput = (EditText) findViewById(R.id.edtMessage);
        sendButton = (Button) findViewById(R.id.btnSend);
        speakerList = (ListView) findViewById(R.id.listViewSpeaker);
        speakers = new ArrayList<>();
        speakerAdapter = new SpeakerChoiceAdapter(this, speakers);
        speakerList.setAdapter(speakerAdapter);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tapped speaker overrides the intent's id; with neither, speakerId stays null
                // and the user is asked to select one.
                if (selectedIndex != -1) {
                    speakerId = speakers.get(selectedIndex).getSpeakerId();
                }
                // Trimmed, so a message of only spaces counts as empty.
                String Message = messageInput.getText().toString().trim();
                if (speakerId != null) {
                    if (Message.isEmpty()) {
                        Toast.makeText(context, "Message can not be empty", Toast.LENGTH_SHORT).show();
                    } else {
                        String useridStr = PrefsHelper.getString(context, "userid");
                        if (NetworkUtils.isNetworkAvailable(context)) {
                            RequestQueue requestQueue = Volley.newRequestQueue(context);
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("userid", useridStr);
                            params.put("speakerid", speakerId);
                            params.put("question", Message);
                            ApiRequest request = new ApiRequest(
                                    Request.Method.POST,
                                    ApiConstants.BASE_URL + "questionanswer.php",
                                    params,
                                    createSubmitListener(),
                                    createErrorListener(""));
                            Log.d("URLS", request.toString());
                            // Turns off Volley's response cache for this POST, so every submit
                            // reaches the server.
                            request.setShouldCache(false);
                            requestQueue.add(request);
                        } else {
                            Toast.makeText(context, "Please check your Internet Connection and try again  ", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(context, "Please select speaker", Toast.LENGTH_SHORT).show();

                }

            }
        });
        // Loads the speaker list at start; the submit request reuses the error listener with an
        // empty tag, so only this load falls back to the cache.
        if (NetworkUtils.isNetworkAvailable(context)) {
            RequestQueue requestQueue = Volley.newRequestQueue(context);
            Map<String, String> params = new HashMap<String, String>();
            params.put("userid", PrefsHelper.getString(context, "userid"));
            ApiRequest request = new ApiRequest(
                    Request.Method.POST,
                    ApiConstants.BASE_URL + "GetSpeakers.php",
                    params,
                    createSpeakersListener(),
                    createErrorListener("questionanswer.php"));
            Log.d("URLS", request.toString());
            requestQueue.add(request);
        } else {
            parseSpeakers(cacheManager.getWebserviceData("questionanswer.php"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApp.getInstance().trackScreen("Q and A Screen");
    }


}
