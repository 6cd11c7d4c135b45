/*
 * Shows one award category and its winners. onCreate reads the category fields from the launching
 * intent, fills the header views, loads a background bitmap on a worker thread, and sets up a
 * three-column grid whose adapter shares the winners list with the network callback. loadWinners
 * sends a request for the user and category, and its response handler refills that list and
 * notifies the adapter. Tapping a winner opens the profile screen with both winner and category
 * extras and then finishes this screen. Sharing sends the category name, the description with its
 * tags stripped, and the image URL as plain text.
 */
package com.elvavan.scrossapp.bwsmartcity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.elvavan.scrossapp.R;
import com.elvavan.scrossapp.common.ApiConstants;
import com.elvavan.scrossapp.common.PrefsHelper;
import com.elvavan.scrossapp.adapter.WinnerAdapter;
import com.elvavan.scrossapp.model.AwardWinner;
import com.elvavan.scrossapp.util.NetworkUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONObject;

public class AwardDetailsActivity extends AppCompatActivity {

    private Context context;
    private WinnerAdapter adapter;
    /**
     * The adapter, the response handler and the click listener all use this one list, so a
     * position from the adapter indexes straight into it.
     */
    ArrayList<AwardWinner> winners;
    RecyclerView winnerRecycler;

    private ProgressDialog progressDialog;

    boolean isFirstLoad = true;

    ImageView categoryImageView, backButton,shareButton;
    RelativeLayout topBackLayout, screenLayout;
    TextView categoryNameView, winnerCountView, categoryDescriptionView;
    TextView pageTitleView, winnerHeadingView;

