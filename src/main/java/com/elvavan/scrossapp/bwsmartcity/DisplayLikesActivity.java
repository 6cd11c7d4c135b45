/*
 * Lists everyone who liked one feed item, whose id arrives in the "fid" extra, and shows a summary
 * line with a heart icon for the viewer. onCreate binds the adapter to the likes list, shows a
 * loading dialog and starts LoadLikesTask. That task fetches the likers off the UI thread, and its
 * onPostExecute dismisses the dialog, appends the rows and writes the summary. The toolbar arrow
 * only finishes, returning to the screen below in the back stack.
 */
package com.elvavan.scrossapp.bwsmartcity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvavan.scrossapp.R;
import com.elvavan.scrossapp.common.PrefsHelper;
import com.elvavan.scrossapp.adapter.CommentListAdapter;
import com.elvavan.scrossapp.util.FeedApi;
import com.elvavan.scrossapp.model.CommentItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DisplayLikesActivity extends AppCompatActivity {
    Context context;
    ListView likeList;
    TextView likeText;
    ArrayList<CommentItem> likes;
    CommentListAdapter likeAdapter;
    /**
     * Static, so it is shared by all instances and holds the id from the latest onCreate.
     */
    static String feedId;
    ArrayList<String> likedUserIds;
    ProgressDialog progressDialog;
    ImageView likeIcon;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.yellow));
        }
        setContentView(R.layout.activity_display_likes);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView title = (TextView) findViewById(R.id.toolbar_title);
        title.setText("LIKES");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_chevron_left_black_24dp));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        context = this;
        likes = new ArrayList<CommentItem>();
        likedUserIds = new ArrayList<String>();

        feedId = getIntent().getStringExtra("fid");
        // The adapter is given the likes list itself; LoadLikesTask fills that list and then calls
        // notifyDataSetChanged.
        likeAdapter = new CommentListAdapter(context, likes);
        likeList = (ListView) findViewById(R.id.listViewLikes);
          likeText = (TextView) findViewById(R.id.txtLikeText);
       likeIcon = (ImageView) findViewById(R.id.image3);
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("Loading...");
        // Dismissed in LoadLikesTask.onPostExecute, or in onDestroy if the screen closes first.
        progressDialog.show();

        likeList.setAdapter(likeAdapter);

        new LoadLikesTask().execute();



    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApp.getInstance().trackScreen("Display Like Screen");
    }

    @Override
    protected void onDestroy() {
        // Closed with the screen, so a reply that lands later finds it closed.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    class LoadLikesTask extends AsyncTask<Void, Void, Void> {
        /**
         * Read when the task is built in onCreate on the UI thread; compared with the liker ids to
         * find the viewer's own like.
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
            JSONObject apiResult = api.getLikes(userId, feedId);


            if (apiResult != null) {
                try {

                    if (apiResult.getString("success").equals(
                            "true")) {

                        Log.d("hhh",""+apiResult);
                        success=true;

                        JSONArray apiData = apiResult.getJSONArray("data");
                        for (int c = 0; c < apiData.length(); c++) {
                            JSONObject obj = apiData.getJSONObject(c);
                            // Each row needs all four keys. A missing one throws and ends the
                            // loop, and the rows read before it are still listed. The last
                            // CommentItem argument carries the liker's user id.
                            if (obj != null) {
                                String likeUserImg = obj
                                        .getString("social_like_user_image");
                                String likeUser = obj
                                        .getString("social_like_user_name");
                                String likeID = obj
                                        .getString("social_like_id");

                                String likedUser = obj
                                        .getString("social_like_user_id");
                                // Filled alongside loaded; the summary counts only this list.
                                likedUserIds.add(likedUser);
                                loaded.add(new CommentItem(likeID,
                                        likeUserImg, likeUser, "", "",likedUser));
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
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            super.onPostExecute(result);

            System.out.println("po: "+likedUserIds.size());
            // Runs even when success is false. Rows appended before a parse exception are still
            // shown, because success is set before parsing. They join the adapter's list here, on
            // the UI thread.
            likes.addAll(loaded);
            likeAdapter.notifyDataSetChanged();
            if(success){
                // Unlike the comments screen, the count here includes the viewer. Example: ids [a,
                // b, c, me] give "You and 3 people like this", [a, b] give "2 people like this"
                // and [me] gives "You like this".
                if (likedUserIds.size() != 0) {
                    likeText.setVisibility(View.VISIBLE);
                    if (likedUserIds.size() == 1) {
                        if (likedUserIds.contains(userId)) {
                            likeText.setText("You like this");
                            // Clears the image so that the red heart set as background is what
                            // shows.
                            likeIcon.setImageBitmap(null);
                            likeIcon.setBackgroundResource(R.drawable.ic_like_red_24dp);
                        } else {
                            likeText.setText("1 person likes this");
                        }
                    } else {
                        if (likedUserIds.contains(userId)) {
                            likeText.setText("You and "
                                    + (likedUserIds.size() - 1)
                                    + " people like this");
                            likeIcon.setImageBitmap(null);
                            likeIcon.setBackgroundResource(R.drawable.ic_like_red_24dp);
                        } else {
                            likeText.setText(likedUserIds.size()
                                    + " people like this");
                        }
                    }
                } else {
                    System.out.println("h1: "+likedUserIds.size());
                    likeText.setText("Be the first to like this");
                }

            }
            else {
                // On a failed or unreadable reply the icon image is cleared and the summary text
                // is left as it was.
                likeIcon.setImageBitmap(null);
            }


        }
    }
}
