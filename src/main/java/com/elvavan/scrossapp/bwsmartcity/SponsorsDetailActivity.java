/*
 * Shows one sponsor's name, type, description and logo, taken from SponsorsActivity's static
 * sponsors list at the index stored in selectedPosition by the grid tap, plus four buttons that
 * open the sponsor's social links. No intent extras are used, so both static fields must still
 * describe the tapped sponsor when onCreate runs, and each button reads the entry again when
 * clicked.
 */
package com.elvavan.scrossapp.bwsmartcity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvavan.scrossapp.R;
import com.elvavan.scrossapp.common.ApiConstants;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

public class SponsorsDetailActivity extends AppCompatActivity {

    private ImageButton backButton;
    private ImageView speakerImage;
    private TextView nameView, designationView, detailsView;
    private ImageButton facebookButton, twitterButton, linkedInButton, googlePlusButton;
    /**
     * Set by SponsorsActivity before it starts this screen; it is 0 if never assigned.
     */
    public static int selectedPosition;
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.logion_btncolor));
        }
        setContentView(R.layout.activity_sponsors_details);

        context = this;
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
                // Both the toolbar arrow and the back button just finish, without the back
                // transition the list screen applies.
                finish();
            }
        });
        backButton = (ImageButton) findViewById(R.id.backButton);
        speakerImage = (ImageView) findViewById(R.id.speaker_Image);
        nameView = (TextView) findViewById(R.id.speakerNameTxt);
        designationView = (TextView) findViewById(R.id.speakerdesignationTxt);
        detailsView = (TextView) findViewById(R.id.speakerDetailsTxt);
        facebookButton = (ImageButton) findViewById(R.id.facebookBtn);
        twitterButton = (ImageButton) findViewById(R.id.twitterBtn);
        linkedInButton = (ImageButton) findViewById(R.id.linkedInBtn);
        googlePlusButton = (ImageButton) findViewById(R.id.googlePlusBtn);

        LinearLayout mid_lay = (LinearLayout) findViewById(R.id.midlay);

        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // Each social button works the same way: an empty URL shows a toast naming the network,
        // anything else opens an ACTION_VIEW intent with the parsed URL.
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read from the static list at click time, so it reflects the list as it is then,
                // not as it was at creation.
                String url = SponsorsActivity.sponsors.get(selectedPosition).getFacebook();
                if (!url.equals("")) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                } else {
                    Toast.makeText(context, "Facebook profile not available", Toast.LENGTH_SHORT).show();
                }
            }
        });
        twitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = SponsorsActivity.sponsors.get(selectedPosition).getTwitter();
                if (!url.equals("")) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                } else {
                    Toast.makeText(context, "Twitter profile not available", Toast.LENGTH_SHORT).show();
                }
            }
        });
        linkedInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = SponsorsActivity.sponsors.get(selectedPosition).getLinkedIn();
                if (!url.equals("")) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                } else {
                    Toast.makeText(context, "LinkedIn profile not available", Toast.LENGTH_SHORT).show();
                }
            }
        });
        googlePlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = SponsorsActivity.sponsors.get(selectedPosition).getGooglePlus();
                if (!url.equals("")) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                } else {
                    Toast.makeText(context, "Google Plus profile not available", Toast.LENGTH_SHORT).show();
                }
            }
        });

        nameView.setText(SponsorsActivity.sponsors.get(selectedPosition).getName());
        // The designation view shows the sponsor type.
        designationView.setText(SponsorsActivity.sponsors.get(selectedPosition).getType());
        detailsView.setText(SponsorsActivity.sponsors.get(selectedPosition).getDescription());
        // a logo URL that is only the upload folder means no logo was uploaded
        if (!SponsorsActivity.sponsors.get(selectedPosition).getLogo().equals(ApiConstants.BASE_URL + "admin/uploads/")) {
            // Both caches are bypassed as in the list, so the logo is downloaded fresh each time
            // the screen opens.
            Picasso.with(context)
                    .load(SponsorsActivity.sponsors.get(selectedPosition).getLogo())
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .into(speakerImage);
        } else {
            speakerImage.setImageResource(R.drawable.default_menu);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApp.getInstance().trackScreen("SponsorsDetails Screen");
    }
}
