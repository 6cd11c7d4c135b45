/*
 * Lists sponsors grouped by type, one tab per group, loading the groups from the sponsors endpoint
 * or, when offline or when the request fails, from the cached copy of the last good response.
 * loadSponsors keeps the parsed "data" array in sponsorGroups and builds the tabs; showSponsors
 * then refills the static sponsors list in place from one group and rebinds the grid. The adapter
 * is created once over that same list, so refilling the list is what changes the grid. Tapping a
 * cell stores its position in SponsorsDetailActivity.selectedPosition, and that screen reads the
 * entry from the static list.
 */
package com.elvavan.scrossapp.bwsmartcity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.elvavan.scrossapp.R;
import com.elvavan.scrossapp.common.ApiConstants;
import com.elvavan.scrossapp.common.PrefsHelper;
import com.elvavan.scrossapp.cache.DatabaseHelper;
import com.elvavan.scrossapp.util.ApiRequest;
import com.elvavan.scrossapp.util.NetworkUtils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SponsorsActivity extends AppCompatActivity {

    //Define a request queue

    RequestQueue requestQueue;
    Context context;
    ProgressDialog progressDialog;
    /**
     * Keeps the parsed groups between loadSponsors and later tab selections; it stays null until a
     * response parses, and showSponsors reads its length, so showSponsors must not run before
     * that.
     */
    JSONArray sponsorGroups = null;
    /**
     * Type names in response order; the tabs are added in this order, which is what ties a tab
     * index to a group index.
     */
    ArrayList sponsorTypes = new ArrayList();
    GridView gridView;
    ArrayList logoUrls = new ArrayList();
    /**
     * Static and reused for the life of the process: showSponsors clears and refills it, and the
     * detail screen indexes it by selectedPosition, so it must still hold the group that was shown
     * when the cell was tapped.
     */
    public static ArrayList<Sponsor> sponsors = new ArrayList<>();
    public static SponsorsAdapter adapter;
    private TabLayout tabLayout;
    private DatabaseHelper cache;

    /**
     * Expects {"data":[{"sponsor_type":..., "sponsor":[...]}, ...]}. A JSONException in any group
     * ends the loop and skips setupTabs, so no tabs are added for the types collected so far.
     */
    private void loadSponsors(String response) {
        JSONArray logos = new JSONArray();
        try {
            JSONObject jsonObj = new JSONObject(response);
            sponsorGroups = jsonObj.getJSONArray("data");
            sponsorTypes.clear();
            for (int i = 0; i < sponsorGroups.length(); i++) {
                JSONObject sponsorGroup = sponsorGroups.getJSONObject(i);
                String type = sponsorGroup.getString("sponsor_type");
                sponsorTypes.add(type);
                // Fills the grid from the first group; it runs once per loop pass, so with three
                // groups group 0 is rebuilt three times with the same result.
                showSponsors(0);
            }
            // Tabs are added only after every type name has been collected.
            setupTabs();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private Response.Listener<JSONObject> createSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Cached before parsing under the same key that the offline path and the error
                // listener read.
                cache.saveWebserviceData(ApiConstants.SPONSORS_ENDPOINT, response.toString(), "");
                loadSponsors(response.toString());
                progressDialog.dismiss();
            }
        };
    }

    private Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                // fall back to the cached response
                loadSponsors(cache.getWebserviceData(ApiConstants.SPONSORS_ENDPOINT));
                progressDialog.dismiss();
            }
        };
    }

    /**
     * Adds one tab per collected type to whatever tabs the layout already holds. More than four
     * tabs scroll; four or fewer share the width in fixed mode; both are centred. Example: five
     * types give a count of 5, which is over 4, so the tabs scroll.
     */
    public void setupTabs() {

        for (int i = 0; i < sponsorTypes.size(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(sponsorTypes.get(i).toString()));
        }
        int size = tabLayout.getTabCount();
        if (size > 4) {
            tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        } else {
            tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab index equals the group index because tabs were added in sponsorTypes
                // order.
                int tabPosition = tab.getPosition();
                showSponsors(tabPosition);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Finds the group whose index equals position and rebuilds sponsors and logoUrls from its
     * "sponsor" array. A position with no matching group leaves both lists unchanged, but the grid
     * is still rebound. A missing key partway through a group keeps the sponsors parsed before it.
     */
    void showSponsors(int position) {
        for (int i = 0; i < sponsorGroups.length(); i++) {
            if (i == position) {
                try {
                    JSONObject sponsorGroup = sponsorGroups.getJSONObject(i);
                    JSONArray sponsorData = sponsorGroup.getJSONArray("sponsor");
                    sponsors.clear();
                    logoUrls.clear();
                    for (int j = 0; j < sponsorData.length(); j++) {
                        JSONObject sponsorDetails = sponsorData.getJSONObject(j);
                        // Only the first six fields come from the JSON; the four social links are
                        // stored as empty strings, so for these entries the detail screen's link
                        // buttons show their "not available" toasts.
                        sponsors.add(new Sponsor(
                                sponsorDetails.getString("sponsor_id"),
                                sponsorDetails.getString("sponsor_name"),
                                sponsorDetails.getString("sponsor_description"),
                                sponsorDetails.getString("sponsor_type"),
                                sponsorDetails.getString("sponsor_type-info"),
                                sponsorDetails.getString("sponsor_logo"),
                                "",
                                "",
                                "",
                                ""));
                        // Holds each sponsor's logo URL in the same order as sponsors.
                        logoUrls.add(sponsorDetails.getString("sponsor_logo"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Clearing and then setting the same adapter makes the grid query it again, because the
        // list was changed in place with no notifyDataSetChanged call.
        gridView.setAdapter(null);
        gridView.setAdapter(adapter);

        // Each call installs a new listener in place of the previous one; the grid position it
        // receives matches the index in sponsors.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SponsorsDetailActivity.selectedPosition = position;
                Intent detailIntent = new Intent(SponsorsActivity.this, SponsorsDetailActivity.class);
                startActivity(detailIntent);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        PrefsHelper.applyBackTransition(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.logion_btncolor));
        }
        setContentView(R.layout.activity_sponsors);
        context = this;

        cache = new DatabaseHelper(context);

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
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setTabTextColors(ColorStateList.valueOf(Color.WHITE));
        tabLayout.setSelectedTabIndicatorColor(Color.RED);
        tabLayout.setBackgroundColor(getResources().getColor(R.color.black));
        requestQueue = Volley.newRequestQueue(context);

        gridView = (GridView) findViewById(R.id.gridViewGallery12);
        // The adapter keeps a reference to the static list, so later refills of that list are what
        // the grid shows.
        adapter = new SponsorsAdapter(context, sponsors);
        gridView.setAdapter(adapter);

        // The dialog is created only on this branch; the listeners that dismiss it run only for
        // the request sent here.
        if (NetworkUtils.isNetworkAvailable(context)) {
            // Progress Dialog
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Loading...");

            // Volley's JSON request
            RequestQueue queue = Volley.newRequestQueue(context);
            Map<String, String> params = new HashMap<String, String>();
            params.put("userid", PrefsHelper.getString(context, "userid"));
            ApiRequest apiRequest = new ApiRequest(Request.Method.POST, ApiConstants.BASE_URL + ApiConstants.SPONSORS_ENDPOINT, params, createSuccessListener(), createErrorListener());
            // Set before the request is queued so Volley does not answer it from its HTTP cache;
            // offline data comes from DatabaseHelper instead.
            apiRequest.setShouldCache(false);
            Log.d("requ", "" + apiRequest);
            progressDialog.show();
            queue.add(apiRequest);
        } else {
            loadSponsors(cache.getWebserviceData(ApiConstants.SPONSORS_ENDPOINT));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApp.getInstance().trackScreen("Sponsors Screen");
    }


    /**
     * Builds one grid cell per sponsor showing its name and logo; every call inflates a new row
     * and ignores convertView.
     */
    public class SponsorsAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<Sponsor> items;

        public SponsorsAdapter(Context context, ArrayList<Sponsor> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Sponsor does not override equals, so indexOf matches by identity and returns
            // position for these separately created objects.
            return items.indexOf(items.get(position));
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = ((LayoutInflater) context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.gallery_row_spo, parent, false);

            ImageView imageView = (ImageView) view.findViewById(R.id.ivp);
            final TextView textView = (TextView) view.findViewById(R.id.sponsorName);

            String name = items.get(position).getName();
            // An empty name leaves the layout's default text in place.
            if (!name.equals("")) {
                textView.setText(name);
            }
            String url = items.get(position).getLogo();
            if (!url.equals("")) {
                // Both Picasso caches are bypassed, so each bind downloads the logo again and a
                // changed image at the same URL shows at once.
                Picasso.with(context)
                        .load(url)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .into(imageView);
            }
            return view;
        }
    }

    /**
     * Plain holder for one sponsor. The constructor takes facebook, twitter, googlePlus, linkedIn
     * in that order, which differs from the field order, so callers must follow the parameter
     * order.
     */
    public class Sponsor {
        private String id;
        private String name;
        private String description;
        private String type;
        private String typeInfo;
        private String logo;
        private String facebook;
        private String linkedIn;
        private String googlePlus;
        private String twitter;

        public Sponsor(String id, String name, String description, String type, String typeInfo, String logo, String facebook, String twitter, String googlePlus, String linkedIn) {
            this.id = id;
            this.name = name;
            this.description = description;
            this.type = type;
            this.typeInfo = typeInfo;
            this.logo = logo;
            this.facebook = facebook;
            this.linkedIn = linkedIn;
            this.googlePlus = googlePlus;
            this.twitter = twitter;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public String getType() {
            return type;
        }

        public String getLogo() {
            return logo;
        }

        public String getFacebook() {
            return facebook;
        }

        public String getLinkedIn() {
            return linkedIn;
        }

        public String getGooglePlus() {
            return googlePlus;
        }

        public String getTwitter() {
            return twitter;
        }
    }
}
