/*
 * Shows one award winner's profile, received through Intent extras, and lets the user like it,
 * share it, and read or post comments. onCreate reads the extras, fills the views, loads a screen
 * background image on an AsyncTask and the comment list through Volley, then wires the buttons.
 * The likeAction field links the like button and the like response listener: each tap sends its
 * current value, and each successful response flips it so the next tap sends the opposite action.
 * The comments list backs the CommentAdapter; loadComments replaces its contents and postComment
 * appends to it. Going back opens AwardDetailsActivity with the category extras this screen
 * received, then finishes this screen.
 */
package com.elvavan.scrossapp.bwsmartcity;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.elvavan.scrossapp.R;
import com.elvavan.scrossapp.adapter.CommentAdapter;
import com.elvavan.scrossapp.common.ApiConstants;
import com.elvavan.scrossapp.common.PrefsHelper;
import com.elvavan.scrossapp.model.AwardComment;
import com.elvavan.scrossapp.util.ApiRequest;
import com.elvavan.scrossapp.util.NetworkUtils;
import com.squareup.picasso.Picasso;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AwardWinnerProfile extends AppCompatActivity {

    RecyclerView commentRecyclerView;

    private ProgressDialog progressDialog;
    private CommentAdapter commentAdapter;

    /**
     * Backing list of the CommentAdapter. The code edits it in place and then calls
     * notifyDataSetChanged, so the adapter must keep this same list object.
     */
    ArrayList<AwardComment> comments;
    private Context context;
    ImageView backButton;
    boolean loaded = true;
    ImageView likeButton, shareButton;
    private ImageView postCommentButton;
    private EditText commentEditText;
    private TextView likeCountView;
    /**
     * requestUrl is rebuilt by both loadComments and postComment. commentText is set by the post
     * button handler before postComment reads it.
     */
    String userId = "", eventId = "", requestUrl = "", commentText = "";


    /**
     * Winner id taken from the "winnerId" extra. It goes into both comment URLs and into the like
     * request parameters.
     */
    public String winnerId = "";
    String loggedUserId = "", profileImageUrl = "",
            profileName = "", profileFunction = "", profileDescription = "", winnerCategoryImageUrl = "", winnerCategoryName = "", likeCount = "", likeStatus = "";
    /**
     * Value sent as the "action" parameter on the next like tap. onCreate sets it from likeStatus,
     * where "yes" gives "unlike", and each successful like response flips it.
     */
    String likeAction = "unlike";

    ImageView profileImageView, winnerCategoryImageView;
    TextView profileNameView, profileFunctionView, profileDescriptionView, winnerCategoryNameView, pageTitleView;
    RelativeLayout topBackLayout;
    RelativeLayout screenLayout;
    Bitmap backgroundBitmap;
    /**
     * These three category values and the two winnerCategory fields are kept only so onBackPressed
     * can hand them back to AwardDetailsActivity.
     */
    private String categoryId;
    private String categoryWinnerCount;
    private String categoryDescription;

    /**
     * Builds a new listener for each like request. It updates the icon, the shown count and
     * likeAction from the server's reply.
     */
    private Response.Listener<JSONObject> createLikeListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleLikeResponse(response);
            }

            private void handleLikeResponse(JSONObject response) {
                try {
                    try {
                        //on success
                        if (response.getString("success").equalsIgnoreCase("true")) {
                            // The server reports which action it actually applied. The branch
                            // below follows that report, not the value that was sent.
                            likeAction = response.getString("action");
                            if (likeAction.equalsIgnoreCase("like")) {
                                likeButton.setImageResource(R.drawable.like_72);
                                // The count is read from the displayed text, not from the
                                // likeCount field. For example, "4" becomes "5". Text that is not
                                // a number throws, the catch below logs it, and no toast is shown.
                                int mlikecount = Integer.parseInt(likeCountView.getText().toString()) + 1;
                                likeCountView.setText(String.valueOf(mlikecount));
                                // After a like is applied, the next tap sends "unlike".
                                likeAction = "unlike";
                            } else {
                                likeButton.setImageResource(R.drawable.unlike_72);
                                int mlikecount = Integer.parseInt(likeCountView.getText().toString()) - 1;
                                likeCountView.setText(String.valueOf(mlikecount));
                                // After an unlike is applied, the next tap sends "like"; a shown
                                // count of "5" becomes "4".
                                likeAction = "like";
                            }
                            // The toast text comes from the first element of the "data" array. If
                            // that array is missing, the icon and count are already updated and
                            // only the exception is logged.
                            Toast.makeText(context, "" + response.getJSONArray("data").getJSONObject(0).getString("message"), Toast.LENGTH_SHORT).show();

                        } else {
                            // On failure the icon, the count and likeAction stay as they were, so
                            // the same action is sent again on the next tap.
                            Toast.makeText(context, "" + response.getString("error"), Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        Log.d("exc", "" + e.getMessage());
                    }

                } catch (Exception e) {
                    Log.d("exc", e.getMessage());
                }
            }
        };
    }

    /**
     * Every Volley failure, including error replies from the server, gives this same connectivity
     * toast and changes no state.
     */
    private Response.ErrorListener createLikeErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, "Please check your Internet Connection and try again   ", Toast.LENGTH_SHORT).show();
            }
        };
    }

    /**
     * Fetches all comments for winnerId as the logged-in user and replaces the list contents. The
     * query values go in the URL even though the request uses POST.
     */
    public void loadComments() {
        loggedUserId = PrefsHelper.getString(context, "userid");
        requestUrl = ApiConstants.BASE_URL + ApiConstants.WINNER_COMMENTS + "?userid=" + loggedUserId + "&winnerid=" + winnerId;

        StringRequest CommentRequest = new StringRequest(Request.Method.POST, requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d("res: ", "" + response);

                        progressDialog.dismiss();
                        try {

                            JSONObject responseObject = new JSONObject(response);
                            JSONObject commentObject = null;
                            if (responseObject.getString("success").equalsIgnoreCase("true")) {
                                responseObject.getJSONArray("data");

                                // The list is cleared first, so a reload replaces the comments
                                // instead of duplicating them.
                                comments.clear();
                                for (int i = 0; i < responseObject.getJSONArray("data").length(); i++) {
                                    commentObject = responseObject.getJSONArray("data").getJSONObject(i);
                                    // Each comment keeps seven strings in constructor order: id,
                                    // user name, user image, text, time, like count and the
                                    // current user's like status.
                                    comments.add(new AwardComment(commentObject.getString("social_comment_id"), commentObject.getString("social_comment_user_name"), commentObject.getString("social_comment_user_image"), commentObject.getString("social_comment"), commentObject.getString("social_comment_time"), commentObject.getString("social_comment_like"), commentObject.getString("mylikestatus")));

                                }
                            } else {
                                Toast.makeText(context, "" + responseObject.getString("error"), Toast.LENGTH_SHORT).show();


                            }
                            commentAdapter.notifyDataSetChanged();
                            progressDialog.dismiss();
                        } catch (Exception e) {
                            e.getStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError err) {
                        System.out.println("Something went wrong!");
                        err.printStackTrace();
                        progressDialog.dismiss();
                    }
                });
        // Each call creates a new Volley request queue for this single request.
        Volley.newRequestQueue(context).add(CommentRequest);
    }

    /**
     * Sends one comment for winnerId. The argument is replaced by the URL-encoded commentText
     * field, so commentText must be set before the call, as the post button handler does.
     */
    public void postComment(String comment) {
        try {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            userId = PrefsHelper.getString(context, "userid");
            eventId = PrefsHelper.getString(context, "eventid");
            // Encoding keeps the comment from breaking the query string. For example, "a b&c"
            // becomes "a+b%26c". If encoding throws, the argument is used as passed.
            comment = URLEncoder.encode(commentText, "utf-8");
        } catch (Exception e) {
            e.getStackTrace();
        }
        // The user id and event id come from PrefsHelper under the keys "userid" and "eventid".
        // The encoded comment is then added as a query parameter.
        requestUrl = ApiConstants.BASE_URL + ApiConstants.POST_WINNER_COMMENT + "?userid=" + userId + "&eventid=" + eventId + "&comment=" + comment + "&winnerid=" + winnerId;
        Log.d("path", requestUrl);


        StringRequest CommentRequest = new StringRequest(Request.Method.POST, requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d("res: ", "" + response);
                        // The keyboard is hidden as soon as any reply arrives, whether the post
                        // worked or not.
                        PrefsHelper.hideKeyboard(context);

                        progressDialog.dismiss();

                        try {
                            JSONObject responseObject = new JSONObject(response);
                            JSONObject commentObject = null;
                            if (responseObject.getString("success").equalsIgnoreCase("true")) {
                                // The input is cleared only on success, so a failed post leaves
                                // the text in place for another try.
                                commentEditText.setText("");
                                commentEditText.clearFocus();
                                for (int i = 0; i < responseObject.getJSONArray("data").length(); i++) {
                                    commentObject = responseObject.getJSONArray("data").getJSONObject(i);
                                    // Returned comments are appended to the list without a reload.
                                    // The last two fields, like count and like status, are empty
                                    // strings.
                                    comments.add(new AwardComment(commentObject.getString("social_comment_user_id"), commentObject.getString("social_comment_user_name"), commentObject.getString("social_comment_user_image"), commentObject.getString("social_comment"), commentObject.getString("social_comment_time"), "", ""));
                                }
                                commentAdapter.notifyDataSetChanged();

                            } else {
                                //show error
                                Toast.makeText(context, "" + responseObject.getString("error"), Toast.LENGTH_SHORT).show();
                                progressDialog.dismiss();
                            }
                        } catch (Exception e) {
                            Log.d("ex", e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError err) {
                        System.out.println("Something went wrong!");
                        err.printStackTrace();
                        progressDialog.dismiss();
                    }
                });
        Volley.newRequestQueue(context).add(CommentRequest);
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, the details screen is started again with the received
        // category extras so it can rebuild, and this activity finishes.
        super.onBackPressed();
        Intent intent = new Intent(this, AwardDetailsActivity.class);
        intent.putExtra("categoryId", categoryId);
        intent.putExtra("categoryName", winnerCategoryName);
        intent.putExtra("categoryWinnerCount", categoryWinnerCount);
        intent.putExtra("categoryImage", winnerCategoryImageUrl);
        intent.putExtra("categoryDescription", categoryDescription);
        startActivity(intent);
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStatusBarColor exists only from API 21, so older devices keep their default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setStatusBarColor(this.getResources().getColor(R.color.yellow));
        }

        setContentView(R.layout.activity_award_winner_profile);

        context = this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        // The title starts as the selected menu name; it is replaced by the category name further
        // down.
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

        Intent intent = getIntent();
        // Extras read with a default ("" for image, function and description, "0" for likeCount)
        // are never null. The others are null when their key is absent.
        profileImageUrl = intent.getExtras().getString("profileImage", "");
        profileName = intent.getExtras().getString("profileName");
        profileFunction = intent.getExtras().getString("profileFunction", "");
        profileDescription = intent.getExtras().getString("profileDescription", "");
        winnerCategoryImageUrl = intent.getExtras().getString("winnerCategoryImage");
        winnerCategoryName = intent.getExtras().getString("winnerCategoryName");
        winnerId = intent.getExtras().getString("winnerId");
        likeCount = intent.getExtras().getString("likeCount", "0");
        likeStatus = intent.getExtras().getString("likeStatus");
        categoryId = intent.getExtras().getString("categoryId");
        // The later "categoryName" and "categoryImage" keys overwrite the two values read just
        // above, so the category keys win when both are present.
        winnerCategoryName = intent.getExtras().getString("categoryName");
        categoryWinnerCount = intent.getExtras().getString("categoryWinnerCount");
        winnerCategoryImageUrl = intent.getExtras().getString("categoryImage");
        categoryDescription = intent.getExtras().getString("categoryDescription");

        context = this;

        pageTitleView = (TextView) findViewById(R.id.pageTitleTv);
        backButton = (ImageView) findViewById(R.id.backBtn);
        topBackLayout = (RelativeLayout) findViewById(R.id.top_back);
        screenLayout = (RelativeLayout) findViewById(R.id.screenLy);

        commentEditText = (EditText) findViewById(R.id.commentEditText);
        postCommentButton = (ImageView) findViewById(R.id.postCommentBtn);
        shareButton = (ImageView) findViewById(R.id.shareBtn);
        likeButton = (ImageView) findViewById(R.id.likeBtnIv);
        likeCountView = (TextView) findViewById(R.id.countLike);
        // The count view starts from the extra; like responses then change only the view's text.
        likeCountView.setText(likeCount);
        commentRecyclerView = (RecyclerView) findViewById(R.id.commentRecyclerView);
        commentRecyclerView.setLayoutManager(new LinearLayoutManager(context));

        winnerCategoryImageView = (ImageView) findViewById(R.id.winnerCategoryImage);
        profileImageView = (ImageView) findViewById(R.id.profileImage);
        profileNameView = (TextView) findViewById(R.id.profileNametextView);
        profileFunctionView = (TextView) findViewById(R.id.profileFunctionTextView);
        profileDescriptionView = (TextView) findViewById(R.id.profileDescriptionTextView);
        winnerCategoryNameView = (TextView) findViewById(R.id.winnerCategoryName);

        profileNameView.setText(profileName);
        pageTitleView.setText(winnerCategoryName);
        toolbarTitle.setText(winnerCategoryName);
        // An empty function or description hides its view. setText still runs, so showing the view
        // again would display the value.
        if (profileFunction.equals("")) {
            profileFunctionView.setVisibility(View.GONE);
        }
        profileFunctionView.setText(profileFunction);

        if (profileDescription.equals("")) {
            profileDescriptionView.setVisibility(View.GONE);
        }
        profileDescriptionView.setText(profileDescription);

        winnerCategoryNameView.setText(winnerCategoryName);

        // A likeStatus of "yes", in any letter case, shows the liked icon and sets the next tap to
        // send "unlike". Any other value shows the unliked icon and sets it to "like".
        if (likeStatus.equalsIgnoreCase("yes")) {
            likeButton.setImageResource(R.drawable.like_72);
            likeAction = "unlike";
        } else {
            likeButton.setImageResource(R.drawable.unlike_72);
            likeAction = "like";
        }

        // Picasso shows default_menu while loading and if loading fails. An empty URL skips the
        // network and sets default_menu directly.
        if (!profileImageUrl.equals("")) {
            Picasso.with(context).load(profileImageUrl).placeholder(R.drawable.default_menu).error(R.drawable.default_menu).into(profileImageView);
        } else {
            profileImageView.setImageResource(R.drawable.default_menu);
        }
        // loads the screen background image in the background
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    backgroundBitmap = Glide.with(AwardWinnerProfile.this).load(PrefsHelper.backgroundImageUrl).asBitmap().signature(new com.bumptech.glide.signature.StringSignature(PrefsHelper.backgroundImageKey)).into(-1, -1).get();
                } catch (Exception e) {
                    // Any load failure leaves backgroundBitmap null, which onPostExecute checks.
                    Log.e("", "" + e.getMessage());
                }
                return null;
            }

            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            protected void onPostExecute(Void aVoid) {
                // onPostExecute runs on the main thread, so the layout background can be set here.
                // A failed load leaves the default background.
                if (backgroundBitmap != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        screenLayout.setBackground(new BitmapDrawable(context.getResources(), backgroundBitmap));
                    } else {
                        screenLayout.setBackground(new BitmapDrawable(context.getResources(), backgroundBitmap));
                    }
                    Log.d("", "Image loaded");
                }

            }


        }.execute();

        if (!winnerCategoryImageUrl.equals("")) {
            Picasso.with(context).load(winnerCategoryImageUrl).placeholder(R.drawable.default_menu).error(R.drawable.default_menu).into(winnerCategoryImageView);
        } else {
            winnerCategoryImageView.setImageResource(R.drawable.default_menu);
        }
        // end profile details

        progressDialog = new ProgressDialog(context);
        // A cancelable dialog lets the user dismiss it with back while a request is still running.
        progressDialog.setCancelable(true);
        progressDialog.setMessage("Loading...");
        loadComments();
        comments = new ArrayList<>();
        commentAdapter = new CommentAdapter(context, comments);
        commentRecyclerView.setAdapter(commentAdapter);
        commentAdapter.setListener(new CommentAdapter.CommentListener() {


        });

        postCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // commentText is stored here because postComment reads this field, not its
                // argument.
                commentText = commentEditText.getText().toString();
                // Only an exactly empty string is rejected; text made only of spaces is still
                // posted.
                if (!commentText.equals("")) {
                    postComment(commentText);
                } else {
                    Toast.makeText(AwardWinnerProfile.this, "Please enter comment..", Toast.LENGTH_SHORT).show();
                }
            }
        });


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET keeps the chosen share target out of this
                // app's task if the task is later reset.
                sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

                // The shared text is four lines: name, function, description and profile image
                // URL.
                sendIntent.putExtra(Intent.EXTRA_TEXT, profileName + "\n" + profileFunction + "\n" + profileDescription + "\n" + profileImageUrl);
                context.startActivity(Intent.createChooser(sendIntent, "Share data!"));
            }
        });


        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Without a network no request is queued, and likeAction stays the same.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    RequestQueue requestQueue = Volley.newRequestQueue(context);

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("action", likeAction);
                    params.put("userid", PrefsHelper.getString(context, "userid"));
                    params.put("winnerid", winnerId);
                    // The type is always "feed". The action sent is whatever likeAction held at
                    // the time of the tap.
                    params.put("type", "feed");
                    // ApiRequest posts the params map, and its reply reaches the JSONObject
                    // listener built by createLikeListener.
                    requestQueue.add(new ApiRequest(Request.Method.POST, ApiConstants.BASE_URL + "winner_like_update.php", params, createLikeListener(), createLikeErrorListener()));

                } else {
                    Toast.makeText(context, "Please check your Internet Connection and try again  ", Toast.LENGTH_SHORT).show();
                }


            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen view is reported on every resume, not only on first creation.
        MyApp.getInstance().trackScreen("AwardWinnerProfile Screen");
    }
}
