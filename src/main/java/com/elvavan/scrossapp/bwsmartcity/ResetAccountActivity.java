/*
 * Sends an account-reset request for an email address from a full-screen form. The submit button
 * checks the address with Validator.isValidEmail and checks the network. It then shows a progress
 * dialog and posts "emailid" to the reset endpoint. On "success" equal to "true", the response
 * listener shows the server's message, opens Login_Activity and finishes; otherwise it shows the
 * server's "error" text. A network error closes the dialog and shows a message.
 */
package com.elvavan.scrossapp.bwsmartcity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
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
import com.elvavan.scrossapp.util.Validator;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetAccountActivity extends AppCompatActivity {
    private EditText emailInput;
    private TextView submitButton;
    private Context context;
    /**
     * Created anew for each submit; both listeners dismiss whichever dialog was shown last.
     */
    private ProgressDialog progressDialog;

    private Response.ErrorListener createNetworkErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();
                Toast.makeText(context, "Connection slow" + volleyError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        };
    }

    private Response.Listener<JSONObject> createResetListener(final String strApi) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.d("response , ", strApi + " :  " + jsonObject.toString());
                progressDialog.dismiss();
                try {
                    // Only the "reset" tag is handled; any other tag only closes the dialog.
                    if (strApi.equalsIgnoreCase("reset")) {
                        if (jsonObject.getString("success").equalsIgnoreCase("true")) {
                            Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            startActivity(new Intent(context, Login_Activity.class));
                            finish();
                        } else {
                            // A reply without an "error" key throws JSONException, which is
                            // printed, and no toast is shown.
                            Toast.makeText(context, jsonObject.getString("error"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_reset_account);
        context = this;
        emailInput = (EditText) findViewById(R.id.resetEmailIdEditText);
        submitButton = (TextView) findViewById(R.id.resetSubmitBtn);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not trimmed, so the validator sees any leading or trailing spaces.
                String emailId = emailInput.getText().toString();
                if (Validator.isValidEmail(emailId)) {
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        progressDialog = new ProgressDialog(context);
                        progressDialog.setMessage("Sending Account Reset Link");
                        // Not cancelable, so only the response or error listener closes the
                        // dialog.
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        RequestQueue requestQueue = Volley.newRequestQueue(context);
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("emailid", emailId);
                        ApiRequest request = new ApiRequest(
                                Request.Method.POST,
                                ApiConstants.BASE_URL + ApiConstants.RESET_ENDPOINT,
                                params,
                                createResetListener("reset"),
                                createNetworkErrorListener());
                        Log.d("URLs", request.toString());
                        requestQueue.add(request);
                    } else {
                        Toast.makeText(context, "Please check your Internet Connection and try again  ", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "Please check your email id", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApp.getInstance().trackScreen("Reset Account Screen");
    }
}
