/*
 * Shows one award category: a header built from the name, winner count, description and image
 * passed in the launching intent, and a two-column grid of that category's winners fetched from
 * the server. onCreate reads the extras, binds the views, creates the shared winners list and its
 * adapter, then calls loadWinners, which refills that same list from the JSON response and
 * notifies the adapter. A background task meanwhile loads the screen backdrop from the URL and key
 * held in PrefsHelper. Tapping a winner hands its fields plus all category extras to
 * PartnersProfileActivity and closes this screen, while the share button sends the category as
 * plain text.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.elvavan.scrossapp.R;
import com.elvavan.scrossapp.adapter.WinnerListAdapter;
import com.elvavan.scrossapp.common.ApiConstants;
import com.elvavan.scrossapp.common.PrefsHelper;
import com.elvavan.scrossapp.model.AwardWinner;
import com.elvavan.scrossapp.util.NetworkUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONObject;

public class PartnersDetailsActivity extends AppCompatActivity {
    RecyclerView winnerRecyclerView;
    ImageView backButton;
    RelativeLayout topBackLayout;
    RelativeLayout screenLayout;

    Bitmap backgroundBitmap;
    ImageView categoryImageView;
    TextView categoryNameView, winnerCountView, categoryDescriptionView, pageTitleView, winnerHeadingView;
    ImageView shareButton;
    boolean firstLoad = true;
    /**
     * Created once in onCreate and handed to the adapter, so loadWinners must change it in place
     * rather than assign a new list, or the grid would stop seeing updates.
     */
    ArrayList<AwardWinner> winners;
    private Context context;
    private WinnerListAdapter winnerAdapter;

    String requestUrl = "";
    String userId = "";
    String categoryId = "";
    String categoryName = "";
    String categoryWinnerCount = "";
    String categoryImage = "";
    String categoryDescription = "";

    private ProgressDialog progressDialog;

    /**
     * Puts the stored user id and the given category id into the query string and POSTs that URL
     * through a newly created Volley queue. For example user "7" and category "3" give BASE_URL +
     * WINNERS_PATH + "?userid=7&categoryid=3". The list is only cleared when the response arrives,
     * so the previous winners stay on screen until then.
     */
    public void loadWinners(String categoryId) {
        firstLoad = false;

        userId = PrefsHelper.getString(context, "userid");

        requestUrl = ApiConstants.BASE_URL + ApiConstants.WINNERS_PATH + "?userid=" + userId + "&categoryid=" + categoryId;
        Log.d("path", requestUrl);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Clearing before parsing makes a repeated load replace the grid instead
                        // of appending to it; if parsing throws partway, the winners added before
                        // the failure remain and are shown by the catch block.
                        winners.clear();
                        Log.d("res: ", response + "");
                        try {
                            JSONObject mainObject = new JSONObject(response);
                            // The flag is compared as a string ignoring case, so "true" and "TRUE"
                            // both pass; any other value takes the else branch, which toasts the
                            // server's "error" field.
                            if (mainObject.getString("success").equalsIgnoreCase("true")) {
                                winnerHeadingView.setVisibility(View.GONE);
                                // Flattens the winners of every award in "data" into one list,
                                // award by award and then winner by winner; two awards with 2 and
                                // 3 winners give five grid cells.
                                for (int i = 0; i < mainObject.getJSONArray("data").length(); i++) {

                                    JSONObject awardObject = mainObject.getJSONArray("data").getJSONObject(i);

                                    for (int j = 0; j < awardObject.getJSONArray("award_winner").length(); j++) {
                                        JSONObject winnerObject = awardObject.getJSONArray("award_winner").getJSONObject(j);
                                        // Every field is read with getString, so a missing key
                                        // throws and stops parsing at this winner. The arguments
                                        // follow the AwardWinner constructor's order: id, name,
                                        // image, function, project, info, my-like flag, total
                                        // likes.
                                        winners.add(new AwardWinner(winnerObject.getString("award_winner_id"),
                                                winnerObject.getString("award_winner_name"),
                                                winnerObject.getString("award_winner_image"),
                                                winnerObject.getString("award_winner_function"),
                                                winnerObject.getString("award_winner_project"),
                                                winnerObject.getString("award_winner_info"),
                                                winnerObject.getString("mylike"),
                                                winnerObject.getString("tot_like")));


                                    }

                                }
                                // The adapter wraps the same list object, so a notify is all it
                                // needs to redraw.
                                winnerAdapter.notifyDataSetChanged();
                                progressDialog.dismiss();
                            } else {
                                winnerAdapter.notifyDataSetChanged();
                                progressDialog.dismiss();
                                winnerHeadingView.setVisibility(View.GONE);
                                Toast.makeText(context, "" + mainObject.getString("error"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            winnerAdapter.notifyDataSetChanged();
                            progressDialog.dismiss();
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or server errors only show a toast; the list and dialog are left
                        // as they are.
                        Toast.makeText(context, "Please check your Internet Connection and try again ", Toast.LENGTH_LONG).show();
                    }
                }
        );
        Volley.newRequestQueue(context).add(stringRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().setStatusBarColor(getResources().getColor(R.color.logion_btncolor));
        }
        setContentView(R.layout.activity_partners_details);
        context = this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView mToolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        mToolbarTitle.setText(Menu_Activity.selectedMenuName);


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
        // The extras bundle must be present. categoryImage must not be null, since it is compared
        // with equals further down, while a null description is handled below.
        categoryId = intent.getExtras().getString("categoryId");
        categoryName = intent.getExtras().getString("categoryName");
        categoryWinnerCount = intent.getExtras().getString("categoryWinnerCount");
        categoryImage = intent.getExtras().getString("categoryImage");
        categoryDescription = intent.getExtras().getString("categoryDescription");

        context = this;

        // Replaces the menu name set a few lines above, so the toolbar ends up showing the
        // category name.
        mToolbarTitle.setText(categoryName);
        winnerRecyclerView = (RecyclerView) findViewById(R.id.winnerRecyclerView);
        // Two winners per row.
        winnerRecyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        categoryImageView = (ImageView) findViewById(R.id.categoryImage);
        categoryNameView = (TextView) findViewById(R.id.categoryNametextView);
        winnerCountView = (TextView) findViewById(R.id.winnerCountTextView);
        categoryDescriptionView = (TextView) findViewById(R.id.categoryDescriptionTextView);
        pageTitleView = (TextView) findViewById(R.id.pageTitleTv);
        winnerHeadingView = (TextView) findViewById(R.id.winnerHeadingTv);
        backButton = (ImageView) findViewById(R.id.backBtn);
        shareButton = (ImageView) findViewById(R.id.shareBtn);
        topBackLayout = (RelativeLayout) findViewById(R.id.top_back);
        screenLayout = (RelativeLayout) findViewById(R.id.screenLy);

        // Loads the screen background bitmap off the main thread
        new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... params) {
                try {
                    // The signature built from backgroundImageKey is part of Glide's cache key, so
                    // a new key makes Glide fetch the image again even if the URL is unchanged.
                    backgroundBitmap = Glide.with(PartnersDetailsActivity.this).load(PrefsHelper.backgroundImageUrl).asBitmap().signature(new com.bumptech.glide.signature.StringSignature(PrefsHelper.backgroundImageKey)).into(-1, -1).get();
                } catch (Exception e) {
                    // On failure backgroundBitmap stays null and the layout keeps the background
                    // from its XML.
                    Log.e("", "" + e.getMessage());
                }

                return null;
            }

            // Runs on the main thread, where view backgrounds may be changed.
            protected void onPostExecute(Void result) {

                if (backgroundBitmap != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        screenLayout.setBackground(new BitmapDrawable(context.getResources(), backgroundBitmap));
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        screenLayout.setBackground(new BitmapDrawable(context.getResources(), backgroundBitmap));
                    }
                }
            }
        }.execute();

        categoryNameView.setText(categoryName);
        // A count of "12" is shown as "12 WINNERS".
        winnerCountView.setText(categoryWinnerCount+" WINNERS");
        // A null description is hidden and replaced by "", so the later replace, Log.v and the
        // share handler's replaceAll get a string; an empty one is only hidden.
        if (categoryDescription == null)
        {
            categoryDescriptionView.setVisibility(View.GONE);
            categoryDescription = "";
        }else if (categoryDescription.equals("")){
            categoryDescriptionView.setVisibility(View.GONE);
        }


        System.out.println(categoryDescription);

        Log.v("Winner Des", categoryDescription);
        // HTML rendering treats a plain newline as whitespace, so each is turned into a break tag;
        // "Line1\nLine2" becomes "Line1<br>Line2" and shows on two lines.
        String descriptionHtml = categoryDescription.replace("\n", "<br>");
        categoryDescriptionView.setText(Html.fromHtml(descriptionHtml));

        // An empty URL goes straight to the default image; otherwise Picasso shows that default
        // while loading and again if the load fails.
        if (!(categoryImage.equals(""))) {
            Picasso.with(context).load(categoryImage).placeholder(R.drawable.default_menu).error(R.drawable.default_menu).into(categoryImageView);
        } else {
            categoryImageView.setImageResource(R.drawable.default_menu);

        }

        // Dismissed from each branch of the response listener in loadWinners.
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(true);
        progressDialog.setMessage("Loading...");

        winners = new ArrayList<>();
        winnerAdapter = new WinnerListAdapter(context, winners);
        winnerRecyclerView.setAdapter(winnerAdapter);

        // The position indexes winners directly, which is valid because the adapter was built over
        // that same list.
        winnerAdapter.setOnWinnerClickListener(new WinnerListAdapter.OnWinnerClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                Intent i = new Intent(context, PartnersProfileActivity.class);

                i.putExtra("profileImage", winners.get(position).getImage());
                i.putExtra("profileName", winners.get(position).getName());
                i.putExtra("profileFunction", winners.get(position).getFunction());
                i.putExtra("profileDescription", winners.get(position).getInfo());
                i.putExtra("winnerCategoryImage", categoryImage);
                i.putExtra("winnerCategoryName", categoryName);
                i.putExtra("winnerId", winners.get(position).getId());
                i.putExtra("likeCount", winners.get(position).getTotalLikes());
                i.putExtra("likeStatus", winners.get(position).getMyLike());
                // The category extras are passed on so the profile screen receives the same
                // category data this screen was opened with.
                i.putExtra("categoryId", categoryId);
                i.putExtra("categoryName", categoryName);
                i.putExtra("categoryWinnerCount", categoryWinnerCount);
                i.putExtra("categoryImage", categoryImage);
                i.putExtra("categoryDescription", categoryDescription);
                startActivity(i);
                // This screen is removed from the back stack, so going back from the profile does
                // not return here.
                finish();

            }
        });

        // Without a connection no request is made and the grid stays empty.
        if (NetworkUtils.isNetworkAvailable(context)) {
            loadWinners(categoryId);
        } else {
            Toast.makeText(context, "Please check your Internet Connection and try again ", Toast.LENGTH_LONG).show();
        }


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                // Strip HTML tags and non-breaking spaces from the shared description
                categoryDescription = categoryDescription.replaceAll("(?s)<[^>]*>(\\s*<[^>]*>)*", "");
                categoryDescription = categoryDescription.replace("&nbsp;", " ");
                // Shares the name, description and image URL on three lines.
                share.putExtra(Intent.EXTRA_TEXT, categoryName + "\n" + categoryDescription + "\n" + categoryImage);
                context.startActivity(Intent.createChooser(share, "Share data!"));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports this screen to the app-wide tracker each time it comes to the foreground.
        MyApp.getInstance().trackScreen("PartnerDetails Screen");
    }

}
