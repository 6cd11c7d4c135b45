/*
 * Shows a two-column grid of documents fetched for the signed-in user. When online it posts the
 * stored userid to the kit endpoint, saves the raw JSON reply in the local cache, then parses it;
 * on a request error, or when offline, it parses the cached copy instead. parseDocuments appends
 * to the documents list that DocumentAdapter also holds, then dismisses the progress dialog and
 * notifies the adapter.
 */
package com.elvavan.scrossapp.bwsmartcity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.elvavan.scrossapp.R;
import com.elvavan.scrossapp.common.ApiConstants;
import com.elvavan.scrossapp.common.PrefsHelper;
import com.elvavan.scrossapp.adapter.DocumentAdapter;
import com.elvavan.scrossapp.cache.DatabaseHelper;
import com.elvavan.scrossapp.util.ApiRequest;
import com.elvavan.scrossapp.util.NetworkUtils;
import com.elvavan.scrossapp.model.Document;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class eKITActivity extends AppCompatActivity {


    /**
     * Built over the documents list itself, so parseDocuments adds to it in place and only needs a
     * notify.
     */
    public DocumentAdapter adapter;
    ProgressDialog progressDialog;
    public ArrayList<Document> documents = new ArrayList<Document>();
    private Context context;
    private TextView emptyMessage;
    private DatabaseHelper cache;

    private Response.Listener<JSONObject> createSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Saved under the endpoint path before parsing, so the error and offline paths can
                // replay this reply.
                cache.saveWebserviceData(ApiConstants.EKIT_PATH, response.toString(), "");
                parseDocuments(response.toString());
            }
        };
    }

    private void parseDocuments(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // The flag is read from the "sucess" key; any value other than "true" (ignoring case)
            // shows the empty message, and a missing key throws and lands in the catch without it.
            String success = jsonObject.getString("sucess");
            if (success.equalsIgnoreCase("true")) {
                JSONArray tempArray = jsonObject.getJSONArray("data");

                // Each entry gives id, title, url and image url; the other three fields are set to
                // empty strings.
                for (int i = 0; i < tempArray.length(); i++) {
                    JSONObject documentData = tempArray.getJSONObject(i);
                    Document document = new Document();

                    document.setId(documentData.getString("document_id"));
                    document.setTitle(documentData.getString("document_title"));
                    document.setUrl(documentData.getString("document_url"));
                    document.setImageUrl(documentData.getString("document_image_url"));
                    document.setExtra("");
                    document.setDescription("");
                    document.setOther("");
                    documents.add(document);
                }
            }
            else
            {
                emptyMessage.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Dismiss and notify run on every path, including a failed parse.
        progressDialog.dismiss();
        adapter.notifyDataSetChanged();
    }

    private Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Falls back to the last cached reply; parseDocuments dismisses the dialog too.
                String responseData = cache.getWebserviceData (ApiConstants.EKIT_PATH);
                parseDocuments (responseData);
                progressDialog.dismiss();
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
        // setStatusBarColor exists only from API 21, so older devices keep the theme colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            window.setStatusBarColor(getResources().getColor(R.color.logion_btncolor));
        }
        setContentView(R.layout.activity_e_kit);
        context = this;
        cache = new DatabaseHelper (context);
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading...");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        // The title comes from the static name set in Menu_Activity.
        toolbarTitle.setText(Menu_Activity.selectedMenuName);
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
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.card_recycler_view);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(layoutManager);
        emptyMessage = (TextView) findViewById(R.id.empty_message);
        // Created and attached before any parse, so the notify in parseDocuments reaches a live
        // adapter.
        adapter = new DocumentAdapter(context, documents);


        recyclerView.setAdapter(adapter);

        // Only the online path shows the progress dialog; offline, the cache is parsed right away.
        if (NetworkUtils.isNetworkAvailable(context)) {
        progressDialog.show();
        RequestQueue mRequestQueue = Volley.newRequestQueue(context);
        Map<String, String> params = new HashMap<String, String>();
        params.put("userid", PrefsHelper.getString(context, "userid"));
        ApiRequest request = new ApiRequest(Request.Method.POST, ApiConstants.BASE_URL + ApiConstants.EKIT_PATH, params,
                createSuccessListener(), createErrorListener());
        mRequestQueue.add(request);
        } else {
            String responseData = cache.getWebserviceData(ApiConstants.EKIT_PATH);
            parseDocuments(responseData);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();

        // Reports this screen name each time the activity resumes.
        MyApp.getInstance().trackScreen("Ekit Screen");

    }

}
