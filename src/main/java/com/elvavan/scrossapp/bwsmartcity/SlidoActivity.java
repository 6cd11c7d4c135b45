/*
 * Shows the Slido link for the logged-in user. onCreate posts the stored userid to the SLIDO
 * endpoint while progressDialog is shown. The response listener passes the JSON to loadSlidoLink,
 * which checks success, routes PDF links through a viewer and loads the result into a
 * JavaScript-enabled WebView. A second dialog covers each page load. Server errors, network errors
 * and page-load errors are each reported with a toast.
 */
package com.elvavan.scrossapp.bwsmartcity;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.elvavan.scrossapp.R;
import com.elvavan.scrossapp.common.ApiConstants;
import com.elvavan.scrossapp.common.PrefsHelper;
import com.elvavan.scrossapp.util.ApiRequest;
import com.elvavan.scrossapp.util.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SlidoActivity extends AppCompatActivity {
    private WebView webView;
    private ProgressDialog progressDialog;
    /**
     * Set to this in onCreate; the listeners, toasts and back transition all use it.
     */
    private Context context;

    private Response.Listener<JSONObject> createResponseListener() {
        return new Response.Listener<JSONObject>() {

            public void handleResponse(JSONObject response) {
                System.out.println(response.toString());
                // The link is loaded before the request dialog closes, so the page-load dialog is
                // already showing when this one goes away.
                loadSlidoLink(response.toString());
                progressDialog.dismiss();

            }

            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }

        };
    }

    private void loadSlidoLink(String response) {
        try {
            // Re-parses the string form of the response into a new JSONObject.
            JSONObject jsonResponse = new JSONObject(response);
            // getString throws if "success" or "slido_link" is missing; the catch below only
            // prints the trace, so no toast appears.
            if (jsonResponse.getString("success").equalsIgnoreCase("true")) {

                String slidoLink = jsonResponse.getString("slido_link");
                // PDF links are shown through the Google Docs viewer
                if (slidoLink.substring(slidoLink.length() - 3).equalsIgnoreCase("pdf")) {
                    slidoLink = "https://docs.google.com/gview?embedded=true&url=" + slidoLink;
                }

                // Shown once the link is read, so a missing or short link leaves no dialog up.
                // onPageStarted shows this dialog again and onPageFinished dismisses it, so it
                // covers every page load.
                final ProgressDialog dialog = ProgressDialog.show(this, "", "Please wait...", true);
                webView.setWebViewClient(new WebViewClient() {
                    public void onPageFinished(WebView view, String url) {
                        dialog.dismiss();
                    }

                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        dialog.show();
                    }

                    // Shows the WebView's error description as a toast; the page-load dialog stays
                    // up until onPageFinished fires.
                    public void onReceivedError(WebView view, int errorCode,
                                                String description, String failingUrl) {
                        Toast.makeText(context, description, Toast.LENGTH_SHORT).show();
                    }

                });
                webView.loadUrl(slidoLink);
            } else {
                Toast.makeText(context, jsonResponse.getString("error") + "  ", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Closes the dialog and shows a message; the WebView stays empty.
                progressDialog.dismiss();
                Toast.makeText(context, "Please check your Internet Connection and try again", Toast.LENGTH_SHORT).show();
            }
        };
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed() finishes the activity first; PrefsHelper.applyBackTransition then runs with this
        // context.
        PrefsHelper.applyBackTransition(context);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window.setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.black));
        }

        setContentView(R.layout.activity_slido);
        context = this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        webView = (WebView) findViewById(R.id.slidoWebview);
        // JavaScript is enabled for every page shown, including the PDF viewer.
        webView.getSettings().setJavaScriptEnabled(true);
        // The title comes from the static selectedMenuName that the menu screen set before opening
        // this one.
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
        progressDialog = new ProgressDialog(context);

        progressDialog.setMessage("loading...");
        // Without a network nothing is requested and no message is shown, so the WebView stays
        // empty.
        if (NetworkUtils.isNetworkAvailable(context)) {
            progressDialog.show();
            RequestQueue requestQueue = Volley.newRequestQueue(context);
            Map<String, String> params = new HashMap<>();

            // Sends the userid stored by the sign-in flow.
            params.put("userid",
                    PrefsHelper.getString(context, "userid"));


            System.out.println("params for attendees " + params);
            ApiRequest request = new ApiRequest(Request.Method.POST, ApiConstants.BASE_URL + ApiConstants.SLIDO, params, createResponseListener(), createErrorListener());
            System.out.println("Attendee URL " + request);
            // add returns the same request, and caching is switched off on it afterwards.
            requestQueue.add(request).setShouldCache(false);
        }


    }
}
