/*
 * Lists award categories in a two-column grid and opens AwardDetailsActivity for the tapped one.
 * onCreate builds the adapter over the static awardCategories list, then either fetches categories
 * from the server when a network is available or parses the last cached reply from DatabaseHelper.
 * Every server reply is cached before it is parsed, and a failed request falls back to the cache,
 * so parseAwards is the one path that fills the list. The details intent uses the same extra keys
 * that AwardWinnerProfile sends back to that screen.
 */
package com.elvavan.scrossapp.bwsmartcity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elvavan.scrossapp.R;
import com.elvavan.scrossapp.adapter.CategoryAdapter;
import com.elvavan.scrossapp.cache.DatabaseHelper;
import com.elvavan.scrossapp.common.ApiConstants;
import com.elvavan.scrossapp.common.PrefsHelper;
import com.elvavan.scrossapp.model.AwardWinner;
import com.elvavan.scrossapp.model.Category;
import com.elvavan.scrossapp.util.NetworkUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class AwardsWinnerListActivity extends AppCompatActivity {

    RecyclerView awardsRecyclerView;
    ArrayList<AwardWinner> awardWinners;
    CategoryAdapter awardsAdapter;
    ProgressDialog progressDialog;
    Context context;
    String userId = "", categoryId = "";
    /**
     * Shared static list of categories. onCreate clears it and then assigns a new list, and the
     * adapter is built on that new list.
     */
    public static ArrayList<Category> awardCategories = new ArrayList<>();
    ArrayList<String> categoryIds = new ArrayList<>();
    String requestUrl = "";
    private DatabaseHelper awardsCache;

    /**
     * Appends one Category for each element of "data" and refreshes the adapter. It does not clear
     * the list first.
     */
    private void parseAwards(String response) {

        try {
            JSONObject responseObject = new JSONObject(response);
            JSONObject categoryObject = null;
            if (responseObject.getString("success").equalsIgnoreCase("true")) {
                for (int i = 0; i < responseObject.getJSONArray("data").length(); i++) {
                    Category category = new Category();
                    categoryObject = responseObject.getJSONArray("data").getJSONObject(i);
                    if (i == 0) {
                        // Only the first category's id is recorded in categoryId.
                        categoryId = categoryObject.getString("award_category_id");
                    }

                    category.setId(categoryObject.getString("award_category_id"));
                    category.setTitle(categoryObject.getString("award_category_title"));
                    // The suffix is added here. A count of "12" is stored, and later passed to the
                    // details screen, as "12 WINNERS".
                    category.setWinnerCount(categoryObject.getString("award_winner_count") + " WINNERS");
                    category.setImage(categoryObject.getString("award_category_image"));
                    category.setDescription(categoryObject.getString("award_category_info"));
                    awardCategories.add(category);

                }
                awardsAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(context, "" + responseObject.getString("error"), Toast.LENGTH_SHORT).show();
                // In this class the progress dialog is shown only by loadAwards.
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            // Malformed JSON or a missing key is printed here. Categories added before the failure
            // stay in the list, but the adapter is not notified of them.
            e.printStackTrace();
        }
    }

    public void loadAwards() {
        // The dialog is shown before the request and dismissed in both the success and error
        // listeners.
        progressDialog.show();
        userId = PrefsHelper.getString(context, "userid");
        requestUrl = ApiConstants.BASE_URL + ApiConstants.AWARD_CATEGORIES + "?userid=" + userId;
        Log.d("path", requestUrl);


        StringRequest categoriesRequest = new StringRequest(Request.Method.POST, requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d("res: ", "" + response);

                        // Every reply is cached under the AWARD_CATEGORIES key, including replies
                        // whose "success" is not "true". It is saved before parsing, so a later
                        // offline start parses this same text.
                        awardsCache.saveWebserviceData(ApiConstants.AWARD_CATEGORIES, response, "");
                        parseAwards(response);
                        progressDialog.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError err) {
                        System.out.println("Something went wrong!");
                        err.printStackTrace();
                        // fall back to the cached response
                        parseAwards(awardsCache.getWebserviceData(ApiConstants.AWARD_CATEGORIES));
                        progressDialog.dismiss();
                    }
                });
        Volley.newRequestQueue(context).add(categoriesRequest);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The custom back transition is applied after the default back handling has finished the
        // activity.
        PrefsHelper.applyBackTransition(context);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        awardCategories.clear();
        categoryIds.clear();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setStatusBarColor(this.getResources().getColor(R.color.yellow));
        }
        setContentView(R.layout.awards_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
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

        awardsRecyclerView = (RecyclerView) findViewById(R.id.awardsRecyclerView);
        awardsRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // context is set only here, so the Toolbar and RecyclerView setup above use this directly.
        context = this;
        awardsCache = new DatabaseHelper(context);


        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(true);
        progressDialog.setMessage("Loading...");
        awardWinners = new ArrayList<>();
        awardCategories = new ArrayList<>();
        awardsAdapter = new CategoryAdapter(context, awardCategories, "");
        awardsRecyclerView.setAdapter(awardsAdapter);
        // A tap passes the tapped category's five fields as extras. AwardWinnerProfile later
        // returns them to AwardDetailsActivity under the same keys.
        awardsAdapter.setListener(new CategoryAdapter.CategoryClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Intent intent = new Intent(context, AwardDetailsActivity.class);
                intent.putExtra("categoryId", awardCategories.get(position).getId());
                intent.putExtra("categoryName", awardCategories.get(position).getTitle());
                intent.putExtra("categoryWinnerCount", awardCategories.get(position).getWinnerCount());
                intent.putExtra("categoryImage", awardCategories.get(position).getImage());
                intent.putExtra("categoryDescription", awardCategories.get(position).getDescription());
                startActivity(intent);

            }
        });
        // With no network the request is skipped, and the list comes straight from the last cached
        // reply.
        if (NetworkUtils.isNetworkAvailable(context)) {
            loadAwards();
        } else {
            parseAwards(awardsCache.getWebserviceData(ApiConstants.AWARD_CATEGORIES));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen view is reported on every resume.
        MyApp.getInstance().trackScreen("AwardWinnerList Screen");
    }
}
