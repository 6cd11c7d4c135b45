/*
 * Second login step: the user types a password or one-time code, and the screen posts it with the
 * stored user id and a OneSignal player id to the verify_user endpoint through Volley. onCreate
 * binds the views and builds a non-cancelable progress dialog; when the launching intent's login
 * type is "1", it relabels the field for a one-time code. A submit click fetches the player id if
 * it is still empty, checks connectivity and blank input, then calls verifyUser, which shows the
 * dialog. The success listener and the error listener both dismiss it. A successful reply is
 * parsed with Gson, its first user is saved through PrefsHelper, and the app moves to
 * Menu_Activity on a fresh task.
 */
package com.elvavan.scrossapp.bwsmartcity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.elvavan.scrossapp.R;
import com.elvavan.scrossapp.UI.CustomButton;
import com.elvavan.scrossapp.UI.CustomEditText;
import com.elvavan.scrossapp.common.ApiConstants;
import com.elvavan.scrossapp.common.PrefsHelper;
import com.elvavan.scrossapp.util.ApiRequest;
import com.elvavan.scrossapp.util.NetworkUtils;
import com.elvavan.scrossapp.model.UserResponse;
import com.google.gson.Gson;
import com.onesignal.OneSignal;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginPasswordActivity extends AppCompatActivity {

    /**
     * Set to this activity in onCreate; the listeners use it for toasts and preference writes.
     */
    private Context context;
    private ProgressDialog progressDialog;
    private CustomEditText passwordField;
    private CustomButton submitButton;
    /**
     * userId is only ever filled from the stored "userid" preference in the click handler, so it
     * is null until that happens.
     */
    private String password, userId;
    private TextView headerText;
    private String loginType;
    /**
     * Starts as "" so the first click knows to ask OneSignal; the idsAvailable callback overwrites
     * it.
     */
    private String playerId = "";

    private void bindViews() {
        passwordField = (CustomEditText) findViewById(R.id.loginPassword);
        submitButton = (CustomButton) findViewById(R.id.loginPasswordSubmitBtn);
        headerText = (TextView) findViewById(R.id.loginPassHeaderText);
    }

    /**
     * The typed value is sent as user_otp whether the screen is in password or one-time-code mode,
     * and a new RequestQueue is built on each call.
     */
    private void verifyUser(String playerId, String user_otp, String user_id) {

        progressDialog.show();
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        Map<String, String> params = new HashMap<String, String>();

        params.put("user_id", user_id);
        params.put("user_otp", user_otp);
        params.put("playerid", playerId);


        // A success goes to createVerifyListener and a failure to createErrorListener; each
        // dismisses the dialog shown above.
        ApiRequest request = new ApiRequest(Request.Method.POST, ApiConstants.BASE_URL + "verify_user", params, createVerifyListener(), createErrorListener());
        Log.d("URLs", request.toString());
        // only the parameter names are logged, the OTP / password stays out of the log
        Log.d("user data", params.keySet().toString());
        // With caching off, every submit reaches the server instead of reusing an earlier reply.
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    private Response.Listener<JSONObject> createVerifyListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("response", response.toString());
                progressDialog.dismiss();
                Log.d("LoginResponse", "Response : " + response.toString());

                Gson gson = new Gson();
                UserResponse userResponse = gson.fromJson(response.toString(), UserResponse.class);
                System.out.println("value of get false response:" + userResponse);

                // The flag is a string compared ignoring case, so "TRUE" also logs in; every other
                // value ends in a toast with the server's error text.
                if (userResponse.getSuccess().equalsIgnoreCase("true")) {
                    // Only the first entry of the users list is read; each of its fields is then
                    // written to preferences under its own key, with login_status set to "yes".
                    String user_id = userResponse.getUsers().get(0).getUserId();
                    String username = userResponse.getUsers().get(0).getUsername();
                    String first_name = userResponse.getUsers().get(0).getFirstName();
                    String last_name = userResponse.getUsers().get(0).getLastName();
                    String email = userResponse.getUsers().get(0).getEmail();
                    String mobile = userResponse.getUsers().get(0).getMobile();
                    String notificationStatus = userResponse.getUsers().get(0).getNotificationStatus();
                    String image = userResponse.getUsers().get(0).getImage();
                    String designation = userResponse.getUsers().get(0).getDesignation();
                    String company = userResponse.getUsers().get(0).getCompany();
                    String user_status = userResponse.getUsers().get(0).getUserStatus();
                    String profile_completed = userResponse.getUsers().get(0).getProfileComplete();
                    PrefsHelper.putString(context, "login_status", "yes");
                    PrefsHelper.putString(context, "userid", user_id);
                    PrefsHelper.putString(context, "username", username);
                    PrefsHelper.putString(context, "first_name", first_name);
                    PrefsHelper.putString(context, "last_name", last_name);
                    PrefsHelper.putString(context, "email", email);
                    PrefsHelper.putString(context, "mobile", mobile);
                    PrefsHelper.putString(context, "notifcation_status", notificationStatus);
                    PrefsHelper.putString(context, "image", image);
                    PrefsHelper.putString(context, "company", company);
                    PrefsHelper.putString(context, "designation", designation);
                    PrefsHelper.putString(context, "user_status", user_status);
                    PrefsHelper.putString(context, "profile_completed", profile_completed);

                    // The flag is a field on the PrefsHelper class rather than a saved preference,
                    // so it lasts only while the process runs.
                    PrefsHelper.loginRequired = false;

                    Intent intent = new Intent(getApplicationContext(), Menu_Activity.class);
                    // NEW_TASK together with CLEAR_TASK empties the back stack, and finish closes
                    // this screen, so Back from the menu cannot return to the login steps.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();


                } else if (userResponse.getSuccess().equalsIgnoreCase("false")) {
                    // This branch and the final else show the same toast.
                    Toast.makeText(context, userResponse.getError(), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, userResponse.getError(), Toast.LENGTH_LONG).show();

                }
            }
        };
    }

    private Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();

                // Every Volley failure, whether a timeout or an error status from the server,
                // shows this same message.
                Toast.makeText(context, "Connection slow", Toast.LENGTH_SHORT).show();

            }
        };
    }

    private void registerPlayerId() {
        // The callback stores the player id in the field for later requests; registrationId is
        // only logged, and only when present.
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String playerId, String registrationId) {
                Log.d("debug", "playerid:" + playerId);
                LoginPasswordActivity.this.playerId = playerId;
                if (registrationId != null)
                    Log.d("debug", "registrationId:" + registrationId);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The default handling finishes this activity first; the signup screen is then started, so
        // Back always leads to SigupActivity.
        super.onBackPressed();
        startActivity(new Intent(context, SigupActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_password);
        bindViews();

        // Must be assigned before the dialog below is built with it.
        context = LoginPasswordActivity.this;

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);

        Intent intent = getIntent();
        if (intent != null) {
            loginType = intent.getStringExtra(PrefsHelper.EXTRA_LOGIN_TYPE);
            // "1" selects one-time-code mode; any other value keeps the password hint and header.
            if (loginType.equalsIgnoreCase("1")) {
                passwordField.setHint(getResources().getString(R.string.otp));
                headerText.setText(getResources().getString(R.string.loginpassheaderotptext));
            }
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both null and "" trigger a fetch, while a non-empty id is kept as is.
                if (playerId != null) {
                    if (playerId.equals(""))
                        registerPlayerId();
                } else {
                    registerPlayerId();
                }
                // Connectivity is checked before the input is read, so an offline user sees only
                // the network toast.
                if (NetworkUtils.isNetworkAvailable(context)) {

                    // Input is trimmed, so a field holding only spaces counts as blank.
                    password = passwordField.getText().toString().trim();
                    if (password.equals("")) {
                        if (loginType.equalsIgnoreCase("1")) {
                            Toast.makeText(context, R.string.otpblanck, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, R.string.passwordblanck, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        String storedUserId = PrefsHelper.getString(context, "userid");
                        // A stored "0" leaves userId unchanged, which is null on a first submit,
                        // and the request is still sent with it.
                        if (!storedUserId.equals("0")) {
                            userId = PrefsHelper.getString(context, "userid");
                        }
                        // verifyUser reads the field's current value, so an id delivered after
                        // this handler returns is used only from the next submit on.
                        verifyUser(playerId, password, userId);
                    }
                } else {
                    Toast.makeText(context, "Please check your Internet Connection and try again  ", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


}
