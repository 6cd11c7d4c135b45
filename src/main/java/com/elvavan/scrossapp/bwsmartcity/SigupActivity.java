/*
 * Runs the sign-up screen. A user can type a name and an email address or mobile number, and this
 * is posted to the registration endpoint. A user can also sign in with Facebook or LinkedIn, and
 * the profile that comes back is posted to the social-login endpoint. Both requests get their
 * answer through createLoginListener, which parses it with Gson into a UserResponse, saves fields
 * through PrefsHelper and opens the next screen. The OneSignal playerId comes from the intent or
 * from OneSignal and goes with every request. onActivityResult uses the static loginSource to send
 * each result either to LinkedIn's session manager or to Facebook's callbackManager.
 */
package com.elvavan.scrossapp.bwsmartcity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.elvavan.scrossapp.model.UserResponse;
import com.elvavan.scrossapp.util.ApiRequest;
import com.elvavan.scrossapp.util.NetworkUtils;
import com.elvavan.scrossapp.util.Validator;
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

public class SigupActivity extends AppCompatActivity {

    /**
     * Set only by the ProfileTracker, and only while it is still null, so it keeps the first
     * non-null profile reported; openNewsFeed reads it.
     */
    private Profile profile;
    /**
     * Created in onCreate before the Facebook LoginButton registers its callback; onActivityResult
     * passes it every result when loginSource is not "LinkedIn".
     */
    private CallbackManager callbackManager;
    private AccessTokenTracker accessTokenTracker;
    private ProfileTracker profileTracker;
    private TextView signInButton;
    /**
     * Assigned to this in onCreate; the listeners and PrefsHelper calls use it as their Context,
     * so it must be set before any request is made.
     */
    private SigupActivity activity;
    private String name;
    /**
     * Text of the email box after trimming; it may hold an email address or a mobile number, and
     * the validation in the login click tells the two apart.
     */
    private String email;
    private EditText firstNameInput;
    private EditText mobileInput;
    private EditText emailInput;
    private ProgressDialog progressDialog;
    /**
     * Replaced in onCreate by the PLAYER_ID intent extra, which may be null; fetchPlayerId's
     * OneSignal callback may overwrite it later.
     */
    private String playerId = "";
    /**
     * Set on each login click from the trimmed mobile box. The registration listener uses empty
     * versus non-empty to pick the next screen.
     */
    private String mobile;
    /**
     * A constant expression, final with a literal initializer, so it can serve as a case label in
     * onRequestPermissionsResult.
     */
    private final int smsPermissionRequestCode = 201;
    // "1" when the user registered with a mobile number instead of an email address
    private String emailFlag = "0";

    /**
     * Private and static, so its value outlives this activity instance. Only the LinkedIn button
     * assigns it; once it is "LinkedIn", onActivityResult sends every later result in the process
     * to LISessionManager.
     */
    private static String loginSource = "";


    /**
     * type "socialLogin" stores the whole profile and sets login_status to "yes". Any other type
     * stores only userid and sets loginRequired to false. Both routes forward emailFlag to
     * LoginPasswordActivity.
     */
    private Response.Listener<JSONObject> createLoginListener(final String type) {
        // Each branch starts by dismissing progressDialog, so the non-cancelable dialog that
        // registerUser or registerSocialUser showed is closed whatever the outcome.
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }

