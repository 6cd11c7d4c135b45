/*
 * Signs a user in by email, Facebook or LinkedIn and then opens Menu_Activity. Each path posts a
 * form to the backend through Volley, together with the OneSignal player id that fetchPlayerId
 * fills in asynchronously. One shared response listener parses the reply with Gson into a
 * UserResponse, copies the first user's fields into PrefsHelper, and replaces this screen with the
 * menu. The progress dialog is shown before each request and dismissed by both the success and the
 * error listener. The static loginType decides whether onActivityResult hands a result to the
 * LinkedIn session or to the Facebook CallbackManager.
 */
package com.elvavan.scrossapp.bwsmartcity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.volley.toolbox.Volley;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elvavan.scrossapp.R;
import com.elvavan.scrossapp.common.ApiConstants;
import com.elvavan.scrossapp.model.UserResponse;
import com.elvavan.scrossapp.util.ApiRequest;
import com.elvavan.scrossapp.util.NetworkUtils;
import com.elvavan.scrossapp.common.PrefsHelper;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.gson.Gson;
import com.linkedin.platform.APIHelper;
import com.linkedin.platform.LISessionManager;
import com.linkedin.platform.errors.LIApiError;
import com.linkedin.platform.errors.LIAuthError;
import com.linkedin.platform.listeners.ApiListener;
import com.linkedin.platform.listeners.ApiResponse;
import com.linkedin.platform.listeners.AuthListener;
import com.linkedin.platform.utils.Scope;
import com.onesignal.OneSignal;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen. All state lives in fields set in onCreate, so every other method assumes onCreate
 * has already run.
 */
public class Login_Activity extends AppCompatActivity {


    /**
     * Set to this in onCreate and used as the Context for toasts, preferences, intents and request
     * queues. It is null before onCreate.
     */
    private Login_Activity activity;
    /**
     * Created in onCreate before the LoginButton callback is registered. onActivityResult feeds it
     * every result while loginType is not LinkedIn.
     */
    private CallbackManager callbackManager;
    /**
     * Filled by profileTracker only while it is still null, so it keeps the first profile the
     * tracker reports. openMenuWithProfile reads its name and picture.
     */
    private Profile facebookProfile;
    private EditText emailEditText;
    private AccessTokenTracker accessTokenTracker;
    private ProfileTracker profileTracker;
    /**
     * Static, so it is shared by every instance in the process. It is empty until the LinkedIn
     * button sets it to "LinkedIn", and onActivityResult compares it case-insensitively.
     */
    private static String loginType = "";

    /**
     * Trimmed text from the email field, set by the login button just before loginWithEmail reads
     * it.
     */
    private String email;

    /**
     * Non-cancelable "Loading..." dialog, built in onCreate. Each request shows it, and either
     * Volley listener dismisses it.
     */
    private ProgressDialog progressDialog;
    private Button registerButton;
    /**
     * OneSignal player id sent as "playerid". onCreate overwrites the initial "" with the intent
     * extra, which can be null. A request sent before the OneSignal callback fires carries
     * whatever value the field holds at that moment.
     */
    private String playerId = "";

