/*
 * Shows the comments and like summary for one feed item, and lets the user post a comment or
 * toggle a like. onCreate reads the feed id from the intent, binds the comment adapter and starts
 * two background tasks. The first loads the comments. The second loads who liked the item, writes
 * the like text and only then attaches the like icon's tap handler. Posting goes through a third
 * task that appends the rows the server returns to the same list the adapter shows. Like taps
 * update the screen at once and send a Volley POST whose reply is not read.
 */
package com.elvavan.scrossapp.bwsmartcity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elvavan.scrossapp.R;
import com.elvavan.scrossapp.common.ApiConstants;
import com.elvavan.scrossapp.common.PrefsHelper;
import com.elvavan.scrossapp.adapter.CommentListAdapter;
import com.elvavan.scrossapp.util.FeedApi;
import com.elvavan.scrossapp.util.NetworkUtils;
import com.elvavan.scrossapp.model.CommentItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DisplayCommentActivity extends AppCompatActivity {
     private Context context;
     ListView commentList;
     Button commentButton;
    /**
     * Static, so one value is shared by every instance of this screen and carries into the next
     * one opened. It becomes true when the viewer's id is among the likers, and each icon tap
     * flips it.
     */
    static Boolean liked =false;
     EditText commentInput;
     private ArrayList<CommentItem> comments;
     private ArrayList<CommentItem> likes;
    static int position;
    private ImageView likeIcon;
    private CommentListAdapter commentAdapter;
    TextView likeText,headingText;
    /**
     * After LikeStatusTask, likeCount holds the number of likers other than the viewer: the total,
     * less one when the viewer is among them. Icon taps never change it, so it stays the base for
     * both like texts.
     */
    int likeCount = 0,commentCount = 0;
     /**
      * Static: set from the "feedid" extra in onCreate and read by all three tasks and by the like
      * requests.
      */
     static String feedId;
     ArrayList<String> likedUserIds;
    ProgressDialog progressDialog;
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(context, ConversationActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21, hence the version check.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.yellow));
        }
        setContentView(R.layout.activity_display_comment);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView title = (TextView) findViewById(R.id.toolbar_title);
        title.setText("Comments");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_chevron_left_black_24dp));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Keeps the keyboard hidden when the screen opens, even though the comment box is on it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        feedId = getIntent().getStringExtra("feedid");
        position = getIntent().getIntExtra("position", 0);
        context = this;
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("Loading...");
        // Only LoadCommentsTask.onPostExecute or onDestroy dismisses this dialog; the like task
        // never touches it.
        progressDialog.show();
        headingText = (TextView) findViewById(R.id.headingTv);
        likeIcon =  (ImageView) findViewById(R.id.image2);
        commentList = (ListView) findViewById(R.id.listViewComments);
            likeText = (TextView) findViewById(R.id.txtLikeText);
        commentInput = (EditText) findViewById(R.id.editTextComment);
        commentButton = (Button) findViewById(R.id.btnComment);
        likeText.setTextColor(Color.parseColor("#8A8A8A"));
        commentInput.setTextColor(Color.parseColor("#808080"));
        commentInput.setHintTextColor(Color.parseColor("#8A8A8A"));



        // Placeholder until LikeStatusTask writes the real text; it stays if that task fails.
        likeText.setText("Be the first to like this");
        likeText.setVisibility(View.VISIBLE);
        likeIcon.setVisibility(View.VISIBLE);
        comments = new ArrayList<CommentItem>();
        likes = new ArrayList<CommentItem>();
        likedUserIds = new ArrayList<String>();
        // The tasks add rows to this same comments list and then call notifyDataSetChanged on the
        // adapter.
        commentAdapter = new CommentListAdapter(context, comments);
        commentList.setAdapter(commentAdapter);
        likeText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the full like list; DisplayLikesActivity reads the id from the "fid"
                // extra.
                Intent intent = new Intent(context, DisplayLikesActivity.class);
                intent.putExtra("fid", feedId);
                startActivity(intent);
            }
        });
        // Two independent tasks: the comments one closes the loading dialog, and the likes one
        // sets the like text and enables icon taps.
        new LoadCommentsTask().execute();
        new LikeStatusTask().execute();

        commentButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (NetworkUtils
                        .isNetworkAvailable(context)) {
                    // Only an exactly empty string is rejected; text of spaces alone is still
                    // sent.
                    if (commentInput.getText().toString().equals("")) {
                        Toast.makeText(context, "Please write comment first"
                                + "   ", Toast.LENGTH_SHORT).show();

                    } else {
                        // Stays disabled until PostCommentTask.onPostExecute re-enables it on any
                        // outcome, so repeated taps cannot start a second post meanwhile.
                        commentButton.setEnabled(false);
                        new PostCommentTask().execute();

                    }
                } else {
                    Toast.makeText(
                            context,
                            "Please check your Internet Connection and try again"
                                    + "    ", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApp.getInstance().trackScreen("Display Comment Screen");
    }

    @Override
    protected void onDestroy() {
        // Closed with the screen, so a reply that lands later finds it closed.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Fetches the comment rows for feedId in the background into loaded, then, on the UI thread,
     * closes the loading dialog and appends them to the shown list.
     */
    class LoadCommentsTask extends AsyncTask<Void, Void, Void> {
        /**
         * Field initializers run when the task is constructed in onCreate on the UI thread, so the
         * user id is read there, not in the background.
         */
        String userId = PrefsHelper.getString(context,
                "userid");
        boolean success= false;
        ArrayList<CommentItem> loaded = new ArrayList<CommentItem>();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... params) {
            FeedApi api = new FeedApi(context);
            // Rows are read off the UI thread; they join the adapter's list in onPostExecute.
            JSONObject apiResult = api.getComments(userId, feedId);

            if (apiResult != null) {
                try {

                    // Any value other than the string "true" leaves success false and shows
                    // nothing; a missing key throws and is caught below.
                    if (apiResult.getString("success").equals(
                            "true")) {

                        success=true;
                        JSONArray apiData = apiResult.getJSONArray("data");
                        // Each row must carry all five keys. A missing one throws and ends the
                        // loop, keeping the rows read so far, and because success is already true
                        // those rows are still shown.
                        for (int c = 0; c < apiData.length(); c++) {
                            JSONObject obj = apiData.getJSONObject(c);
                            if (obj != null) {
                                String commentId = obj
                                        .getString("social_comment_id");
                                String commentImg = obj
                                        .getString("social_comment_user_image");
                                String commentUser = obj
                                        .getString("social_comment_user_name");
                                String commentText = obj
                                        .getString("social_comment");
                                String commentTime = obj
                                        .getString("social_comment_time");


                                loaded.add(new CommentItem(commentId,
                                        commentImg, commentUser, commentText, commentTime,""));
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.d("ex--", e.getMessage());
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            super.onPostExecute(result);
            if(success){
                // Rows are appended to what the list already holds, not swapped in.
                comments.addAll(loaded);
                commentAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Fetches the likers of feedId, works out whether the viewer is among them and how many others
     * are, and writes the like text. It also installs the icon's tap handler.
     */
    class LikeStatusTask extends AsyncTask<Void, Void, Void> {
        /**
         * Compared with the liker ids below to tell whether the viewer has liked.
         */
        String userId = PrefsHelper.getString(context,
                "userid");
        boolean success= false;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... params) {
            FeedApi api = new FeedApi(context);
            JSONObject apiResult = api.getLikes(userId, feedId);


            if (apiResult != null) {
                try {

                    if (apiResult.getString("success").equals(
                            "true")) {
                        success=true;

                        JSONArray apiData = apiResult.getJSONArray("data");
                        for (int c = 0; c < apiData.length(); c++) {
                            JSONObject obj = apiData.getJSONObject(c);
                            if (obj != null) {
                                String likeUser = obj
                                        .getString("social_like_user_name");
                                String likeID = obj
                                        .getString("social_like_id");

                                String likedUser = obj
                                        .getString("social_like_user_id");
                                // All counts come from likedUserIds. Each liker also gets a likes
                                // row whose last CommentItem argument is the liker's user id.
                                likedUserIds.add(likedUser);
                                likes.add(new CommentItem(likeID,
                                        "", likeUser, "", "",likedUser));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if(success){
                // Example: ids [a, b, me] give liked true, likeCount 3 then 2 after the decrement,
                // and "You and 2 people like this". Ids [a] give likeCount 1 and "1 person likes
                // this". An empty list keeps likeCount 0.
                liked = likedUserIds.contains(userId);
                if (likedUserIds.size() != 0) {

                    likeCount = likedUserIds.size();
                    likeIcon.setVisibility(View.VISIBLE);
                    likeText.setVisibility(View.VISIBLE);
                    if (likedUserIds.size() == 1) {
                        System.out.println("c2: "+likeCount);
                        if (likedUserIds.contains(userId)) {
                            System.out.println("c: "+likeCount);
                            likeText.setText("You like this");
                            likeCount--;
                            likeIcon.setImageBitmap(null);
                            likeIcon.setBackgroundResource(R.drawable.ic_like_red_24dp);
                            liked=true;
                        } else {
                            likeText.setText("1 person likes this");
                        }
                    } else {
                        if (likedUserIds.contains(userId)) {
                            likeText.setText("You and "
                                    + (likedUserIds.size() - 1)
                                    + " people like this");
                            likeCount--;
                            System.out.println("c3: "+likeCount);
                            likeIcon.setImageBitmap(null);
                            likeIcon.setBackgroundResource(R.drawable.ic_like_red_24dp);
                        } else {
                            System.out.println("c4: "+likeCount);
                            likeText.setText(likedUserIds.size()
                                    + " people like this");
                        }
                    }
                } else {
                    likeText.setVisibility(View.VISIBLE);
                    likeText.setText("Be the first to like this");
                }

            }

            // Attached here, after the status call returns, even when it failed; until then taps
            // on the icon do nothing.
            likeIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Each tap flips liked, redraws the icon and text from likeCount and sends the
                    // new action. From [a, b, me], likeCount is 2: a tap shows "2 people like
                    // this" and sends unlike, and a second tap shows "You and 2 people like this"
                    // and sends like.
                    String action="";
                    if(liked)
                    {
                        action="unlike";
                        liked=false;
                        likeIcon.setImageBitmap(null);
                        likeIcon.setBackgroundResource(R.drawable.unlike);

                        // likeCount counts others only, so after an unlike it is the whole
                        // remaining count; 0 falls back to the placeholder text.
                        if(likeCount<=0){
                            likeText.setText("Be the first to like this");
                        }
                        else {
                            likeText.setText(likeCount+" people like this");
                        }





                        // The parameters travel in the query string of a POST. userid and feedid
                        // go through Uri.encode, while action and type are fixed words.
                        String requestUrl = ApiConstants.BASE_URL+"feed_like_update.php" + "?userid="
                                + Uri.encode(PrefsHelper.getString(context,"userid")) + "&feedid=" + Uri.encode(feedId)
                                + "&action="+action+"&type="+"feed";
                        StringRequest likeRequest = new StringRequest(
                                Request.Method.POST, requestUrl, new Response.Listener<String>() {

                            // The reply is ignored and the error path only logs, so the screen
                            // keeps the toggled state whether or not the server applied it.
                            @Override
                            public void onResponse(String response) {

                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                System.out.println("Something went wrong!");
                                error.printStackTrace();

                            }
                        });
                        // Adding request to request queue
                        Volley.newRequestQueue(context).add(likeRequest);




                    }

                    else  {
                        action="like";
                        liked=true;
                        likeIcon.setImageBitmap(null);
                        likeIcon.setBackgroundResource(R.drawable.ic_like_red_24dp);
                        // A likeCount of 0 means there are no other likers, hence "You like this".
                        if(likeCount<=0){
                            likeText.setText("You like this");
                        }
                        else {
                            likeText.setText("You and "+likeCount+" people like this");
                        }

                        String requestUrl = ApiConstants.BASE_URL+"feed_like_update.php" + "?userid="
                                + Uri.encode(PrefsHelper.getString(context,"userid")) + "&feedid=" + Uri.encode(feedId)
                                + "&action="+action+"&type="+"feed";
                        StringRequest likeRequest = new StringRequest(
                                Request.Method.POST, requestUrl, new Response.Listener<String>() {

                            @Override
                            public void onResponse(String response) {

                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                System.out.println("Something went wrong!");
                                error.printStackTrace();

                            }
                        });
                        // Adding request to request queue
                        Volley.newRequestQueue(context).add(likeRequest);



                    }

                }
            });


        }
    }
    /**
     * Sends the typed comment, then appends the rows the server returns and clears the input.
     */
    class PostCommentTask extends AsyncTask<Void, Void, Void> {
        String userId = PrefsHelper.getString(context,
                "userid");
        boolean success= false;
        /**
         * Captured when the task is built on the UI thread, before execute, so the background call
         * never reads the EditText.
         */
        String commentText = commentInput.getText().toString();
        String message;
        ArrayList<CommentItem> loaded = new ArrayList<CommentItem>();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... params) {
            FeedApi api = new FeedApi(context);
            JSONObject apiResult = api.postComment(userId, feedId,
                    commentText);
            if (apiResult != null) {
                try {
                    System.out.println("myres: "+apiResult);
                    if (apiResult.getString("success").equals(
                            "true")) {
                        JSONArray apiData = apiResult.getJSONArray("data");
                        // Default marker text: onPostExecute shows a toast only when the first
                        // data row carries a different message. An empty data array makes
                        // getJSONObject(0) throw, which leaves success false and message null.
                        message = "You have already been rewarded for this action";

                        if(apiData.getJSONObject(0).has("message")){
                            message = apiData.getJSONObject(0).getString("message");
                        }

                        commentCount++;
                        // Set before the rows are read, so a row missing a comment key still lets
                        // onPostExecute add the rows read so far and clear the input.
                        success=true;

                        JSONArray apiArray = apiResult.getJSONArray("data");
                        // The returned data is read as comment rows of the same shape
                        // LoadCommentsTask reads, and they go to the end of the list.
                        for (int c = 0; c < apiArray.length(); c++) {
                            JSONObject obj = apiArray.getJSONObject(c);
                            if (obj != null) {

                                String commentImg = obj
                                        .getString("social_comment_user_image");
                                String commentUser = obj
                                        .getString("social_comment_user_name");
                                String userComment = obj
                                        .getString("social_comment");
                                String commentTime = obj
                                        .getString("social_comment_time");
                                String commentId = obj
                                        .getString("social_comment_id");
                                loaded.add(new CommentItem(commentId,
                                        commentImg, commentUser, userComment,commentTime,""));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // message stays null when the call failed or returned no rows, so no toast appears
            // then.
            if(message != null && !message.equals("You have already been rewarded for this action"))
                Toast.makeText(context,message + "  ", Toast.LENGTH_LONG).show();
            // Re-enabled on every outcome, including failure, so the user can try again.
            commentButton.setEnabled(true);
            InputMethodManager inputManager = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            if(success){
                comments.addAll(loaded);
                commentAdapter.notifyDataSetChanged();
                // Cleared only on success, so the text of a failed post stays for another try.
                commentInput.setText("");
            }
        }
    }
}
