/*
 * Shows a web page whose address comes from the server for the signed-in user. onCreate builds the
 * toolbar and WebView, then, when a network is available, posts the stored user id through Volley.
 * The response listener hands the JSON text to loadSlidoLink, which reads the link and loads it
 * into the WebView, while the error listener shows a connection message. Two progress dialogs are
 * used: one spans the request and is dismissed by either listener, the other spans each page load
 * and is driven by the WebView client.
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.Volley;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elvavan.scrossapp.R;
import com.elvavan.scrossapp.util.ApiRequest;
import com.elvavan.scrossapp.util.NetworkUtils;
import com.elvavan.scrossapp.common.ApiConstants;
import com.elvavan.scrossapp.common.PrefsHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SHRMConnect extends AppCompatActivity {
    private Context context;
    private WebView webView;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate ( savedInstanceState );
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        }
        setContentView ( R.layout.activity_slido );
        context = SHRMConnect.this;
        Toolbar toolbar = (Toolbar) findViewById ( R.id.toolbar );
        TextView toolbarTitle = (TextView) findViewById ( R.id.toolbar_title );
        webView = (WebView) findViewById ( R.id.slidoWebview );
        // JavaScript is turned on before any page is loaded, so the fetched page's scripts can
        // run.
        webView.getSettings ().setJavaScriptEnabled ( true );
        // The title is read from a static field of Menu_Activity, so it shows whatever menu name
        // that field holds when this screen opens.
        toolbarTitle.setText ( Menu_Activity.selectedMenuName );

        setSupportActionBar ( toolbar );
        getSupportActionBar ().setDisplayHomeAsUpEnabled ( true );
        getSupportActionBar ().setDisplayShowHomeEnabled ( true );
        getSupportActionBar ().setDisplayShowTitleEnabled ( false );

        toolbar.setNavigationIcon ( getResources ().getDrawable ( R.drawable.ic_chevron_left_black_24dp ) );

        toolbar.setNavigationOnClickListener ( new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                // The toolbar's back arrow behaves the same as the system back button.
                onBackPressed ();
            }
        } );

        progressDialog = new ProgressDialog ( context );
        progressDialog.setMessage ( "loading..." );
        // With no network nothing is requested and no dialog is shown, so the WebView stays blank
        // and the user gets no message.
        if (NetworkUtils.isNetworkAvailable ( context )) {
            progressDialog.show ();
            // A new request queue is made each time the screen is created, and this request is the
            // only one added to it.
            RequestQueue requestQueue = Volley.newRequestQueue ( context );
            Map<String, String> params = new HashMap<String, String> ();
            // The user id comes from stored preferences and is sent under the key "userid" to
            // BASE_URL joined with SHRM_CONNECT.
            params.put ( "userid", PrefsHelper.getString ( context,"userid" ) );
            System.out.println ( "params for attendees " + params );
            ApiRequest jsonObjRequest = new ApiRequest ( Request.Method.POST,
                    ApiConstants.BASE_URL + ApiConstants.SHRM_CONNECT, params, createResponseListener (), createErrorListener () );
            System.out.println ( "SHRM Connect URL " + jsonObjRequest );
            requestQueue.add ( jsonObjRequest );
        }
    }

    private Response.Listener<JSONObject> createResponseListener() {
        return new Response.Listener<JSONObject> () {
            // Only onResponse calls this. The request dialog is dismissed after loadSlidoLink
            // returns, so it stays up while the link is parsed and the page load begins.
            public void handleResponse(JSONObject response) {
                System.out.println ( response.toString () );
                loadSlidoLink ( response.toString () );
                progressDialog.dismiss ();
            }

            @Override
            public void onResponse(JSONObject response) {
                handleResponse ( response );
            }
        };
    }

    private void loadSlidoLink(String response) {
        try {
            // The response arrives here as text and is parsed again, so this method works from a
            // JSON string rather than the response object.
            JSONObject jsonObject = new JSONObject ( response );
            // "success" is compared as text ignoring case, so a JSON true or a string such as
            // "TRUE" both pass. If the key is missing, getString throws and control goes to the
            // catch below.
            if (jsonObject.getString ( "success" ).equalsIgnoreCase ( "true" )) {
                String sessionLink = jsonObject.getString ( "slido_link" );
                // This second, indeterminate dialog covers page loading, separate from the request
                // dialog. It is shown once the link is read, so a missing link leaves no dialog up.
                final ProgressDialog dialog = ProgressDialog.show ( SHRMConnect.this, "", "Please wait...", true );
                webView.setWebViewClient ( new WebViewClient () {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        dialog.dismiss ();
                        webView.getUrl ();
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        // This runs at the start of every page load in the WebView, including
                        // later navigations and redirects, so the same dialog is shown again for
                        // each one.
                        dialog.show ();
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        // Handle the error
                        Toast.makeText ( context, description, Toast.LENGTH_SHORT ).show ();
                    }
                } );
                webView.loadUrl ( sessionLink );
            } else {
                // The server's "error" text is shown on failure. If that key is missing, getString
                // throws and the catch swallows it with no toast.
                Toast.makeText ( context, jsonObject.getString ( "error" ) + "  ", Toast.LENGTH_SHORT ).show ();
            }
        } catch (Exception ex) {
            // Any parse or lookup failure is only printed: the user sees no message, the WebView
            // stays empty, and handleResponse still dismisses the request dialog afterward.
            ex.printStackTrace ();
        }
    }

    private Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener () {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request clears the dialog and tells the user.
                progressDialog.dismiss ();
                // Every VolleyError shows this same message, whether the request timed out or the
                // server replied with an error status.
                Toast.makeText ( context, "Please check your Internet Connection and try again", Toast.LENGTH_SHORT ).show ();
            }
        };
    }
}