    /**
     * Request code 201 for the RECEIVE_SMS prompt. It is a constant expression, which lets it
     * serve as a case label in onRequestPermissionsResult.
     */
    private final int smsPermissionRequestCode = 201;
    /**
     * Facebook callback whose success opens the menu through openMenuWithProfile. Cancel and error
     * do nothing.
     */
    private FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            openMenuWithProfile();
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onError(FacebookException e) {

        }
    };


    /**
     * Builds the Volley success listener. The tag picks the branch: "socialLogin" also stores
     * social_id and, on failure, reads "error" from the raw JSON, while any other tag
     * (loginWithEmail passes "menu") takes the error text from the parsed model. On success both
     * branches read only index 0 of users, so a successful reply must contain at least one user.
     */
    private Response.Listener<JSONObject> createResponseListener(final String tag) {


        return new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.d("response", response.toString());
                // Dismissed before any parsing, so the dialog closes no matter which branch runs
                // next.
                progressDialog.dismiss();

                if (tag.equals("socialLogin")) {
                    try {
                        Log.d("LoginResponse", "Response : " + response.toString());
                        Gson gson = new Gson();
                        UserResponse userResponse = gson.fromJson(response.toString(), UserResponse.class);
                        // success is a string, compared to "true" ignoring case, so "TRUE" also
                        // passes.
                        if (userResponse.getSuccess().equalsIgnoreCase("true")) {

                            String userId = userResponse.getUsers().get(0).getUserId();
                            String username = userResponse.getUsers().get(0).getUsername();
                            String firstName = userResponse.getUsers().get(0).getFirstName();
                            String lastName = userResponse.getUsers().get(0).getLastName();
                            String email = userResponse.getUsers().get(0).getEmail();
                            String mobileNo = userResponse.getUsers().get(0).getMobile();
                            String notificationStatus = userResponse.getUsers().get(0).getNotificationStatus();
                            String image = userResponse.getUsers().get(0).getImage();
                            String designation = userResponse.getUsers().get(0).getDesignation();
                            String company = userResponse.getUsers().get(0).getCompany();
                            String userStatus = userResponse.getUsers().get(0).getUserStatus();
                            String profileComplete = userResponse.getUsers().get(0).getProfileComplete();
                            String socialId = userResponse.getUsers().get(0).getSocialId();

                            // These keys are the ones other screens read back, so they must stay
                            // spelled exactly as written here, "notifcation_status" included.
                            // login_status "yes" marks the session as signed in.
                            PrefsHelper.putString(activity, "login_status", "yes");
                            PrefsHelper.putString(activity, "social_id", socialId);
                            PrefsHelper.putString(activity, "userid", userId);
                            PrefsHelper.putString(activity, "username", username);
                            PrefsHelper.putString(activity, "first_name", firstName);
                            PrefsHelper.putString(activity, "last_name", lastName);
                            PrefsHelper.putString(activity, "email", email);
                            PrefsHelper.putString(activity, "mobile", mobileNo);
                            PrefsHelper.putString(activity, "notifcation_status", notificationStatus);
                            PrefsHelper.putString(activity, "image", image);
                            PrefsHelper.putString(activity, "company", company);
                            PrefsHelper.putString(activity, "designation", designation);
                            PrefsHelper.putString(activity, "user_status", userStatus);
                            PrefsHelper.putString(activity, "profile_completed", profileComplete);

                            // The menu reads this static before it starts, so it opens on the News
                            // Feed page. Clearing loginRequired goes with the stored login.
                            Menu_Activity.selectedMenuName = "News Feed";
                            PrefsHelper.loginRequired = false;
                            startActivity(new Intent(activity, Menu_Activity.class));
                            // Finishing removes the login screen from the back stack, so Back from
                            // the menu does not return here.
                            Login_Activity.this.finish();
                        } else {
                            // getString throws JSONException when the reply has no "error" key.
                            // The catch below then swallows it, and the screen stays as it is with
                            // the dialog already closed.
                            Toast.makeText(activity, "" + response.getString("error"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        // The message is fetched and discarded, so a parse failure has no visible
                        // effect.
                        e.getMessage();
                    }
                } else {
                    // Email-login branch. It stores the same keys as the social branch, except
                    // social_id.
                    Log.d("LoginResponse", "Response : " + response.toString());
                    Gson gson = new Gson();
                    UserResponse userResponse = gson.fromJson(response.toString(), UserResponse.class);
                    if (userResponse.getSuccess().equalsIgnoreCase("true")) {
                        String userId = userResponse.getUsers().get(0).getUserId();
                        String username = userResponse.getUsers().get(0).getUsername();
                        String firstName = userResponse.getUsers().get(0).getFirstName();
                        String lastName = userResponse.getUsers().get(0).getLastName();
                        String email = userResponse.getUsers().get(0).getEmail();
                        String mobileNo = userResponse.getUsers().get(0).getMobile();
                        String notificationStatus = userResponse.getUsers().get(0).getNotificationStatus();
                        String image = userResponse.getUsers().get(0).getImage();
                        String designation = userResponse.getUsers().get(0).getDesignation();
                        String company = userResponse.getUsers().get(0).getCompany();
                        String userStatus = userResponse.getUsers().get(0).getUserStatus();
                        String profileComplete = userResponse.getUsers().get(0).getProfileComplete();

                        PrefsHelper.putString(activity, "login_status", "yes");
                        PrefsHelper.putString(activity, "userid", userId);
                        PrefsHelper.putString(activity, "username", username);
                        PrefsHelper.putString(activity, "first_name", firstName);
                        PrefsHelper.putString(activity, "last_name", lastName);
                        PrefsHelper.putString(activity, "email", email);
                        PrefsHelper.putString(activity, "mobile", mobileNo);
                        PrefsHelper.putString(activity, "notifcation_status", notificationStatus);
                        PrefsHelper.putString(activity, "image", image);
                        PrefsHelper.putString(activity, "company", company);
                        PrefsHelper.putString(activity, "designation", designation);
                        PrefsHelper.putString(activity, "user_status", userStatus);
                        PrefsHelper.putString(activity, "profile_completed", profileComplete);

                        Menu_Activity.selectedMenuName = "News Feed";
                        PrefsHelper.loginRequired = false;
                        startActivity(new Intent(activity, Menu_Activity.class));
                        Login_Activity.this.finish();

                    } else {
                        // On failure the message comes from the model's error field. The "" prefix
                        // turns a null into the text "null" instead of throwing.
                        Toast.makeText(activity, "" + userResponse.getError(), Toast.LENGTH_LONG).show();
                    }

                }
            }
        };
    }

    /**
     * Posts emailid and playerid to login_email.php with tag "menu". It builds a new RequestQueue
     * on each call. With no network it only shows a toast, and the dialog is never shown.
     */
    private void loginWithEmail() {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            progressDialog.show();
            RequestQueue requestQueue = Volley.newRequestQueue(activity);
            Map<String, String> params = new HashMap<>();
            params.put("emailid", email);
            params.put("playerid", playerId);
            ApiRequest jsObjRequest;
            jsObjRequest = new ApiRequest(Request.Method.POST, ApiConstants.BASE_URL + "login_email.php", params, createResponseListener("menu"), createErrorListener());
            Log.d("URLs", jsObjRequest.toString());
            // Caching is switched off for this request only. loginWithSocial leaves the request's
            // default setting.
            jsObjRequest.setShouldCache(false);
            requestQueue.add(jsObjRequest);
        } else {
            Toast.makeText(activity, "Please check your Internet Connection and try again  ", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks OneSignal for the ids. The handler runs later and writes the player id into the field,
     * so a login started before it fires sends the old value. The registration id is only logged.
     */
    private void fetchPlayerId() {
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String playerId, String registrationId) {
                Log.d("debug", "playerid:" + playerId);
                Login_Activity.this.playerId = playerId;
                if (registrationId != null)
                    Log.d("debug", "registrationId:" + registrationId);

            }
        });
    }


    /**
     * Prompts for RECEIVE_SMS only when it is not already granted. The user's answer arrives in
     * onRequestPermissionsResult under smsPermissionRequestCode.
     */
    private void requestSmsPermission() {

        String permission = Manifest.permission.RECEIVE_SMS;
        int grant = android.support.v4.content.ContextCompat.checkSelfPermission(this, permission);
        if (grant != PackageManager.PERMISSION_GRANTED) {
            String[] permission_list = new String[1];
            permission_list[0] = permission;
            ActivityCompat.requestPermissions(this, permission_list, smsPermissionRequestCode);
        }
    }

    /**
     * A set of basic Linkedin Scope
     */
    private static Scope buildLinkedInScope() {
        // Passed to LISessionManager.init when the LinkedIn button is pressed.
        return Scope.build(Scope.R_BASICPROFILE, Scope.R_EMAILADDRESS);
    }

    /**
     * Dispatches the result of an external login screen to whichever SDK started it, chosen by
     * loginType.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(loginType.equalsIgnoreCase("LinkedIn"))
        {
            // The LinkedIn session consumes the result first, so the profile request that follows
            // can use the session it sets up. The fetch runs on every result while loginType is
            // LinkedIn.
            LISessionManager.getInstance(getApplicationContext()).onActivityResult(this, requestCode, resultCode, data);
            fetchLinkedInProfile();
        }
        else {
            // Results from the Facebook LoginButton reach the callback registered in onCreate
            // through this call.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         // Runs before setContentView, which inflates the Facebook LoginButton from the layout.
         FacebookSdk.sdkInitialize(this.getApplicationContext());
        // Window features must be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.login_activity);
        activity = this;

        AppEventsLogger.activateApp(this);
        // Prepares PrefsHelper before any listener writes preferences through it.
        PrefsHelper.init(activity);

        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);

        // Only writes to the log. Login does not depend on it.
        printKeyHashes();

        // The extra may be missing. Both null and "" trigger fetchPlayerId; for example, starting
        // this screen with no PLAYER_ID extra leaves playerId null, so the fetch runs.
        playerId = getIntent().getStringExtra("PLAYER_ID");
        if (playerId == null ) {
            fetchPlayerId();
        } else {
            if (playerId.equals("")) {
                fetchPlayerId();
            }
        }

        emailEditText = (EditText) findViewById(R.id.emailIdEditText);
        registerButton = (Button) findViewById(R.id.registerBtn);


        // The permission is requested when the screen opens, independent of any login path.
        requestSmsPermission();
        Button loginBtn = (Button) findViewById(R.id.loginBtn);
        ImageButton signUp = (ImageButton) findViewById(R.id.signupwithlinkedin);
        // LinkedIn login. A missing or empty player id is fetched again first, and loginType is
        // set before init so that the result coming back later is routed to LISessionManager.
        signUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (playerId != null) {
                    if (playerId.equals("")) {
                        fetchPlayerId();
                    }
                } else {
                    fetchPlayerId();
                }
                loginType = "LinkedIn";
                // onAuthSuccess only logs the token. The profile fetch and backend login start
                // from onActivityResult, and an auth error does nothing.
                LISessionManager.getInstance(getApplicationContext()).init(Login_Activity.this, buildLinkedInScope(), new AuthListener() {
                    @Override
                    public void onAuthSuccess() {
                        // Authentication was successful.  You can now do
                        // other calls with the SDK.
                        Log.d("Linked IN : ", LISessionManager.getInstance(getApplicationContext()).getSession().getAccessToken().toString());

                    }

                    @Override
                    public void onAuthError(LIAuthError error) {

                    }
                }, true);
            }
        });
        assert loginBtn != null;
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same player id refresh as the other login paths. Any fetch it starts finishes
                // asynchronously, so this click may still send the old value.
                if (playerId != null) {
                    System.out.println("player id is1 " + playerId);
                    if (playerId.equals("")) {
                        fetchPlayerId();
                    }
                } else {
                    fetchPlayerId();
                }
                // Trimming means input of only spaces, such as "   ", becomes "" and gets the
                // empty-email toast instead of a request.
                email = emailEditText.getText().toString().trim();

                if (email.equals("")) {
                    Toast.makeText(activity, getResources().getString(R.string.Login_Toast_emailId), Toast.LENGTH_SHORT).show();
                } else
                    loginWithEmail();
            }
        });

        // Must exist before registerCallback below and before any result reaches onActivityResult.
        callbackManager = CallbackManager.Factory.create();
        final LoginButton loginButton = (LoginButton) findViewById(R.id.login_button);
        List<String> permissonNeeds = new ArrayList<>();
        permissonNeeds.add("public_profile");
        permissonNeeds.add("email");
        // Read permissions requested by the LoginButton. The email permission is what lets the
        // Graph request below return an email.
        permissonNeeds.add("user_birthday");

        loginButton.setReadPermissions(permissonNeeds);
        // Facebook login. After the SDK reports success, a Graph "me" request fetches the profile,
        // and its callback performs the backend login.
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                if (playerId != null) {
                    if (playerId.equals("")) {
                        fetchPlayerId();
                    } else {
                        Log.d("debug", "playerid:" + playerId);

                    }
                } else {
                    fetchPlayerId();
                }

                // The callback reads the playerId field only when the Graph response arrives, so a
                // player id that OneSignal delivers in the meantime is used. optString returns ""
                // for missing keys, so an account without an email goes to showNoEmailDialog.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        String email = object.optString("email");
                        String socialId = object.optString("id");
                        String firstName = object.optString("first_name");
                        String lastName = object.optString("last_name");
                        if (!email.equals("")) {
                            // The full name is first and last joined by one space, for example
                            // "Ann" and "Lee" give "Ann Lee". Mobile is sent empty, and the type
                            // code is "FB".
                            loginWithSocial(socialId, "FB", firstName + " " + lastName, playerId, email, "");
                        } else {
                            showNoEmailDialog();
                        }
                    }
                });

                Bundle parameters = new Bundle();
                // Only the listed fields are requested. The callback uses id, email, first_name
                // and last_name.
                parameters.putString("fields", "id,first_name,name,last_name,link,email,picture");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                Log.d("FacebookException", "Cancel");
            }

            @Override
            public void onError(FacebookException e) {
                Log.d("FacebookException", "exception:" + e.getMessage());
            }
        });

        // Logs out of any earlier Facebook session each time the screen is created, so the
        // LoginButton starts in its logged-out state.
        LoginManager.getInstance().logOut();

        // Its handler is empty. It is started here and stopped in onStop.
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {

            }
        };

        // Keeps only the first profile it sees. A null newProfile leaves the field null, so a
        // later change can still fill it.
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile newProfile) {
                if (facebookProfile == null) {
                    facebookProfile = newProfile;
                }
            }
        };

        // Both trackers start in onCreate and stop in onStop.
        accessTokenTracker.startTracking();
        profileTracker.startTracking();

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, SigupActivity.class));
            }
        });
        findViewById(R.id.resetAccountBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, ResetAccountActivity.class));
            }
        });
    }

    /**
     * Opens the menu on News Feed with the Facebook name and a 200x200 picture URI as extras. It
     * reads facebookProfile directly, so that field must already be set. Unlike the response
     * listener, it does not finish this screen.
     */
    private void openMenuWithProfile() {
        Menu_Activity.selectedMenuName = "News Feed";
        Intent intent = new Intent(Login_Activity.this, Menu_Activity.class);
        intent.putExtra("name", facebookProfile.getFirstName());
        intent.putExtra("surname", facebookProfile.getLastName());
        intent.putExtra("imageUrl", facebookProfile.getProfilePictureUri(200, 200).toString());
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with activateApp in onCreate and onResume.
        AppEventsLogger.deactivateApp(this);
    }

    /**
     * Handles only the SMS request code. A denial shows a toast. An empty grantResults, which a
     * cancelled prompt produces, shows nothing.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, String permissions[], final int[] grantResults) {
        switch (requestCode) {
            case smsPermissionRequestCode:
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED)
                    Toast.makeText(this, getString(R.string.denied_permission_sms_messanger), Toast.LENGTH_LONG).show();
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);

        // Reports this screen to the app-wide tracker under a fixed name.
        MyApp.getInstance().trackScreen("Login Screen");

        // Posted on the field with a 100 ms delay, so the keyboard is hidden after onResume
        // returns rather than during it.
        emailEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imgr.hideSoftInputFromWindow(emailEditText.getWindowToken(), 0);
            }
        }, 100);

    }

    /**
     * Any Volley failure, whatever its cause, closes the dialog and shows the same "Connection
     * slow" toast.
     */
    private Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(activity, "Connection slow", Toast.LENGTH_SHORT).show();
            }
        };
    }

    /**
     * Reads the signed-in LinkedIn member's id, emailAddress and formattedName through APIHelper,
     * then logs in with type code "LD". JSONObject.get throws when a key is missing; the inner
     * catch prints the trace, so there is no login and no dialog. An empty email shows
     * showNoEmailDialog, and an API error does nothing.
     */
    public void fetchLinkedInProfile() {
        String url = "https://api.linkedin.com/v1/people/~:(id,email-address,formatted-name,phone-numbers,picture-urls::(original))";
        APIHelper apiHelper = APIHelper.getInstance(getApplicationContext());
        apiHelper.getRequest(this, url, new ApiListener() {
            @Override
            public void onApiSuccess(ApiResponse apiResponse) {

                try {

                    try {
                        if (!apiResponse.getResponseDataAsJson().get("emailAddress").toString().equals("")) {
                            loginWithSocial(apiResponse.getResponseDataAsJson().get("id").toString(), "LD", apiResponse.getResponseDataAsJson().get("formattedName").toString(), playerId, apiResponse.getResponseDataAsJson().get("emailAddress").toString(), "");
                        } else {
                            showNoEmailDialog();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onApiError(LIApiError apiError) {

            }
        });
    }


    /**
     * Tells the user the account has no email. Its OK button only closes the dialog, and no login
     * request is sent.
     */
    private void showNoEmailDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("There is no email associated with this Facebook account");
        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Posts the social profile to ApiConstants.SOCIAL_LOGIN with tag "socialLogin". Both callers
     * pass an empty mobileNo. The player id comes from the parameter; callers pass the field's
     * value at call time. With no network it only shows a toast.
     */
    public void loginWithSocial(String socialId, String type, String fullName, String playerId, String email, String mobileNo) {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            progressDialog.show();
            RequestQueue requestQueue = Volley.newRequestQueue(activity);
            Map<String, String> params = new HashMap<>();
            params.put("fname", fullName);
            params.put("emailid", email);
            params.put("mobile", mobileNo);
            params.put("playerid", playerId);
            params.put("socialid", socialId);
            params.put("type", type);
            ApiRequest jsObjRequest = new ApiRequest(Request.Method.POST, ApiConstants.BASE_URL + ApiConstants.SOCIAL_LOGIN, params, createResponseListener("socialLogin"), createErrorListener());
            Log.d("URLs", jsObjRequest.toString());
            requestQueue.add(jsObjRequest);
        } else {
            Toast.makeText(activity, "Please check your Internet Connection and try again  ", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Logs the SHA hash of each signing certificate of the app.
     */
    public void printKeyHashes() {
        // For each certificate the app package is signed with, it takes a "SHA" (SHA-1) digest and
        // logs it as Base64 without line breaks. A missing package or digest algorithm is logged
        // and otherwise ignored.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.elvavan.scrossapp",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KEY SHA", Base64.encodeToString(md.digest(), Base64.NO_WRAP));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("Name not found", e.getMessage(), e);
        } catch (NoSuchAlgorithmException e) {
            Log.d("Error", e.getMessage(), e);
        }
    }


    /**
     * Stops the trackers started in onCreate.
     */
    @Override
    protected void onStop() {
        super.onStop();
        accessTokenTracker.stopTracking();
        profileTracker.stopTracking();
    }

}