            public void handleResponse(JSONObject response) {
                Log.d("response", response.toString());
                progressDialog.dismiss();
                // "socialLogin" comes from registerSocialUser; registerUser passes "menu" and so
                // takes the else branch.
                if (type.equals("socialLogin")) {
                    try {
                        com.google.gson.Gson gson = new com.google.gson.Gson();
                        // Every stored value is taken from the first element of the users list.
                        UserResponse obj = gson.fromJson(response.toString(), UserResponse.class);
                        if (obj.getSuccess().equalsIgnoreCase("true")) {
                            String userId = obj.getUsers().get(0).getUserId();
                            String userName = obj.getUsers().get(0).getUsername();
                            String first_name = obj.getUsers().get(0).getFirstName();
                            String lastname = obj.getUsers().get(0).getLastName();
                            String email = obj.getUsers().get(0).getEmail();
                            String mobile = obj.getUsers().get(0).getMobile();
                            String notifcationStatus = obj.getUsers().get(0).getNotificationStatus();
                            String image = obj.getUsers().get(0).getImage();
                            String designation = obj.getUsers().get(0).getDesignation();
                            String company = obj.getUsers().get(0).getCompany();
                            String userStatus = obj.getUsers().get(0).getUserStatus();
                            String profileCompleted = obj.getUsers().get(0).getProfileComplete();
                            String socialId = obj.getUsers().get(0).getSocialId();
                            // Only the social route marks the user as logged in here; the form
                            // route leaves login_status unchanged.
                            PrefsHelper.putString(activity, "login_status", "yes");
                            PrefsHelper.putString(activity, "userid", userId);
                            PrefsHelper.putString(activity, "username", userName);
                            PrefsHelper.putString(activity, "first_name", first_name);
                            PrefsHelper.putString(activity, "last_name", lastname);
                            PrefsHelper.putString(activity, "email", email);
                            PrefsHelper.putString(activity, "mobile", mobile);
                            PrefsHelper.putString(activity, "notifcation_status", notifcationStatus);
                            PrefsHelper.putString(activity, "image", image);
                            PrefsHelper.putString(activity, "company", company);
                            PrefsHelper.putString(activity, "designation", designation);
                            PrefsHelper.putString(activity, "user_status", userStatus);
                            PrefsHelper.putString(activity, "profile_completed", profileCompleted);
                            Intent intent = new Intent(getApplicationContext(), LoginPasswordActivity.class);
                            // emailFlag only changes in registerUser, so after a social login
                            // alone it is still "0".
                            intent.putExtra(PrefsHelper.EXTRA_LOGIN_TYPE, emailFlag);
                            // NEW_TASK together with CLEAR_TASK empties the task, so pressing Back
                            // on the next screen does not return to sign-up.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                            firstNameInput.setText("");
                            emailInput.setText("");

                        } else {

                            // Reads "error" straight from the JSON; if that key is absent,
                            // getString throws JSONException, the catch below takes it, and no
                            // toast appears.
                            Toast.makeText(activity, response.getString("error"), Toast.LENGTH_LONG).show();

                        }
                    } catch (JSONException e) {
                        e.getMessage();
                    }
                } else {
                    // Registration route: only userid is saved and the profile itself travels as
                    // extras.
                    Log.d("LoginResponse", "Response : " + response.toString());
                    com.google.gson.Gson gson = new com.google.gson.Gson();
                    UserResponse obj = gson.fromJson(response.toString(), UserResponse.class);
                    System.out.println("value of get false response:" + obj);

                    if (obj.getSuccess().equalsIgnoreCase("true")) {
                        String userId = obj.getUsers().get(0).getUserId();
                        String userName = obj.getUsers().get(0).getUsername();
                        String first_name = obj.getUsers().get(0).getFirstName();
                        String lastname = obj.getUsers().get(0).getLastName();
                        String email = obj.getUsers().get(0).getEmail();
                        String mobile = obj.getUsers().get(0).getMobile();
                        String notifcationStatus = obj.getUsers().get(0).getNotificationStatus();
                        String image = obj.getUsers().get(0).getImage();
                        String designation = obj.getUsers().get(0).getDesignation();
                        String company = obj.getUsers().get(0).getCompany();
                        String userStatus = obj.getUsers().get(0).getUserStatus();
                        String profileCompleted = obj.getUsers().get(0).getProfileComplete();
                        String socialId = obj.getUsers().get(0).getSocialId();
                        PrefsHelper.putString(activity, "userid", userId);
                        // A static flag on PrefsHelper, changed in memory only.
                        PrefsHelper.loginRequired = false;
                        // The local variables above shadow the mobile and email fields, so the
                        // outer-class reference is needed to read what the user typed. Example:
                        // mobile box empty leads to LoginPasswordActivity; mobile box filled leads
                        // to OtpActivity.
                        Intent intent = new Intent(getApplicationContext(), SigupActivity.this.mobile.equals("") ? LoginPasswordActivity.class : OtpActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra(PrefsHelper.EXTRA_LOGIN_TYPE, emailFlag);
                        // a filled mobile box: the code sent to it is checked on OtpActivity
                        intent.putExtra("Name", name).putExtra("email", SigupActivity.this.email)
                                .putExtra("mobile", SigupActivity.this.mobile).putExtra("playerid", playerId);
                        startActivity(intent);
                        finish();
                        firstNameInput.setText("");
                        emailInput.setText("");
                    } else if (obj.getSuccess().equalsIgnoreCase("false")) {
                        Toast.makeText(activity, obj.getError(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(activity, obj.getError(), Toast.LENGTH_LONG).show();
                    }

                }
            }
        };
    }


    /**
     * Called only from the login button once validation passes. It posts username, email and
     * playerid to registration.php and handles the answer with the "menu" listener.
     */
    private void registerUser() {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            progressDialog.show();
            // A new RequestQueue is built on each call rather than reused.
            RequestQueue mRequestQueue = Volley.newRequestQueue(activity);
            Map<String, String> params = new HashMap<>();
            params.put("username", name);
            params.put("email", email);
            // The flag is set here and never set back to "0", so after one submission with a
            // mobile number later submissions in this instance keep "1".
            if (Validator.isMobileNumber(email)) {
                emailFlag = "1";
            }
            // Sends whatever playerId holds at this moment; the OneSignal callback started earlier
            // may not have run yet.
            params.put("playerid", playerId);

            ApiRequest mLogRequest = new ApiRequest(Request.Method.POST, ApiConstants.BASE_URL + "registration.php", params, createLoginListener("menu"), createErrorListener());
            Log.d("URLs", mLogRequest.toString());
            Log.d("user data", params.toString());
            // Turns off Volley's response cache for this request, so a repeated submission always
            // reaches the server.
            mLogRequest.setShouldCache(false);
            mRequestQueue.add(mLogRequest);
        } else {
            Toast.makeText(activity, "Please check your Internet Connection and try again  ", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Asks OneSignal for its ids. The handler runs later and stores playerID in the field, so only
     * requests built after it runs carry the new value.
     */
    private void fetchPlayerId() {
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String playerID, String registrationId) {
                Log.d("debug", "playerid:" + playerID);
                playerId = playerID;
                if (registrationId != null)
                    Log.d("debug", "registrationId:" + registrationId);

            }
        });
    }

