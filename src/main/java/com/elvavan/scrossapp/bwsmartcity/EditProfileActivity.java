/*
 * Lets the user edit the profile held in preferences and their profile photo. onCreate fills the
 * fields from preferences. Save validates the input and posts it through Volley, and the success
 * listener writes the returned user record back to preferences and closes the screen. Tapping the
 * image checks storage permission and then opens the gallery picker (request code 10).
 * onActivityResult decodes the chosen file, scales it and shows it, and ImageUploadTask uploads it
 * as a PNG on a worker thread. selectedBitmap is shared between the UI thread and that task, and
 * progressDialog is shared between the save click and the listeners that dismiss it.
 */
package com.elvavan.scrossapp.bwsmartcity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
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
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileActivity extends AppCompatActivity {

    /**
     * Bound to layout views in onCreate; save reads their text, and nothing else writes to them
     * after onCreate.
     */
    private EditText firstNameField;
    private EditText lastNameField;
    private EditText emailField;
    private EditText companyField;
    private EditText designationField;
    private EditText mobileField;
    private EditText cityField;
    private ImageView profileImageView;

    /**
     * Loaded from preferences in onCreate, overwritten from the fields on each save, then
     * overwritten again from the server record on success.
     */
    private String firstName;
    private String lastName;
    private String email;

    /**
     * Set to "ON" or "OFF" on save; when loaded from preferences it is compared to "ON" ignoring
     * case, so any other value, including empty, leaves the switch off.
     */
    private String notificationStatus;
    private String company;
    /**
     * address is what save sends (read from cityField); responseAddress is the server's returned
     * value, stored under the same "address" key that onCreate reads.
     */
    private String address;
    private String designation;
    private String responseAddress;
    private String mobile;
    private String profileComplete;

    private TextView saveButton;
    private Switch notificationSwitch;
    private EditProfileActivity activity;

    /**
     * Set only after decoding and scaling in onActivityResult and read by ImageUploadTask; while
     * null, doInBackground skips the upload.
     */
    private Bitmap selectedBitmap;
    private String imagePath;
    /**
     * Created in onCreate and replaced by a fresh dialog on each save; the Volley listeners
     * dismiss whichever instance is current.
     */
    private ProgressDialog progressDialog;
    /**
     * PNG bytes of the most recent upload, filled in on the worker thread.
     */
    private byte[] imageBytes;

    /**
     * A new listener is built for each request. Only a "success" value equal to the string "true"
     * counts; then the first object of "data" is copied into fields and preferences under the same
     * keys onCreate reads. Any exception while parsing (missing key, empty array) is swallowed, so
     * nothing is stored and the screen stays open.
     */
    private Response.Listener<JSONObject> createSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Log.d("EditProfileActivity", "Response : " + response);
                try {
                    // A missing "success" key throws JSONException, which the empty catch below
                    // absorbs; a value other than "true" shows no message and keeps the screen
                    // open.
                    if (response.getString("success").equals("true")) {

                        Toast.makeText(activity, "Your profile updated successfully",
                                Toast.LENGTH_SHORT).show();

                        JSONObject user = response.getJSONArray("data").getJSONObject(0);
                        firstName = user.getString("user_first_name");
                        lastName = user.getString("user_last_name");
                        email = user.getString("email");
                        notificationStatus = user.getString("notifcation_status");
                        designation = user.getString("designation");
                        company = user.getString("company");
                        responseAddress = user.getString("address");
                        mobile = user.getString("mobile");
                        profileComplete = user.getString("is_profile_complete");

                        PrefsHelper.putString(activity, "address", responseAddress);
                        PrefsHelper.putString(activity, "first_name", firstName);
                        PrefsHelper.putString(activity, "last_name", lastName);
                        PrefsHelper.putString(activity, "email", email);
                        PrefsHelper.putString(activity, "notifcation_status", notificationStatus);
                        PrefsHelper.putString(activity, "company", company);
                        PrefsHelper.putString(activity, "mobile", mobile);
                        PrefsHelper.putString(activity, "designation", designation);
                        PrefsHelper.putString(activity, "profile_completed", profileComplete);

                        // When the profile had to be completed first, continue to the main menu
                        if (PrefsHelper.loginRequired) {
                            // Clearing the flag first means the next opening of this screen shows
                            // the back icon again, because onCreate checks the same flag.
                            PrefsHelper.loginRequired = false;
                            Intent homeIntent = new Intent(activity, Menu_Activity.class);
                            startActivity(homeIntent);
                        }

                        // Finishes in both cases; with loginRequired the menu activity has already
                        // been started, so it takes this screen's place.
                        finish();
                    }
                } catch (Exception ex) {
                }

                // Placed after the try, so the dialog closes on success, on a non-"true" response
                // and on a swallowed parse error alike.
                progressDialog.dismiss();
            }
        };
    }

    /**
     * Every Volley failure, whether a timeout, an HTTP error or no network, produces the same
     * connection message.
     */
    private Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(activity, "Please check your Internet Connection and try again",
                        Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        };
    }

    /**
     * The longer side is set to maxSize and the other follows the aspect ratio. For example, a
     * 1200x800 source gives ratio 1.5, so maxSize 200 yields 200x133, and 800x1200 yields 133x200.
     */
    public Bitmap scaleBitmap(Bitmap source, int maxSize)
    {
        // Determine the constrained dimension, which determines both dimensions.
        int width = 0;
        int height = 0;
        float aspectRatio = (float) source.getWidth() / source.getHeight();
        // A square source (ratio exactly 1) goes to the else branch, so 500x500 becomes 200x200.
        // The casts truncate, so 133.33 becomes 133. Smaller sources are enlarged, so 100x50
        // becomes 200x100.
        if (aspectRatio > 1) {
            width = maxSize;
            height = (int) (maxSize / aspectRatio);
        } else {
            width = (int) (maxSize * aspectRatio);
            height = maxSize;
        }

        return Bitmap.createScaledBitmap(source, width, height, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 10 is the one both picker launches use; a cancelled pick returns another result
        // code and is ignored.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            Uri pickedImage = data.getData();
            imagePath = getImagePath(pickedImage);

            // The path comes from the MediaStore DATA column. The image is decoded at full size
            // and then scaled; one with no path or that does not decode is not taken. The upload
            // task reads selectedBitmap, so scaling must happen before execute.
            selectedBitmap = BitmapFactory.decodeFile(imagePath);
            if (selectedBitmap == null) {
                return;
            }
            selectedBitmap = scaleBitmap(selectedBitmap, 200);

            profileImageView.setImageBitmap(selectedBitmap);
            // Passed as the task's only parameter; doInBackground reads it as params[0].
            String userid = PrefsHelper.getString(activity, "userid");
            // A new task is created for each pick, because an AsyncTask instance can be executed
            // only once.
            new ImageUploadTask().execute(userid);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStatusBarColor exists only from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.yellow));
        }

        setContentView(R.layout.activity_edit_profile);

        firstNameField = (EditText) findViewById(R.id.firstName);
        lastNameField = (EditText) findViewById(R.id.lastName);
        emailField = (EditText) findViewById(R.id.email);
        companyField = (EditText) findViewById(R.id.company);
        designationField = (EditText) findViewById(R.id.designation);
        cityField = (EditText) findViewById(R.id.city);
        mobileField = (EditText) findViewById(R.id.mobile);
        profileImageView = (ImageView) findViewById(R.id.userImage);
        notificationSwitch = (Switch) findViewById(R.id.switch1);

        saveButton = (TextView) findViewById(R.id.save);
        // Assigned before any listener or PrefsHelper call, since all of them use this reference.
        activity = EditProfileActivity.this;


        profileImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only write permission is checked. If it is missing, both read and write are
                // requested under code 17, and onRequestPermissionsResult opens the picker once
                // permission is granted.
                if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    String[] requestPermissions = new String[]{
                            android.Manifest.permission.READ_EXTERNAL_STORAGE,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                    };

                    ActivityCompat.requestPermissions(activity, requestPermissions, 17);
                } else {
                    // The pick result returns to onActivityResult under request code 10.
                    Intent imageChooserIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    imageChooserIntent.setType("image/*");
                    startActivityForResult(imageChooserIntent, 10);
                }
            }
        });

        // An empty stored URL means no photo has been uploaded, so the default drawable is shown.
        String imageUrl = PrefsHelper.getString(activity, "image");
        if (!imageUrl.equalsIgnoreCase("")) {
           // Both caches are skipped because an upload always stores the same URL,
           // user_<userid>.png; a cached copy would show the old photo.
           Picasso.with(activity)
                   .load(imageUrl)
                   .memoryPolicy(MemoryPolicy.NO_CACHE )
                   .networkPolicy(NetworkPolicy.NO_CACHE)
                   .placeholder(R.drawable.default_menu)
                   .error(R.drawable.default_menu)
                   .into(profileImageView);
        } else {
            profileImageView.setImageResource(R.drawable.default_menu);
        }

        firstName = PrefsHelper.getString(activity, "first_name");
        lastName = PrefsHelper.getString(activity, "last_name");
        email = PrefsHelper.getString(activity, "email");
        company = PrefsHelper.getString(activity, "company");
        designation = PrefsHelper.getString(activity, "designation");
        notificationStatus = PrefsHelper.getString(activity, "notifcation_status");
        mobile = PrefsHelper.getString(activity, "mobile");
        address = PrefsHelper.getString(activity, "address");

        // Any stored value other than "ON" (case-insensitive) leaves the switch off.
        if (notificationStatus.equalsIgnoreCase("ON")) {
            notificationSwitch.setChecked(true);
        } else {
            notificationSwitch.setChecked(false);
        }

        companyField.setText(company);
        firstNameField.setText(firstName);
        lastNameField.setText(lastName);
        emailField.setText(email);
        designationField.setText(designation);
        cityField.setText(address);
        mobileField.setText(mobile);

        if (PrefsHelper.getString(activity, "notifcation_status").equalsIgnoreCase("on")) {
            notificationSwitch.setChecked(true);
        } else {
            notificationSwitch.setChecked(false);
        }

        // Not cancelable, so Back cannot close it while it is shown.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView title = (TextView) findViewById(R.id.toolbar_title);
        title.setText("Edit Profile");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // When loginRequired is set, the back icon is removed so the profile has to be saved
        // first; the navigation listener below is still attached.
        if (PrefsHelper.loginRequired) {
            toolbar.setNavigationIcon(null);
        } else {
            toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_chevron_left_black_24dp));
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Validation runs in order: first name, mobile, email presence, email format, company,
        // designation, network. The first failure shows a toast and sends nothing. Last name and
        // address are optional. Only email is trimmed before sending; company and designation are
        // trimmed just for the emptiness test, and a first name of spaces passes.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                firstName = firstNameField.getText().toString();
                lastName = lastNameField.getText().toString();
                email = emailField.getText().toString().trim();
                company = companyField.getText().toString();
                designation = designationField.getText().toString();
                address = cityField.getText().toString();
                mobile = mobileField.getText().toString();
                if (notificationSwitch.isChecked()) {
                    notificationStatus = "ON";
                } else {
                    notificationStatus = "OFF";
                }

                if (firstName.isEmpty()) {
                    Toast.makeText(activity, "Please enter your first name",
                            Toast.LENGTH_SHORT).show();
                } else if (mobile.isEmpty() || !Validator.isValidMobile(mobile)) {
                    Toast.makeText(activity, "Please enter your correct mobile number",
                            Toast.LENGTH_SHORT).show();
                } else if (email.isEmpty()) {
                    Toast.makeText(activity, "Please enter your email",
                            Toast.LENGTH_SHORT).show();
                } else if (!email.isEmpty() && !Validator.isValidEmail(email)) {
                    Toast.makeText(activity, "Please enter your correct email",
                            Toast.LENGTH_SHORT).show();
                } else if (company.trim().isEmpty()) {
                    Toast.makeText(activity, "Please enter your company name",
                            Toast.LENGTH_SHORT).show();
                } else if (designation.trim().isEmpty()) {
                    Toast.makeText(activity, "Please enter your designation",
                            Toast.LENGTH_SHORT).show();
                } else if (!NetworkUtils.isNetworkAvailable(activity)) {
                    Toast.makeText(activity, "Please check your Internet Connection and try again  ",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // This replacement dialog does not call setCancelable(false), so Back can
                    // close it while the request is pending.
                    progressDialog = new ProgressDialog(activity);
                    progressDialog.setMessage("Loading...");
                    progressDialog.show();
                    // A new request queue is created on every save.
                    RequestQueue requestQueue = Volley.newRequestQueue(activity);

                    // Keys are the server's parameter names; userid comes from preferences, not
                    // from a field.
                    Map<String, String> params = new HashMap<>();
                    params.put("userid", PrefsHelper.getString(activity, "userid"));
                    params.put("user_fname", firstName);
                    params.put("user_lname", lastName);
                    params.put("emailid", email);
                    params.put("company", company);
                    params.put("designation", designation);
                    params.put("notistatus", notificationStatus);
                    params.put("mobile", mobile);
                    params.put("address", address);

                    // Fresh success and error listeners are attached to each request.
                    ApiRequest req = new ApiRequest(Request.Method.POST, ApiConstants.BASE_URL
                            + ApiConstants.UPDATE_PROFILE_PATH, params, createSuccessListener(), createErrorListener());
                    requestQueue.add(req);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 17 is the code used by the image click listener; other codes do nothing beyond the super
        // call.
        switch (requestCode) {
            case 17: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent imageChooserIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(imageChooserIntent, 10);
                } else {
                    Toast.makeText(getApplicationContext(), "PERMISSION_DENIED", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    /**
     * Turns a picked content URI into a file path by reading the MediaStore DATA column.
     * managedQuery ties the cursor to the activity's lifecycle, so it is not closed here. Returns
     * null when the query yields no cursor.
     */
    public String getImagePath(Uri uri) {
        String path = null;
        String[] projection = new String[]{MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);

        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            path = cursor.getString(column_index);
        }

        return path;
    }

    /**
     * doInBackground and uploadImage run on a worker thread, and onPostExecute on the UI thread.
     * The result string is either the server's response body or one of two plain-text fallbacks.
     */
    private class ImageUploadTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected String doInBackground(String... params) {

            // Not JSON, so if it is returned, onPostExecute only logs a parse exception.
            String message = "message:profile photo not uploaded";
            if (selectedBitmap != null) {
                message = uploadImage(params[0]);
            }
            return message;
        }

        private String uploadImage(String userid) {

            // Returned when the request throws IOException or there is no response; it too fails
            // JSON parsing and produces no toast.
            String message = "there is some problem";
            try {
                HttpClient client = new DefaultHttpClient();
                // The userid goes both into the query string and into the part's file name,
                // user_<userid>.png, under the part name "userfile".
                HttpPost httpPost = new HttpPost(ApiConstants.BASE_URL + ApiConstants.UPLOAD_IMAGE_PATH + "?userid=" + userid);
                MultipartEntity entity = new MultipartEntity();

                ByteArrayOutputStream bao = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                selectedBitmap.compress(Bitmap.CompressFormat.PNG, 100, bao);
                imageBytes = bao.toByteArray();

                ByteArrayBody bab = new ByteArrayBody(imageBytes, "user_" + userid + ".png");
                entity.addPart("userfile", bab);

                httpPost.setEntity(entity);
                HttpResponse response = client.execute(httpPost);
                if (response != null) {
                    message = EntityUtils.toString(response.getEntity());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return message;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("imageuploadresult", result);
            try {
                // Expects a JSON array whose first object has "status" and "Message" (capital M).
                JSONArray jsonArray = new JSONArray(result);
                JSONObject object = jsonArray.getJSONObject(0);
                String status = object.getString("status");
                String message = object.getString("Message");
                // On "Success", ignoring case, it stores the predictable photo URL under "image",
                // which onCreate loads next time. Any other status only shows the server's
                // message.
                if (status.equalsIgnoreCase("Success")) {

                    String userid = PrefsHelper.getString(activity, "userid");
                    String userimage = ApiConstants.BASE_URL + "/uploads/user/user_" + userid + ".png";
                    Log.d("userimage", userimage);
                    PrefsHelper.putString(activity, "image", userimage);
                    progressDialog.dismiss();
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                // Non-JSON bodies, including both fallbacks, end here and show nothing to the
                // user.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports this screen by name to the app's tracker each time it resumes.
        MyApp.getInstance().trackScreen("Edit Profile Screen");
    }
}
