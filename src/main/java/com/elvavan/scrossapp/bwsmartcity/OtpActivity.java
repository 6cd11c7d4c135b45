/*
 * Verifies a one-time code for a user whose name, email, mobile and player id arrive as intent
 * extras, then stores the returned profile in preferences and opens either profile editing or the
 * main menu. The code reaches verifyOtp in one of two ways: the submit button reads the input
 * field, or SmsReceiver pulls a six-character first word from a matching SMS and posts it through
 * the handler. A countdown started in onCreate keeps the resend button hidden until it finishes.
 * resendOtp posts a resend request, and its response raises the resend counter and restarts the
 * countdown, up to maxResendAttempts. Both request kinds share one response-listener factory that
 * branches on an action string.
 */
package com.elvavan.scrossapp.bwsmartcity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsMessage;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OtpActivity extends AppCompatActivity {
    /**
     * Static, so it holds the view from the most recently created instance; onCreate assigns it,
     * the SMS handler writes the code into it, and the submit button reads it.
     */
    public static EditText otpInput;
    TextView submitButton;
    /**
     * Each resendOtp or verifyOtp call replaces it with a new dialog; the listeners dismiss
     * whichever dialog the field holds when the response arrives.
     */
    public static ProgressDialog progressDialog;
    TextView resendButton;
    LinearLayout progressBar;
    TextView progressTimeText;
    TextView waitingText;
    private CountDownTimer resendTimer;
    /**
     * Registered for SMS broadcasts in onCreate and unregistered in onDestroy, so it only delivers
     * codes while this activity exists.
     */
    private SmsReceiver smsReceiver = new SmsReceiver();
    private String name;
    private String email;
    private String mobile;
    private String playerId;
    private Context context;
    private String enteredOtp;
    /**
     * A 30 000 ms countdown with a 1 000 ms tick, so onTick runs about once a second and shows
     * values from about 30 down before onFinish reveals the resend button.
     */
    private final long timeoutMillis = 1000 * 30;
    private final long tickMillis = 1000;
    /**
     * resendOtp refuses once resendCount reaches this value, and the count only rises when a
     * resend response arrives. With 3, clicks one to three send requests that move the count
     * 0→1→2→3, and the fourth click hides the button. A failed request goes to the error listener
     * and does not count.
     */
    private final int maxResendAttempts = 3;

    private int resendCount = 0;
    // Fills in the OTP read from the incoming SMS and submits it for verification
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Only what == 100 is handled, the value SmsReceiver sets. The handler is built during
            // field initialisation on the main thread, so the view updates below run there.
            switch (msg.what) {
                case 100: {
                    otpInput.setText(msg.getData().getString("message"));
                    resendButton.setVisibility(View.GONE);
                    waitingText.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    progressTimeText.setVisibility(View.GONE);
                    // Verifies the code from the message bundle itself, after hiding the resend
                    // button and the countdown views.
                    verifyOtp(context, msg.getData().getString("message"));
                    break;
                }
            }
        }
    };

    /**
     * Builds the success listener for both requests. Action "menu" marks a verify response; any
     * other value (resendOtp passes "resend") marks a resend acknowledgment. The dialog is
     * dismissed first. Any exception while handling, such as a Gson mismatch or an empty users
     * list hitting get(0), is caught and only printed.
     */
    private Response.Listener<JSONObject> createResponseListener(final String action) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.d("response , ", action + " :  " + jsonObject.toString());
                progressDialog.dismiss();
                try {

                    if (action.equalsIgnoreCase("menu")) {
                        UserResponse userResponse = new Gson().fromJson(jsonObject.toString(), UserResponse.class);
                        // Success is the string "true", compared ignoring case; anything else
                        // shows the mismatch toast and leaves the screen open for another attempt.
                        if (userResponse.getSuccess().equalsIgnoreCase("true")) {

                            // The first entry in the users list supplies all the profile values
                            // stored below.
                            String userId = userResponse.getUsers().get(0).getUserId();
                            String userName = userResponse.getUsers().get(0).getUsername();
                            String firstName = userResponse.getUsers().get(0).getFirstName();
                            String lastName = userResponse.getUsers().get(0).getLastName();

                            String email = userResponse.getUsers().get(0).getEmail();
                            String mobileNo = userResponse.getUsers().get(0).getMobile();
                            String notification = userResponse.getUsers().get(0).getNotificationStatus();
                            String imgUrl = userResponse.getUsers().get(0).getImage();
                            String designation = userResponse.getUsers().get(0).getDesignation();
                            String company = userResponse.getUsers().get(0).getCompany();
                            String status = userResponse.getUsers().get(0).getUserStatus();
                            String profile_completed = userResponse.getUsers().get(0).getProfileComplete();
                            String scross_id = userResponse.getUsers().get(0).getSocialId();

                            // Marks the login as done, then stores the profile under fixed
                            // preference keys, whose spellings must match wherever they are read
                            // back.
                            PrefsHelper.putString(context, "login_status", "yes");

                            PrefsHelper.putString(context, "userid", userId);

                            PrefsHelper.putString(context, "username", userName);
                            PrefsHelper.putString(context, "first_name", firstName);
                            PrefsHelper.putString(context, "last_name", lastName);
                            PrefsHelper.putString(context, "email", email);
                            PrefsHelper.putString(context, "mobile", mobileNo);

                            PrefsHelper.putString(context, "notifcation_status", notification);
                            PrefsHelper.putString(context, "image", imgUrl);
                            PrefsHelper.putString(context, "company", company);
                            PrefsHelper.putString(context, "designation", designation);
                            PrefsHelper.putString(context, "user_status", status);

                            PrefsHelper.putString(context, "profile_completed", profile_completed);


                            // Only "NO", ignoring case, routes to EditProfileActivity; any other
                            // value goes to Menu_Activity with loginRequired cleared.
                            if (profile_completed.equalsIgnoreCase("NO")) {
                                // onboarding goes on: the first profile save opens the menu
                                PrefsHelper.loginRequired = true;

                                Intent myIntent_profile = new Intent(getApplicationContext(), EditProfileActivity.class);
                                // NEW_TASK with CLEAR_TASK removes this activity and everything
                                // below it from the back stack, so pressing back on the next
                                // screen never returns to code entry.
                                myIntent_profile.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(myIntent_profile);
                                finish();
                            } else {
                                PrefsHelper.loginRequired = false;

                                Intent myIntent = new Intent(getApplicationContext(), Menu_Activity.class);
                                myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(myIntent);
                                finish();
                            }


                        } else {
                            Toast.makeText(context, "Provided email & otp does not match.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // A resend was acknowledged: count it, hide the resend button, show the
                        // waiting views and restart the same 30-second countdown.
                        resendCount++;
                        resendButton.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        waitingText.setVisibility(View.VISIBLE);
                        progressTimeText.setVisibility(View.VISIBLE);
                        resendTimer.start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
    }

    /**
     * Dismisses the dialog and shows a toast with Volley's message appended straight after the
     * text. Both requests use it, so a failed resend leaves resendCount unchanged.
     */
    private Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();
                Toast.makeText(context, "Connection slow" + volleyError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        };
    }

    /**
     * Needs connectivity. Sends name, email and mobile to the resend endpoint behind a
     * non-cancelable dialog, using a new RequestQueue for each call.
     */
    public void resendOtp(){
        if (NetworkUtils.isNetworkAvailable(context)) {
            // At the limit the button is hidden and no request is sent.
            if(resendCount>=maxResendAttempts){
                resendButton.setVisibility(View.GONE);
                Toast.makeText(this,"A few deep breaths and you shall recieve your OTP via SMS",Toast.LENGTH_SHORT).show();
            }else{
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Resend Otp...");
            progressDialog.setCancelable(false);
            progressDialog.show();

            RequestQueue queue = Volley.newRequestQueue(context);
            Map<String, String> params = new HashMap<String, String>();

            params.put("fname", name);
            params.put("emailid", email);
            params.put("mobile", mobile);

            ApiRequest request = new ApiRequest(Request.Method.POST, ApiConstants.BASE_URL + ApiConstants.RESEND_OTP,
                    params, createResponseListener("resend"), createErrorListener());
            Log.d("URLs", request.toString());
            queue.add(request);
        }} else {
            Toast.makeText(context, "Please check your Internet Connection and try again  ", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the code with the user's details and player id. The context parameter is only used for
     * the connectivity check; the dialog, queue and toast use the activity's own context field.
     * The code is sent whatever its content, even empty, and the server's success flag decides the
     * outcome.
     */
    public void verifyOtp(Context context, String otpEntered) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            progressDialog = new ProgressDialog(this.context);
            progressDialog.setMessage("Resend Otp...");
            progressDialog.setCancelable(false);
            progressDialog.show();

            RequestQueue queue = Volley.newRequestQueue(this.context);
            Map<String, String> params = new HashMap<String, String>();

            params.put("fname", name);
            params.put("emailid", email);
            params.put("mobile", mobile);
            params.put("playerid", playerId);
            params.put("otp", otpEntered);

            ApiRequest request = new ApiRequest(Request.Method.POST, ApiConstants.BASE_URL + "otp_verify.php",
                    params, createResponseListener("menu"), createErrorListener());
            Log.d("URLs", request.toString());
            queue.add(request);
        } else {
            Toast.makeText(this.context, "Please check your Internet Connection and try again  ", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both window settings must come before setContentView; requestWindowFeature in particular
        // cannot be applied after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_otp);

        context = this;

        Intent myIntent = getIntent();
        // Missing extras leave these fields null, and they go into the request maps as null.
        if (myIntent != null) {
            name = myIntent.getStringExtra("Name");
            email = myIntent.getStringExtra("email");
            mobile = myIntent.getStringExtra("mobile");
            playerId = myIntent.getStringExtra("playerid");

        }

        otpInput = (EditText) findViewById(R.id.otpEditText);
        submitButton = (TextView) findViewById(R.id.submitBtn);
        progressBar = (LinearLayout) findViewById(R.id.progressBar);
        progressTimeText = (TextView) findViewById(R.id.progressTime);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enteredOtp = otpInput.getText().toString();
                verifyOtp(context, enteredOtp);
            }
        });

        resendButton = (TextView) findViewById(R.id.resendOtpBtn);
        // Hidden until the first countdown finishes.
        resendButton.setVisibility(View.GONE);

        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               resendOtp();
            }
        });
        // Catches every SMS broadcast while the activity lives; delivery needs the app to hold the
        // SMS receive permission.
        registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
        progressBar = (LinearLayout) findViewById(R.id.progressBar);
        // waitingText is assigned only here, so this lookup must come before the timer or the
        // handler can touch it.
        waitingText = (TextView) findViewById(R.id.textView3);
        progressTimeText = (TextView) findViewById(R.id.progressTime);

        // Started at once, so the resend button first appears after 30 seconds.
        resendTimer = new ResendCountdownTimer(timeoutMillis, tickMillis);
        resendTimer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate. Cancelling the timer stops onTick and onFinish
        // from touching views of a finished activity.
        unregisterReceiver(smsReceiver);
        resendTimer.cancel();
    }


    @Override
    protected void onResume() {
        super.onResume();
        MyApp.getInstance().trackScreen("OTP Screen");
    }

    /**
     * Each tick shows the seconds left through the waiting_for_sms format string. The finish
     * reveals the resend button and input and hides the progress views. One instance is kept in
     * resendTimer, and each start() call runs it again from the full duration.
     */
    public class ResendCountdownTimer extends CountDownTimer {

        public ResendCountdownTimer(long timeoutMillis, long tickMillis) {
            super(timeoutMillis, tickMillis);
        }

        @Override
        public void onFinish() {
            resendButton.setVisibility(View.VISIBLE);
            otpInput.setVisibility(View.VISIBLE);
            waitingText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            progressTimeText.setVisibility(View.GONE);
        }

        @Override
        public void onTick(long millisUntilFinish) {
            // Integer division truncates, so 29 600 ms left shows as 29.
            String waitingTime = String.format(getResources().getString(R.string.waiting_for_sms), millisUntilFinish / 1000);
            progressTimeText.setText(waitingTime);
        }
    }

    /**
     * Scans each PDU in the SMS broadcast and keeps messages whose sender address contains a fixed
     * tag. A six-character first word of the body is forwarded to the handler as message 100.
     * Errors within one message are swallowed so the loop goes on; an error reading the PDUs
     * themselves is logged.
     */
    public class SmsReceiver extends BroadcastReceiver {
        private final String tag = SmsReceiver.class.getSimpleName();

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                try {
                    Object[] pdus = (Object[]) bundle.get("pdus");
                    for (Object pdu : pdus) {
                        SmsMessage msg = SmsMessage.createFromPdu((byte[]) pdu);
                        String sender = msg.getDisplayOriginatingAddress();
                        if (bundle != null) {
                            try {
                                Message message = Message.obtain();
                                String msgBody = msg.getDisplayMessageBody();
                                if (sender.contains("BWSSSA")) {
                                    Log.e(tag, "Received SMS, Sender: " + sender);
                                    // The first word of the SMS body is expected to be the 6-digit OTP
                                    String[] codes = msgBody.split(" ", 2);
                                    // Example: the body "123456 is your code" splits into "123456"
                                    // and "is your code". A body with no space yields the whole
                                    // body as the code, which passes only if it is six characters
                                    // long.
                                    String code = codes[0];
                                    String rest = codes.length > 1 ? codes[1] : "";
                                    if (code.length() == 6) {
                                        message.what = 100;
                                        Bundle messageBundle = new Bundle();
                                        messageBundle.putString("message", code);
                                        message.setData(messageBundle);
                                        // Queues the code on the handler instead of updating views
                                        // and starting verification inside onReceive.
                                        handler.sendMessage(message);
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e(tag, "Exception: " + e.getMessage());
                }
            }
        }
    }
}