    /**
     * Requests RECEIVE_SMS only when it is not yet granted; the answer arrives in
     * onRequestPermissionsResult under code 201.
     */
    private void requestSmsPermission() {
        String permission = Manifest.permission.RECEIVE_SMS;
        int grant = ContextCompat.checkSelfPermission(this, permission);
        if (grant != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            String[] permission_list = new String[1];
            permission_list[0] = permission;
            ActivityCompat.requestPermissions(this, permission_list, smsPermissionRequestCode);
        }
    }


    /**
     * Asks for basic profile and email address, which covers the id, name and email fields
     * fetchLinkedInProfile reads.
     */
    private static Scope linkedInScope() {
        return Scope.build(Scope.R_BASICPROFILE, Scope.R_EMAILADDRESS);
    }

    private FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {

            openNewsFeed();
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onError(FacebookException e) {
        }
    };

    /**
     * Sets Menu_Activity's static selectedMenuName before starting it, then passes first name,
     * last name and a 200 by 200 picture URL from the tracked profile.
     */
    private void openNewsFeed() {
        Menu_Activity.selectedMenuName = "News Feed";
        Intent intent = new Intent(SigupActivity.this, Menu_Activity.class);
        intent.putExtra("name", profile.getFirstName());
        intent.putExtra("surname", profile.getLastName());
        intent.putExtra("imageUrl", profile.getProfilePictureUri(200, 200).toString());
        startActivity(intent);
    }

    /**
     * Shared by both request methods. Any Volley failure, such as a timeout, no connection or an
     * error status, closes the dialog and shows the same message.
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
     * Shown when Facebook or LinkedIn returns an empty email. The OK button only closes the dialog
     * and nothing is registered.
     */
    private void showNoEmailDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setMessage("There is no email associated with this Facebook account");