    String requestUrl = "";
    String userId = "";
    /**
     * onCreate overwrites these defaults with intent extras, which can be null. Only the
     * description is checked for null; the image extra must be present because equals is called on
     * it.
     */
    String categoryId = "", categoryName="", winnerCount="", categoryImage="", categoryDescription="";
    /**
     * Written on the AsyncTask worker thread and read in onPostExecute on the main thread.
     */
    Bitmap backgroundBitmap;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21, so older devices keep the theme colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //to change the status bar color using java code on runtime
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.logion_btncolor));
        }
        setContentView(R.layout.activity_award_details);

        context = this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView title = (TextView) findViewById(R.id.toolbar_title);
        title.setText(Menu_Activity.selectedMenuName);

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
        // getExtras() must be non-null; each getString returns null when its key is absent.
        categoryId = intent.getExtras().getString("categoryId");
        categoryName = intent.getExtras().getString("categoryName");
        winnerCount = intent.getExtras().getString("categoryWinnerCount");
        categoryImage = intent.getExtras().getString("categoryImage");
        categoryDescription = intent.getExtras().getString("categoryDescription");

        context = this;
        // Replaces the menu name set just after inflation, so the toolbar ends up showing the
        // category name.
        title.setText(categoryName);

        winnerRecycler = (RecyclerView) findViewById(R.id.winnerRecyclerView);
        winnerRecycler.setLayoutManager(new GridLayoutManager(context, 3));

        categoryImageView = (ImageView) findViewById(R.id.categoryImage);
        categoryNameView = (TextView)findViewById(R.id.categoryNametextView);
        winnerCountView = (TextView)findViewById(R.id.winnerCountTextView);
        categoryDescriptionView = (TextView)findViewById(R.id.categoryDescriptionTextView);

        pageTitleView = (TextView) findViewById(R.id.pageTitleTv);
        winnerHeadingView = (TextView) findViewById(R.id.winnerHeadingTv);
        backButton = (ImageView) findViewById(R.id.backBtn);
        shareButton = (ImageView) findViewById(R.id.shareBtn);
        topBackLayout = (RelativeLayout)findViewById(R.id.top_back);
        screenLayout = (RelativeLayout) findViewById(R.id.screenLy);

        // loads the screen background image off the main thread
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // get() blocks the worker thread until the image loads or fails. The
                    // StringSignature ties the cached copy to backgroundImageKey, so a new key
                    // forces a fresh download from the same URL.
                    backgroundBitmap = Glide.with(AwardDetailsActivity.this).load(PrefsHelper.backgroundImageUrl).asBitmap()
                            .signature(new com.bumptech.glide.signature.StringSignature(PrefsHelper.backgroundImageKey)).into(-1, -1).get();
                } catch (Exception e) {
                    // On failure backgroundBitmap stays null and onPostExecute leaves the layout
                    // unchanged.
                    Log.e("", "" + e.getMessage());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (backgroundBitmap != null) {
                    // The background is applied only on API 16 and above; on older versions the
                    // layout keeps its default.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        screenLayout.setBackground(new BitmapDrawable(context.getResources(), backgroundBitmap));
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        screenLayout.setBackground(new BitmapDrawable(context.getResources(), backgroundBitmap));
                    }
                }
            }
        }.execute();

        categoryNameView.setText(categoryName);
        winnerCountView.setText(winnerCount);

        // A null description is hidden and replaced by "" so the replace below and the share
        // action do not hit null. An empty one is hidden as well.
        if(categoryDescription == null){
            categoryDescriptionView.setVisibility(View.GONE);
            categoryDescription = "";
        }else if (categoryDescription.equals("")) {
            categoryDescriptionView.setVisibility(View.GONE);
        }
        System.out.println(categoryDescription);
        Log.v("Winner Des", categoryDescription);
        // Newlines become <br> so Html.fromHtml keeps line breaks, for example "A\nB" becomes
        // "A<br>B".
        String htmlText = categoryDescription.replace("\n", "<br>");
        categoryDescriptionView.setText(Html.fromHtml(htmlText));

        // An empty URL shows the default drawable directly; otherwise Picasso shows the same
        // drawable while loading and on error.
        if(!categoryImage.equals("")) {
            Picasso.with(context).load(categoryImage)
                    .placeholder(R.drawable.default_menu).error(R.drawable.default_menu)
                    .into(categoryImageView);
        } else {
            categoryImageView.setImageResource(R.drawable.default_menu);
        }

        progressDialog = new ProgressDialog(context);
        // Cancelable, so the user can close it with back. Each branch of onResponse dismisses it.
        progressDialog.setCancelable(true);
        progressDialog.setMessage("Loading...");

        winners = new ArrayList<>();
        adapter = new WinnerAdapter(context, winners);
        winnerRecycler.setAdapter(adapter);
        adapter.setListener(new WinnerAdapter.WinnerClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Winner fields come from the clicked entry, and the category fields go out under
                // the same keys onCreate reads, so the profile screen gets everything needed to
                // launch this screen again.
                Intent intent = new Intent(context, AwardWinnerProfile.class);
                intent.putExtra("profileImage", winners.get(position).getImage());
                intent.putExtra("profileName", winners.get(position).getName());
                intent.putExtra("profileFunction", winners.get(position).getFunction());
                intent.putExtra("profileDescription", winners.get(position).getInfo());
                intent.putExtra("winnerCategoryImage", categoryImage);
                intent.putExtra("winnerCategoryName", categoryName);
                intent.putExtra("winnerId", winners.get(position).getId());
                intent.putExtra("likeCount", winners.get(position).getTotalLikes());
                intent.putExtra("likeStatus", winners.get(position).getMyLike());

                intent.putExtra("categoryId", categoryId);
                intent.putExtra("categoryName", categoryName);
                intent.putExtra("categoryWinnerCount", winnerCount);
                intent.putExtra("categoryImage", categoryImage);
                intent.putExtra("categoryDescription", categoryDescription);

                startActivity(intent);
                // Finishing removes this screen from the back stack once the profile starts.
                finish();
            }
        });

        // With no network only a toast is shown and no request is made, so the grid stays empty.
        if (NetworkUtils.isNetworkAvailable(context)) {
            loadWinners(categoryId);
        } else {
            Toast.makeText(context, "Please check your Internet Connection and try again ", Toast.LENGTH_LONG).show();
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes directly, while the toolbar arrow goes through onBackPressed.
                finish();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                // Removes each tag together with any following run of whitespace and tags. For
                // example, "<p>Hi</p> <br>there" loses "<p>" and then "</p> <br>" as one match,
                // giving "Hithere". The field itself is overwritten, so a winner tapped after a
                // share passes the stripped text.
                categoryDescription = categoryDescription.replaceAll("(?s)<[^>]*>(\\s*<[^>]*>)*", "");
                // Only &nbsp; is turned back into a space; other entities stay as written.
                categoryDescription = categoryDescription.replace("&nbsp;"," ");
                // The shared text is three lines: name, cleaned description, image URL.
                String shareBody = categoryName+"\n"+categoryDescription+"\n"+categoryImage;
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                context.startActivity(Intent.createChooser(sharingIntent, "Share data!"));
            }
        });
    }

    /**
     * Called once from onCreate when the network is up. The parameter shadows the field of the
     * same name. The user id comes from preferences, and both values go into the query string even
     * though the method is POST.
     */
    public void loadWinners(String categoryId) {
        isFirstLoad = false;
        // userId
        userId = PrefsHelper.getString(context, "userid");
        requestUrl = ApiConstants.BASE_URL+ApiConstants.awardWinnersPath+"?userid="+userId+"&categoryid="+categoryId;
        Log.d("path",requestUrl);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                requestUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Clearing first means a repeated response replaces the list rather than appending
                // to it.
                winners.clear();
                Log.d("res: ",""+response);
                try {
                    JSONObject jresponse = new JSONObject(response);
                    // The flag is compared as a string, ignoring case, so "true" and "TRUE" both
                    // count as success.
                    if (jresponse.getString("success").equalsIgnoreCase("true")) {

                        winnerHeadingView.setVisibility(View.VISIBLE);

                        // The data array holds groups, each with its own award_winner array, and
                        // all winners are flattened in order. For example, groups of 2 and 1
                        // winners give grid positions 0 to 2.
                        for (int i = 0; i < jresponse.getJSONArray("data").length(); i++) {
                            JSONObject jdata = jresponse.getJSONArray("data").getJSONObject(i);

                            for (int j=0;j<jdata.getJSONArray("award_winner").length();j++) {
                                JSONObject jwinner = jdata.getJSONArray("award_winner").getJSONObject(j);

                                // Every field is read with getString, so a missing key throws and
                                // ends the loop. The catch below prints it, refreshes the list with
                                // the winners read so far and dismisses the dialog.
                                winners.add(new AwardWinner(
                                        jwinner.getString("award_winner_id"),
                                        jwinner.getString("award_winner_name"),
                                        jwinner.getString("award_winner_image"),
                                        jwinner.getString("award_winner_function"),
                                        jwinner.getString("award_winner_project"),
                                        jwinner.getString("award_winner_info"),
                                        jwinner.getString("mylike"),
                                        jwinner.getString("tot_like")));
                            }
                        }
                        adapter.notifyDataSetChanged();
                        progressDialog.dismiss();

                    } else {
                        // The list was already cleared, so this empties the grid. If the response
                        // has no "error" key, getString throws into the catch below.
                        adapter.notifyDataSetChanged();
                        progressDialog.dismiss();
                        winnerHeadingView.setVisibility(View.GONE);
                        Toast.makeText(context, "" + jresponse.getString("error"), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    adapter.notifyDataSetChanged();
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A request failure only shows a toast; the list, the heading and the dialog are
                // left as they were.
                Toast.makeText(context, "Please check your Internet Connection and try again ", Toast.LENGTH_LONG).show();
            }
        });

        // A new request queue is created on each call.
        Volley.newRequestQueue(context).add(strReq);
}

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the screen name each time the activity comes to the foreground, including on
        // return from the share chooser.
        MyApp.getInstance().trackScreen("AwardDetails Screen");
    }
}
