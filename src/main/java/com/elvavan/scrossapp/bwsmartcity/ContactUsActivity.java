/*
 * Lists contacts grouped by team and lets the user send a question to one of them. On create, it
 * posts the user id to GetContact.php; a reply is stored in DatabaseHelper under that name and
 * parsed into contactList. When offline, or when the request fails, the stored copy is parsed
 * instead. The adapter reports the tapped row through onContactSelected, and the send button turns
 * that position into a contact id, which it posts with the question to contact_query.php.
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

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.elvavan.scrossapp.R;
import com.elvavan.scrossapp.adapter.ContactAdapter;
import com.elvavan.scrossapp.cache.DatabaseHelper;
import com.elvavan.scrossapp.common.ApiConstants;
import com.elvavan.scrossapp.common.PrefsHelper;
import com.elvavan.scrossapp.model.ContactItem;
import com.elvavan.scrossapp.util.ApiRequest;
import com.elvavan.scrossapp.util.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactUsActivity extends AppCompatActivity implements ContactAdapter.ContactSelectionListener {
    private ListView listView;
    private ContactAdapter adapter;
    private TextView contact_date;
    private EditText edtMsg;
    private Button btnsend;
    private ArrayList<ContactItem> contactList;
    private Context context;
    /**
     * Once set, this keeps the id from the last send attempt that had a selection. It is never
     * reset to null.
     */
    private String selected_contactid = null;
    /**
     * -1 means no row has been selected yet.
     */
    private int selected_position = -1;
    DatabaseHelper myDataBaseHelper;

    /**
     * requestType is "getcontact" for loading or "contact" for submitting, matched ignoring case.
     */
    private Response.Listener<JSONObject> createContactResponseListener(final String requestType) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (requestType.equalsIgnoreCase("getcontact")) {
                    // The raw reply is stored before parsing, so the cache holds the last server
                    // answer even when its success value is not "true".
                    myDataBaseHelper.saveWebserviceData("GetContact.php", response.toString(),"");
                    populateContacts(response.toString());
                }
                if (requestType.equalsIgnoreCase("contact")) {
                    try {
                        Log.d("responcesubmit",response.toString());
                        // When success is anything other than "true", or the reply cannot be
                        // parsed, nothing is shown.
                        if (response.getString("success").equals("true")) {
                            edtMsg.setText("");
                            PrefsHelper.hideKeyboard(context);
                            Toast.makeText(context,"Your query has been submitted successfully", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                    }
                }
            }
        };
    }

    /**
     * Appends to contactList and never clears it. For each team it adds a header item followed by
     * that team's contacts. Example: two teams with 3 and 1 contacts give 6 items, with the
     * headers at positions 0 and 4. The adapter positions passed to onContactSelected index this
     * same list.
     */
    private void populateContacts(String response) {
        try {
            JSONObject contact_data = new JSONObject(response);
            if (contact_data.getString("success").equals("true")) {
                JSONArray data = contact_data.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject contactdata = data.getJSONObject(i);
                    String contact_team = contactdata.getString("contact_team");
                    // header row for the team
                    contactList.add(new ContactItem("9999", "", "teamTitle", contact_team, "", "", false));
                    JSONArray contactdetails = contactdata.getJSONArray("contactdetails");
                    for (int j=0; j < contactdetails.length(); j++) {
                        JSONObject contact = contactdetails.getJSONObject(j);
                        contactList.add(new ContactItem(
                                contact.getString("contact_id"),
                                contact.getString("contact_detail"),
                                contact.getString("contact_name"),
                                contact.getString("contact_email"),
                                contact.getString("contact_mobile"),
                                contact_team,
                                false));
                    }
                }
            }
        } catch (Exception e) {
            // Items added before the parse failure stay in the list.
            e.printStackTrace();
        }
        // Runs even after a failure, so the list shows whatever was added.
        adapter.notifyDataSetChanged();
    }

    private Response.ErrorListener createContactErrorListener(final String requestType) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed load falls back to the stored copy; a failed submit only shows a toast.
                if (requestType.equalsIgnoreCase("getcontact")) {
                    populateContacts(myDataBaseHelper.getWebserviceData("GetContact.php"));
                } else {
                    Toast.makeText(context, "Please check your Internet Connection and try again   ", Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    @Override
    public void onContactSelected(int index) {
        selected_position=index;
        Log.d("Clicked",index+"");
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
            window.setStatusBarColor(this.getResources().getColor(R.color.logion_btncolor));
        }
        setContentView(R.layout.activity_contact_us);
        context = this;
        myDataBaseHelper = new DatabaseHelper(context);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        final TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        // The title comes from a static field on Menu_Activity, not from the intent.
        toolbar_title.setText(Menu_Activity.selectedMenuName);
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

        edtMsg = (EditText) findViewById(R.id.edtMessage);
        btnsend = (Button) findViewById(R.id.btnSend);
        listView = (ListView) findViewById(R.id.listCardView);
        contact_date = (TextView) findViewById(R.id.date);
        contact_date.setText(PrefsHelper.formatDate(PrefsHelper.getString(context, "event_date")));

        // The list and adapter must exist before either load path runs, because populateContacts
        // adds to the list and notifies the adapter.
        contactList = new ArrayList<>();
        adapter = new ContactAdapter(context, contactList);
        listView.setAdapter(adapter);

        if (NetworkUtils.isNetworkAvailable(context)) {
            RequestQueue contactqueue = Volley.newRequestQueue(context);
            Map<String, String> contactdata = new HashMap<>();
            contactdata.put("userid", PrefsHelper.getString(context, "userid"));
            ApiRequest contactrequest = new ApiRequest(
                    Request.Method.POST, ApiConstants.BASE_URL + "GetContact.php",
                    contactdata, createContactResponseListener("getcontact"),
                    createContactErrorListener("getcontact"));

            Log.d("URLS", contactrequest.toString());
            // add returns the same request, so Volley's own caching is switched off here; the
            // DatabaseHelper copy serves as the offline fallback.
            contactqueue.add(contactrequest).setShouldCache(false);
        } else
            populateContacts(myDataBaseHelper.getWebserviceData("GetContact.php"));

        btnsend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Maps the selected row to its contact id. A header row yields "9999".
                if (selected_position != -1) {
                    selected_contactid = contactList.get(selected_position).getContactId();
                }

                // Checked in order: a contact is chosen, the question is non-empty, and the
                // network is available. Each failure shows its own toast.
                if (selected_contactid != null) {

                    if (!edtMsg.getText().toString().equalsIgnoreCase("")) {

                        if (NetworkUtils.isNetworkAvailable(context)) {
                            RequestQueue contactsubmitqueue = Volley.newRequestQueue(context);
                            Map<String, String> contactsubmitdata = new HashMap<>();
                            contactsubmitdata.put("userid", PrefsHelper.getString(context, "userid"));
                            contactsubmitdata.put("contactid", selected_contactid);
                            contactsubmitdata.put("question", edtMsg.getText().toString());


                            ApiRequest contactsubmitrequest = new ApiRequest(
                                    Request.Method.POST, ApiConstants.BASE_URL + "contact_query.php",
                                    contactsubmitdata, createContactResponseListener("contact"),
                                    createContactErrorListener("contact"));

                            Log.d("URLS", contactsubmitrequest.toString());
                            contactsubmitrequest.setShouldCache(false);
                            contactsubmitqueue.add(contactsubmitrequest);
                        } else {
                            Toast.makeText(context, "Please check your Internet Connection and try again  ", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, "Please enter question", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, getResources().getString(R.string.contactsmessageblanck), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the screen name through MyApp each time the screen resumes.
        MyApp.getInstance().trackScreen("Contact Us Screen");
    }
}