        alertDialogBuilder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Makes a GET to LinkedIn's people endpoint for the signed-in member. A non-empty emailAddress
     * leads to registerSocialUser with type "LD" and an empty mobile.
     */
    public void fetchLinkedInProfile() {
        APIHelper apiHelper = APIHelper.getInstance(getApplicationContext());
        String url = "https://api.linkedin.com/v1/people/~:(id,email-address,formatted-name,phone-numbers,picture-urls::(original))";
        apiHelper.getRequest(SigupActivity.this, url, new ApiListener() {
            @Override
            public void onApiSuccess(ApiResponse result) {
                try {
                    try {
                        // JSONObject.get throws if emailAddress is missing, and the catch only
                        // prints the trace, so the dialog appears only for an empty string and not
                        // for an absent key.
                        String email = result.getResponseDataAsJson().get("emailAddress").toString();
                        if (!email.equals("")) {
                            registerSocialUser(result.getResponseDataAsJson().get("id").toString(), "LD", result.getResponseDataAsJson().get("formattedName").toString(), playerId, result.getResponseDataAsJson().get("emailAddress").toString(), "");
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
     * Posts the social profile to ApiConstants.SOCIAL_LOGIN and handles the answer with the
     * "socialLogin" listener. Its playerId parameter shadows the field, and both callers pass the
     * field.
     */
    public void registerSocialUser(String socialId, String type, String name, String playerId, String emailId, String mobile) {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            progressDialog.show();
            RequestQueue mRequestQueue = Volley.newRequestQueue(activity);
            Map<String, String> params = new HashMap<>();
            params.put("fname", name);
            params.put("emailid", emailId);
            params.put("mobile", mobile);
            params.put("playerid", playerId);
            params.put("socialid", socialId);
            params.put("type", type);

            ApiRequest mLogRequest = new ApiRequest(Request.Method.POST, ApiConstants.BASE_URL + ApiConstants.SOCIAL_LOGIN, params, createLoginListener("socialLogin"), createErrorListener());
            Log.d("URLs", mLogRequest.toString());

            mRequestQueue.add(mLogRequest);
        } else {
            Toast.makeText(activity, "Please check your Internet Connection and try again  ", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * For each signing certificate, takes the SHA-1 digest of its bytes ("SHA" names SHA-1 in
     * Java) and logs it Base64 with no line wraps; this is the key hash form Facebook login uses.
     */
    public void logKeyHashes() {
        PackageInfo packageInfo;
        try {
            // retrieving the signing certificates of the app package
            packageInfo = getPackageManager().getPackageInfo("com.elvavan.scrossapp",
                    PackageManager.GET_SIGNATURES);

            for (Signature signature : packageInfo.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String keyHash = Base64.encodeToString(md.digest(), Base64.NO_WRAP);
                Log.d("KEY SHA", keyHash);
            }
        } catch (PackageManager.NameNotFoundException e1) {
            Log.d("Name not found", e1.getMessage(), e1);


        } catch (NoSuchAlgorithmException e) {
            Log.d("Error", e.getMessage(), e);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The LinkedIn route runs fetchLinkedInProfile after every result, whatever resultCode
        // says.
        if (loginSource.equalsIgnoreCase("LinkedIn")) {

            LISessionManager.getInstance(getApplicationContext())
                    .onActivityResult(this,
                            requestCode,
                            resultCode, data);
            fetchLinkedInProfile();
        } else {
            // Facebook's LoginButton starts its login for a result; callbackManager passes it to
            // the callback registered in onCreate.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Facebook SDK is initialized before setContentView because the layout inflates a
        // Facebook LoginButton.
        FacebookSdk.sdkInitialize(getApplicationContext());
        // requestWindowFeature has to run before setContentView; Android throws if it is called
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_login);
        activity = this;
        AppEventsLogger.activateApp(this);
        PrefsHelper.init(activity);
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Loading...");
        // Not cancelable, so only the response and error listeners close it.
        progressDialog.setCancelable(false);
        logKeyHashes();
        // A null or empty extra starts a OneSignal lookup. Each login button repeats this check so
        // that a missing id is fetched again.
        playerId = getIntent().getStringExtra("PLAYER_ID");
        if (playerId != null) {
            if (playerId.equals("")) {
                fetchPlayerId();
            }

        } else {
            fetchPlayerId();
        }


        mobileInput = (EditText) findViewById(R.id.mobile);
        firstNameInput = (EditText) findViewById(R.id.firstName);
        emailInput = (EditText) findViewById(R.id.emailId);
        signInButton = (TextView) findViewById(R.id.signInBtn);
        // Asked once at start-up; refusing only shows a toast and does not block sign-up.
        requestSmsPermission();

        final Button loginButton = (Button) findViewById(R.id.loginBtn);

        ImageButton loginWithIn = (ImageButton) findViewById(R.id.signupwithlinkedin);
        loginWithIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerId != null) {
                    if (playerId.equals("")) {
                        fetchPlayerId();
                    }

                } else {
                    fetchPlayerId();
                }
                // Set before the LinkedIn flow starts, so the activity result it produces takes
                // the LinkedIn branch of onActivityResult.
                loginSource = "LinkedIn";
                LISessionManager.getInstance(getApplicationContext()).init(activity, linkedInScope(), new AuthListener() {
                    @Override
                    public void onAuthSuccess() {
                        Log.d("Linked IN : ", LISessionManager.getInstance(getApplicationContext()).getSession().getAccessToken().toString());

                    }

                    @Override
                    public void onAuthError(LIAuthError error) {

                    }
                }, true);
            }
        });

        // Android does not enable Java assertions by default, so this line makes no check at
        // runtime.
        assert loginButton != null;
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (playerId != null) {
                    if (playerId.equals("")) {
                        fetchPlayerId();
                    }
                } else {
                    fetchPlayerId();
                }


                // Fields are read and trimmed only when the button is pressed, so text with spaces
                // only counts as empty.
                mobile = mobileInput.getText().toString().trim();
                name = firstNameInput.getText().toString().trim();
                email = emailInput.getText().toString().trim();

                // The checks run in order: both boxes empty, then name empty, then email box
                // empty. A value that does not look like a mobile number must then pass
                // isValidEmail, and one that does must pass isValidMobile. The mobile box itself
                // is never validated.
                if (name.equals("") && email.equals("")) {
                    Toast.makeText(SigupActivity.this, R.string.Login_Toast_All_fields, Toast.LENGTH_SHORT).show();
                } else if (name.equals("")) {
                    Toast.makeText(SigupActivity.this, R.string.Login_Toast_Name, Toast.LENGTH_SHORT).show();
                } else if (email.equals("")) {
                    Toast.makeText(SigupActivity.this, R.string.Logintoastemailmobile, Toast.LENGTH_SHORT).show();
                } else if (!Validator.isMobileNumber(email)) {
                    if (!Validator.isValidEmail(email)) {
                        Toast.makeText(SigupActivity.this, R.string.Login_Toast_invalideemailId, Toast.LENGTH_SHORT).show();
                    } else {
                        registerUser();
                    }
                } else if (Validator.isMobileNumber(email) && !Validator.isValidMobile(email)) {
                    Toast.makeText(SigupActivity.this, R.string.loginmobilenovalidation, Toast.LENGTH_SHORT).show();
                } else {
                    registerUser();
                }
            }

        });

        // Must exist before registerCallback below and before any activity result arrives.
        callbackManager = CallbackManager.Factory.create();
        LoginButton buttonLogin = (LoginButton) findViewById(R.id.login_button);
        List<String> permissions = new ArrayList<>();
        permissions.add("public_profile");
        permissions.add("email");
        permissions.add("user_birthday");
        // Asks for the email permission so the Graph request below can return an email.
        buttonLogin.setReadPermissions(permissions);
        buttonLogin.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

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
                // Fetches the user's own Graph node using the new token. optString returns "" for
                // a missing field, so an account without an email reaches showNoEmailDialog.
                GraphRequest getFbEmailRequest = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        String email = object.optString("email");
                        String id = object.optString("id");
                        String firstName = object.optString("first_name");
                        String lastName = object.optString("last_name");
                        if (!email.equals("")) {
                            // The name sent is first and last name joined by one space, for
                            // example "Ann" and "Lee" become "Ann Lee".
                            registerSocialUser(id, "FB", firstName + " " + lastName, playerId, email, "");
                        } else {
                            showNoEmailDialog();
                        }

                    }
                });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,first_name,name,last_name,link,email,picture");
                getFbEmailRequest.setParameters(parameters);
                // Runs asynchronously; onCompleted passes the value playerId holds when the
                // response arrives.
                getFbEmailRequest.executeAsync();
            }

