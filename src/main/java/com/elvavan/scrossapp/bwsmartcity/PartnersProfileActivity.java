/*
 * Shows one award winner's profile, namely name, function, description and photo, together with
 * the category name and image, all taken from the launching intent's extras. onCreate reads every
 * extra, binds the views, hides the function and description lines when they are empty and loads
 * both images with Picasso, skipping its memory cache and its local HTTP cache read. The toolbar
 * arrow and the back button both go through onBackPressed, and the share button sends a text
 * stored in preferences under "share_content".
 */
package com.elvavan.scrossapp.bwsmartcity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvavan.scrossapp.R;
import com.elvavan.scrossapp.common.PrefsHelper;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

public class PartnersProfileActivity extends AppCompatActivity {
    boolean initialized = true;
    String titleText = "", subtitleText = "", detailText = "", extraText = "";
    public String winnerId = "";
    String winnerCategoryName = "";
    String profileImage = "";
    String profileName = "";
    String profileFunction = "";
    String profileDescription = "";
    String winnerCategoryImage = "";
    String categoryName = "";

    private String categoryWinnerCount;
    private String categoryDescription;
    private String categoryId;

    ImageView winnerCategoryImageView;
    ImageView profileImageView;
    TextView profileNameView, profileFunctionView, profileDescriptionView, winnerCategoryNameView, pageTitleView;
    ImageView backButton;
    RelativeLayout topBackLayout;
    RelativeLayout screenLayout;
    ImageView shareButton;
    private Context context;

    /**
     * Both the toolbar arrow and the on-screen back button route here, so all three exits close
     * the screen the same way.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().setStatusBarColor(getResources().getColor(R.color.logion_btncolor));
        }
        setContentView(R.layout.activity_partners_profile);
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
        // Image, function and description default to "" when absent, which keeps the equals checks
        // below from failing on a missing extra; the name has no default.
        profileImage = intent.getExtras().getString("profileImage", "");
        profileName = intent.getExtras().getString("profileName");
        profileFunction = intent.getExtras().getString("profileFunction", "");
        profileDescription = intent.getExtras().getString("profileDescription", "");
        winnerCategoryImage = intent.getExtras().getString("winnerCategoryImage");
        categoryName = intent.getExtras().getString("winnerCategoryName");
        winnerId = intent.getExtras().getString("winnerId");
        categoryId = intent.getExtras().getString("categoryId");
        // Overwrites the value just read from "winnerCategoryName"; PartnersDetailsActivity puts
        // the same category name under both keys, so for that caller the result does not change.
        categoryName = intent.getExtras().getString("categoryName");
        categoryWinnerCount = intent.getExtras().getString("categoryWinnerCount");
        // Likewise replaces the "winnerCategoryImage" value with "categoryImage". The result must
        // be non-null, since it is compared with equals before loading.
        winnerCategoryImage = intent.getExtras().getString("categoryImage");
        categoryDescription = intent.getExtras().getString("categoryDescription");

        context = this;
        pageTitleView = (TextView) findViewById(R.id.pageTitleTv);
        backButton = (ImageView) findViewById(R.id.backBtn);
        topBackLayout = (RelativeLayout) findViewById(R.id.top_back);
        screenLayout = (RelativeLayout) findViewById(R.id.screenLy);
        shareButton = (ImageView) findViewById(R.id.shareBtn);

        winnerCategoryImageView = (ImageView) findViewById(R.id.winnerCategoryImage);
        profileImageView = (ImageView) findViewById(R.id.profileImage);
        profileNameView = (TextView) findViewById(R.id.profileNametextView);
        profileFunctionView = (TextView) findViewById(R.id.profileFunctionTextView);
        profileDescriptionView = (TextView) findViewById(R.id.profileDescriptionTextView);
        winnerCategoryNameView = (TextView) findViewById(R.id.winnerCategoryName);
        profileNameView.setText(profileName);
        // The category name is shown in the page title, the toolbar and the category label.
        pageTitleView.setText(categoryName);
        mToolbarTitle.setText(categoryName);
        // An empty function hides its view; the text is still set, so the view stays blank if it
        // is shown again.
        if (profileFunction.equals("")) {
            profileFunctionView.setVisibility(View.GONE);
        }
        profileFunctionView.setText(profileFunction);

        if (profileDescription.equals("")) {
            profileDescriptionView.setVisibility(View.GONE);
        }
        profileDescriptionView.setText(profileDescription);
        winnerCategoryNameView.setText(categoryName);

        if (!(profileImage.equals(""))) {
            // With both NO_CACHE policies each opening downloads the photo again, so a changed
            // image behind the same URL shows up at once; the default image stands in while
            // loading and on error.
            Picasso.with(context).load(profileImage).placeholder(R.drawable.default_menu).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).error(R.drawable.default_menu).into(profileImageView);
        } else {
            profileImageView.setImageResource(R.drawable.default_menu);

        }

        if (!(winnerCategoryImage.equals(""))) {
            Picasso.with(context).load(winnerCategoryImage).placeholder(R.drawable.default_menu).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).error(R.drawable.default_menu).into(winnerCategoryImageView);
        } else {
            winnerCategoryImageView.setImageResource(R.drawable.default_menu);

        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared text comes from preferences, not from this profile; when it is empty
                // the tap does nothing.
                String text = PrefsHelper.getString(context, "share_content");
                if (!(text.equals(""))) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent, "Share data!"));
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports this screen to the app-wide tracker on every resume.
        MyApp.getInstance().trackScreen("PartnerProfile Screen");

    }
}
