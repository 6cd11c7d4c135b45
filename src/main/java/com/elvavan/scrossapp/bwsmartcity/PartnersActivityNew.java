/*
 * Shows award partner categories as swipeable tabs, one PartnerWinnersFragment page per category.
 * onCreate clears the shared static list, then fetches the category JSON from the partners
 * endpoint and caches the raw body in DatabaseHelper. When offline or after a request error, it
 * parses the cached copy instead. parsePartners appends each category to the static partners list
 * and builds the pager adapter and tabs from it, and the adapter's pages read that same list.
 */
package com.elvavan.scrossapp.bwsmartcity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elvavan.scrossapp.R;
import com.elvavan.scrossapp.cache.DatabaseHelper;
import com.elvavan.scrossapp.common.ApiConstants;
import com.elvavan.scrossapp.common.PrefsHelper;
import com.elvavan.scrossapp.partners.PartnerWinnersFragment;
import com.elvavan.scrossapp.model.Category;
import com.elvavan.scrossapp.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PartnersActivityNew extends AppCompatActivity {

    /**
     * Static and shared with the adapter's getItem. onCreate clears it so a new activity does not
     * add its categories on top of an earlier one's.
     */
    public static ArrayList<Category> partners = new ArrayList<>();
    String userId = "";
    String firstCategoryId = "";
    ArrayList<String> categoryIds = new ArrayList<>();
    private PartnersPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    private Context context;
    String requestUrl = "";
    ProgressDialog progressDialog;
    private DatabaseHelper localStore;

    /**
     * Expects a JSON object with a success flag and a data array. For each entry it reads five
     * award_category_* fields and appends " PARTNERS" to the winner count ("4" becomes "4
     * PARTNERS"), then wires up the adapter and tabs. If success is not "true", the server's error
     * string is toasted. If the text is not valid JSON, the exception is printed and the tabs stay
     * empty.
     */
    private void parsePartners(String response) {
        try {
            JSONObject object = new JSONObject(response);
            if (object.getString("success").equalsIgnoreCase("true")) {
                for (int i = 0; i < object.getJSONArray("data").length(); i++) {
                    Category category = new Category();
                    JSONObject categoryObject = object.getJSONArray("data").getJSONObject(i);

                    if (i == 0) {
                        firstCategoryId = categoryObject.getString("award_category_id");
                    }
                    category.setId(categoryObject.getString("award_category_id"));
                    category.setTitle(categoryObject.getString("award_category_title"));
                    category.setWinnerCount(categoryObject.getString("award_winner_count") + " PARTNERS");
                    category.setImage(categoryObject.getString("award_category_image"));
                    category.setDescription(categoryObject.getString("award_category_info"));
                    partners.add(category);
                }

                pagerAdapter = new PartnersPagerAdapter(getSupportFragmentManager(), context, partners);
                viewPager.setAdapter(pagerAdapter);
                tabLayout.setupWithViewPager(viewPager);
                tabLayout.setTabTextColors(ColorStateList.valueOf(Color.WHITE));
                tabLayout.setSelectedTabIndicatorColor(Color.WHITE);

                // More than three tabs switch to scrollable mode, so five categories scroll while
                // three share the width in fixed mode; gravity is centered either way.
                if (tabLayout.getTabCount() > 3) {
                    tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
                    tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                } else {
                    tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
                    tabLayout.setTabMode(TabLayout.MODE_FIXED);
                }
                pagerAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(context, "" + object.getString("error"), Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Shows the dialog and builds the URL with the stored user id as a query parameter, sent as a
     * POST. On success the raw body is cached under the PARTNERS key before parsing, so a later
     * offline launch can show it; on error the cached body is parsed instead.
     */
    public void loadPartners() {
        progressDialog.show();
        userId = PrefsHelper.getString(context, "userid");
        requestUrl = ApiConstants.BASE_URL + ApiConstants.PARTNERS + "?userid=" + userId;

        Log.d("path", requestUrl);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("res: ", "" + response);
                        localStore.saveWebserviceData(ApiConstants.PARTNERS, response, "");
                        parsePartners(response);
                        progressDialog.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println("Something went wrong!");
                        error.printStackTrace();
                        // Fall back to the locally cached data
                        parsePartners(localStore.getWebserviceData(ApiConstants.PARTNERS));
                        progressDialog.dismiss();
                    }
                }
        );
        Volley.newRequestQueue(context).add(stringRequest).setShouldCache(false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs the transition after the default back handling has finished the activity.
        PrefsHelper.applyBackTransition(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clearing first matters because both lists would otherwise keep entries across launches
        // of this screen, the static one across instances.
        partners.clear();
        categoryIds.clear();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.logion_btncolor));
        }
        setContentView(R.layout.partner_new_activity);
        Toolbar mToolBar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        // The title is read from Menu_Activity's static selectedMenuName.
        toolbarTitle.setText(Menu_Activity.selectedMenuName);
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mToolBar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_chevron_left_black_24dp));
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PartnersActivityNew.this.onBackPressed();
            }
        });

        context = this;

        localStore = new DatabaseHelper(context);
        progressDialog = new ProgressDialog(context);
        // Cancelable, so the user can dismiss the loading dialog; the response still fills the
        // tabs when it arrives.
        progressDialog.setCancelable(true);
        progressDialog.setMessage("Loading...");

        viewPager = (ViewPager) findViewById(R.id.viewPagerDirectory);
        tabLayout = (TabLayout) findViewById(R.id.tabsDirectory);

        // When offline, the cached copy is parsed directly and no request is sent.
        if (NetworkUtils.isNetworkAvailable(context)) {
            loadPartners();
        } else {
            parsePartners(localStore.getWebserviceData(ApiConstants.PARTNERS));
        }

    }

    /**
     * getItem builds pages from the static list, while getCount and getPageTitle use the list
     * passed in. parsePartners passes that same static list, so the count, titles and pages agree.
     */
    class PartnersPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
        Context context;
        int currentPosition;
        List<Category> partners;

        public PartnersPagerAdapter(FragmentManager supportFragmentManager, Context context, List<Category> partners) {
            super(supportFragmentManager);
            this.context = context;
            this.partners = partners;
        }

        @Override
        public Fragment getItem(final int position) {

            Bundle bundle = new Bundle();
            // Each page receives its category's five fields as string arguments, under keys from
            // categoryId to categoryDescription.
            bundle.putString("categoryId", PartnersActivityNew.partners.get(position).getId());
            bundle.putString("categoryName", PartnersActivityNew.partners.get(position).getTitle());
            bundle.putString("categoryWinnerCount", PartnersActivityNew.partners.get(position).getWinnerCount());
            bundle.putString("categoryImage", PartnersActivityNew.partners.get(position).getImage());
            bundle.putString("categoryDescription", PartnersActivityNew.partners.get(position).getDescription());

            Fragment fragment = new PartnerWinnersFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return partners.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            currentPosition = position;
            return partners.get(position).getTitle();
        }

    }
}