            @Override
            public void onCancel() {
                Log.d("FacebookException", "Cancel");
            }

            @Override
            public void onError(FacebookException exception) {
                Log.d("FacebookException", "exception:" + exception.getMessage());
            }
        });


        // Logs out any Facebook session on every onCreate, so the LoginButton always starts in the
        // logged-out state.
        LoginManager.getInstance().logOut();
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {

            }
        };

        // Keeps the first profile reported, because a non-null profile is never replaced.
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                if (profile == null)
                    profile = currentProfile;
            }
        };

        // Tracking starts here in onCreate and stops in onStop; nothing in onStart or onResume
        // starts it again.
        accessTokenTracker.startTracking();
        profileTracker.startTracking();

        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), Login_Activity.class);
                // CLEAR_TOP finishes any activities above an existing Login_Activity in the task
                // and brings it to the front. This activity is not finished here.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(intent);
            }
        });
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with activateApp in onResume, so Facebook app events mark this screen as inactive
        // while it is paused.
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {

            // When the request is interrupted, grantResults is empty; isAllowed then stays true
            // and no toast is shown.
            case smsPermissionRequestCode: {
                boolean isAllowed = true;
                if (grantResults.length > 0 && grantResults[0] != android.content.pm.PackageManager.PERMISSION_GRANTED)
                    isAllowed = false;
                if (!isAllowed)
                    Toast.makeText(this, getString(R.string.denied_permission_sms_messanger), Toast.LENGTH_LONG).show();

                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
        // Reports the screen to the app's tracker under the name "Login Screen".
        MyApp.getInstance().trackScreen("Login Screen");
    }


    @Override
    protected void onStop() {
        super.onStop();
        accessTokenTracker.stopTracking();
        profileTracker.stopTracking();

    }


}
