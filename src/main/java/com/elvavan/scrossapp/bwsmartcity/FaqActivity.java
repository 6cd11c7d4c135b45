/*
 * Shows the FAQ list in a ListView fed by the faqs list, which showFaqs clears and refills in
 * place. onCreate builds the toolbar and the adapter first, then takes one of two paths. With a
 * network it posts the user id to faq.php, stores the reply and parses it. Without one, or when
 * the request fails, it parses the stored copy instead. Every path ends in showFaqs, which also
 * dismisses the progress dialog.
 */
package com.elvavan.scrossapp.bwsmartcity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.elvavan.scrossapp.R;
import com.elvavan.scrossapp.adapter.FaqAdapter;
import com.elvavan.scrossapp.cache.DatabaseHelper;
import com.elvavan.scrossapp.common.ApiConstants;
import com.elvavan.scrossapp.common.PrefsHelper;
import com.elvavan.scrossapp.model.Faq;
import com.elvavan.scrossapp.util.ApiRequest;
import com.elvavan.scrossapp.util.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The event's questions and answers from faq.php, numbered. The last reply is kept in
 * DatabaseHelper under "faq.php" and shown when offline or on an error.
 */
public class FaqActivity extends AppCompatActivity {

    /**
     * Both the endpoint appended to BASE_URL and the key of the stored reply.
     */
    private static final String FAQ = "faq.php";

    private ArrayList<Faq> faqs = new ArrayList<Faq>();
    private FaqAdapter adapter;
    private DatabaseHelper cache;
    private ProgressDialog progressDialog;

    /**
     * Parses a reply of the form {success, data:[{faq_question, faq_answer}]}; when success is not
     * "true" the list keeps its previous entries.
     */
    private void showFaqs(String response) {
        progressDialog.dismiss();
        try {
            JSONObject object = new JSONObject(response);
            // A JSON boolean true also passes, since getString returns it as the text "true".
            if (object.getString("success").equals("true")) {
                JSONArray data = object.getJSONArray("data");
                faqs.clear();
                // Any entry lacking either key throws JSONException, which ends the loop and skips
                // the notify below.
                for (int i = 0; i < data.length(); i++) {
                    JSONObject faq = data.getJSONObject(i);
                    faqs.add(new Faq(faq.getString("faq_question"), faq.getString("faq_answer")));
                }
                adapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        PrefsHelper.applyBackTransition(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        Context context = this;
        cache = new DatabaseHelper(context);
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading...");

        // The title is the static name Menu_Activity sets just before starting this screen.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ((TextView) findViewById(R.id.toolbar_title)).setText(Menu_Activity.selectedMenuName);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_chevron_left_black_24dp));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes the toolbar arrow through onBackPressed, so it gets the same slide-out
                // transition as the back key.
                onBackPressed();
            }
        });
        // The adapter wraps the same faqs list that showFaqs refills, so a notify is enough to
        // redraw.
        adapter = new FaqAdapter(context, faqs);
        ((ListView) findViewById(R.id.faqList)).setAdapter(adapter);

        // Offline, no request is made and the dialog is never shown, though showFaqs still calls
        // dismiss.
        if (NetworkUtils.isNetworkAvailable(context)) {
            progressDialog.show();
            RequestQueue queue = Volley.newRequestQueue(context);
            Map<String, String> params = new HashMap<String, String>();
            // PrefsHelper returns "" when no userid has been stored.
            params.put("userid", PrefsHelper.getString(context, "userid"));
            ApiRequest request = new ApiRequest(Request.Method.POST, ApiConstants.BASE_URL + FAQ, params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Stored before parsing, so the next offline open shows this reply
                            // even if parsing it fails.
                            cache.saveWebserviceData(FAQ, response.toString(), "");
                            showFaqs(response.toString());
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            showFaqs(cache.getWebserviceData(FAQ));
                        }
                    });
            // Volley's own response cache is off, so the DatabaseHelper copy is the only offline
            // source.
            request.setShouldCache(false);
            queue.add(request);
        } else {
            showFaqs(cache.getWebserviceData(FAQ));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // trackScreen only writes the name to the log.
        MyApp.getInstance().trackScreen("FAQ Screen");
    }
}
