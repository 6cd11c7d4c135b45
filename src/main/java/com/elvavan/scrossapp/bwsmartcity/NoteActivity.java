/*
 * Shows the signed-in user's notes in a list and lets them post a new one. On start it posts the
 * stored user id to the notes endpoint when the network is up, caches the raw reply under the
 * endpoint name, and parses it into the list the adapter shows; with no network, or when that
 * request fails, it parses the cached reply instead. The add button posts the typed text with the
 * user id, and a successful reply's first data entry is inserted at the top of the same list. One
 * success factory and one error factory serve both calls, switched on a request type of 0 for
 * loading and 1 for adding.
 */
package com.elvavan.scrossapp.bwsmartcity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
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
import com.elvavan.scrossapp.adapter.NoteAdapter;
import com.elvavan.scrossapp.cache.DatabaseHelper;
import com.elvavan.scrossapp.common.ApiConstants;
import com.elvavan.scrossapp.common.PrefsHelper;
import com.elvavan.scrossapp.model.Note;
import com.elvavan.scrossapp.util.ApiRequest;
import com.elvavan.scrossapp.util.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteActivity extends AppCompatActivity {

    ListView notesList;
    public NoteAdapter adapter;
    /**
     * Passed to the adapter in onCreate; both the load and the add path change this list in place
     * and then call notifyDataSetChanged, so it is never reassigned after that.
     */
    public ArrayList<Note> notes;
    Context context;
    String noteText = "";
    EditText noteInput;
    TextView addButton;
    /**
     * A new dialog is created for each request, so the listeners dismiss whichever dialog was
     * shown last.
     */
    private ProgressDialog progressDialog;
    /**
     * Holds the last loading reply keyed by endpoint name and is read back when offline or when
     * loading fails.
     */
    private DatabaseHelper offlineCache;

    /**
     * Builds the success callback for a request type: 0 treats the reply as the full note list,
     * and 1 treats it as the result of adding one note.
     */
    private Response.Listener<JSONObject> createResponseListener(final int requestType) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println("res" + response.toString());

                try {
                    if (requestType == 0) {
                        progressDialog.dismiss();
                        // The reply is cached before parsing, so the raw text is saved even if
                        // parsing it fails.
                        offlineCache.saveWebserviceData("GetNote.php", response.toString(), "");
                        parseNotes(response.toString());
                    } else if (requestType == 1) {
                        if (response.getString("success").equals("true")) {
                            progressDialog.dismiss();
                            noteInput.setText("");

                            System.out.println("res" + response.toString());
                            Toast.makeText(context, "" + response.getString("message"), Toast.LENGTH_SHORT).show();

                            // Only the first element of "data" becomes the new note; an empty
                            // array throws, lands in the catch, and leaves the list unchanged.
                            JSONObject data = response.getJSONArray("data").getJSONObject(0);
                            String noteId = data.getString("notes_id");
                            String noteUserId = data.getString("notes_user_id");
                            String noteContent = data.getString("notes_content");
                            String noteDate = data.getString("notes_date");

                            // Index 0 puts the new note at the top, with the notes loaded earlier
                            // keeping their order below it.
                            notes.add(0, new Note(noteId, noteUserId, noteContent, noteDate));
                            adapter.notifyDataSetChanged();
                            PrefsHelper.hideKeyboard(context);
                        } else {
                            Toast.makeText(context, "" + response.getString("error"), Toast.LENGTH_SHORT).show();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // also after a refused add or a reply that does not parse
                progressDialog.dismiss();


            }

        };
    }


    /**
     * Parses a reply string holding "success" and a "data" array, and appends one Note per
     * element, taking the date from "datetime". Notes are appended without clearing the list, so
     * parsing twice shows each note twice. A missing field in any element throws JSONException,
     * which ends the loop, keeps the notes added before it, and skips the adapter notification.
     */
    private void parseNotes(String response) {


        try {
            JSONObject jsonObject = new JSONObject(response);
            // The flag is compared as the string "true"; any other value shows the reply's "error"
            // text instead.
            if (jsonObject.getString("success").equals("true")) {
                JSONArray array = jsonObject.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    if (object != null) {
                        notes.add(new Note(object.getString("notes_id"), object.getString("notes_user_id"), object.getString("notes_content"), object.getString("datetime")));
                    }
                }
                adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(this, "" + jsonObject.getString("error"), Toast.LENGTH_SHORT).show();

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On failure, a load (type 0) falls back to the cached reply, while an add (type 1) only shows
     * a connectivity message and leaves the typed text in the input.
     */
    private Response.ErrorListener createErrorListener(final int requestType) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                if (requestType == 0) {
                    parseNotes(offlineCache.getWebserviceData("GetNote.php"));
                } else {

                    Toast.makeText(context, "Please check your Internet Connection and try again    ", Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

      /* Build.VERSION.SDK_INT is supported by OS and Build.VERSION_CODES.LOLLIPOP means 21*/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.yellow));
        }
        setContentView(R.layout.activity_note);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText("Notes");
        setSupportActionBar(toolbar);
        // Together with the navigation listener below, this makes the toolbar arrow close the
        // screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_chevron_left_black_24dp));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        context = this;
        offlineCache = new DatabaseHelper(context);
        PrefsHelper.hideKeyboard(context);
        notesList = (ListView) findViewById(R.id.noteList);
        notes = new ArrayList<Note>();
        adapter = new NoteAdapter(context, notes);
        notesList.setAdapter(adapter);
        addButton = (TextView) findViewById(R.id.addBtn);
        noteInput = (EditText) findViewById(R.id.noteEt);

        // Only the online path creates the progress dialog; the offline branch parses the cache
        // straight away.
        if (NetworkUtils.isNetworkAvailable(context)) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Loading...");
            // The dialog cannot be cancelled, so it stays until a listener dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
            RequestQueue requestQueue = Volley.newRequestQueue(context);
            Map<String, String> params = new HashMap<String, String>();
            // The user id from preferences decides whose notes the server returns.
            params.put("userid", PrefsHelper.getString(context, "userid"));

            // The endpoint name is appended to the base URL and is also the cache key used in the
            // listeners.
            ApiRequest jsObjRequest = new ApiRequest(Request.Method.POST, ApiConstants.BASE_URL + "GetNote.php", params, createResponseListener(0), createErrorListener(0));
            System.out.println("Get Note URL " + jsObjRequest + ":" + params);
            requestQueue.add(jsObjRequest);
        } else {
            parseNotes(offlineCache.getWebserviceData("GetNote.php"));

        }


        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                noteText = noteInput.getText().toString();
                // Empty input is rejected locally; text made only of spaces has a length above
                // zero and is sent.
                if (noteText.length() <= 0) {
                    Toast.makeText(context, "Please write note", Toast.LENGTH_SHORT).show();
                } else {
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        progressDialog = new ProgressDialog(context);
                        progressDialog.setMessage("Loading...");
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        RequestQueue requestQueue = Volley.newRequestQueue(context);
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("userid", PrefsHelper.getString(context, "userid"));
                        // The raw input text goes in the "note" field alongside the same user id
                        // used for loading.
                        params.put("note", noteText);

                        ApiRequest jsObjRequest = new ApiRequest(Request.Method.POST, ApiConstants.BASE_URL + "addNote.php", params, createResponseListener(1), createErrorListener(1));
                        System.out.println("Get Note URL " + jsObjRequest + ":" + params);
                        requestQueue.add(jsObjRequest);
                    } else {
                        Toast.makeText(context, "Please check your Internet Connection and try again   ", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();
        MyApp.getInstance().trackScreen("Note Screen");
    }
}
