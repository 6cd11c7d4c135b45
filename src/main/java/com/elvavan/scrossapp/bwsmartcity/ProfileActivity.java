/*
 * Shows the stored user profile and a QR code that encodes it. onCreate reads the fields saved
 * with PrefsHelper, fills the name, "designation at company" and location views, and loads the
 * picture with Picasso. It then joins the fields into profileText and hands that to showQrCode.
 * The edit link starts EditProfileActivity with request code 111. When it returns,
 * onActivityResult rereads the same keys and rebuilds the views and the QR code. Two other links
 * open NoteActivity and share the stored "share_content" text.
 */
package com.elvavan.scrossapp.bwsmartcity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavan.scrossapp.R;
import com.elvavan.scrossapp.common.PrefsHelper;
import com.elvavan.scrossapp.util.QrCodeEncoder;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;

public class ProfileActivity extends AppCompatActivity {
    private ImageView barcodeImage;
    /**
     * Newline-separated QR payload of name, email, designation, company, image URL and address,
     * built in both onCreate and onActivityResult.
     */
    private String profileText = "";
    private String imageUrl;
    private String notificationStatus;
    private String email;
    private String company;
    private String designation;
    private String address;
    private String firstName;
    private String lastName;
    /**
     * Holds "designation at company"; onCreate appends to the initial empty value, and
     * onActivityResult resets it before rebuilding.
     */
    private String designationLine = "";
    private ImageView profileImage;
    /**
     * This activity, used as the Context for PrefsHelper, Picasso and the click listeners.
     */
    private ProfileActivity activity;
    private TextView nameView;
    private TextView designationView;
    private TextView locationView;
    private TextView designationLabelView;
    private String note = "";
    private String mobile;
    private String userId;

    /**
     * Sizes the code to three quarters of the shorter screen side: a 1080 x 1920 screen gives 1080
     * * 3 / 4 = 810 px. A WriterException is printed, and the image keeps whatever it showed
     * before.
     */
    private void showQrCode(String barcodeText) {
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        int smallerDimension = width < height ? width : height;
        smallerDimension = smallerDimension * 3 / 4;

        QrCodeEncoder qrCodeEncoder = new QrCodeEncoder(barcodeText,
                null,
                "text/plain; charset=utf-8",
                BarcodeFormat.QR_CODE.toString(),
                smallerDimension);
        try {
            Bitmap bitmap = qrCodeEncoder.encode();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

            barcodeImage.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Matches the request code used by the edit link; resultCode is not checked, so the views
        // refresh even when the edit screen is left without saving.
        if (requestCode == 111) {
            profileImage = (ImageView) findViewById(R.id.profileIv);
            String profilePic = PrefsHelper.getString(activity, "image");
            // An empty stored URL skips loading and leaves the current picture in place.
            if (!profilePic.equals("")) {
                // Skipping both the memory and network caches makes a new picture at an unchanged
                // URL show up instead of the cached old one.
                Picasso.with(activity).load(profilePic).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).placeholder(R.drawable.default_menu).error(R.drawable.default_menu).into(profileImage);
            }
            // email and imageUrl are reread too, so the QR code below is of the edited profile.
            email = PrefsHelper.getString(activity, "email");
            imageUrl = profilePic;
            firstName = PrefsHelper.getString(activity, "first_name");
            lastName = PrefsHelper.getString(activity, "last_name");
            company = PrefsHelper.getString(activity, "company");
            designation = PrefsHelper.getString(activity, "designation");
            address = PrefsHelper.getString(activity, "address");
            mobile = PrefsHelper.getString(activity, "mobile");
            nameView.setText(firstName + " " + lastName);

            // Rebuild the line from the edited values
            designationLine = "";
            // Designation "Engineer" with an empty company gives "Engineer"; an empty designation
            // with company "Foo" gives " at Foo", which trim turns into "at Foo".
            if (!designation.equalsIgnoreCase("")) {
                designationLine = designationLine + designation;
            }
            if (!company.equalsIgnoreCase("")) {
                designationLine = designationLine + " at " + company;
            }
            designationView.setText(designationLine.trim());
            // The label and value that onCreate hid for an empty line show again once it has one.
            designationLabelView.setVisibility(designationLine.isEmpty() ? View.GONE : View.VISIBLE);
            // The value follows the label's visibility, so both are shown or hidden together.
            designationView.setVisibility(designationLabelView.getVisibility());
            locationView.setText(address);

            // The same payload as the one built in onCreate, from the edited values.
            profileText = firstName + " " + lastName + " \n " + email + " \n " + designation + " \n " + company + " \n " + imageUrl + " \n " + address;
            showQrCode(profileText);

        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs the stored back transition after super has finished the activity.
        PrefsHelper.applyBackTransition(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.yellow));
        }
        setContentView(R.layout.activity_profile);
        ImageView backIv = (ImageView) findViewById(R.id.back_arrow);
        assert backIv != null;
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        activity = this;
        TextView editProfileTv = (TextView) findViewById(R.id.editprofile);
        TextView noteTv = (TextView) findViewById(R.id.mynote);
        TextView moreTv = (TextView) findViewById(R.id.moreTv);
        barcodeImage = (ImageView) findViewById(R.id.barcodeImgIv);

        userId = PrefsHelper.getString(activity, "userid");
        email = PrefsHelper.getString(activity, "email");
        notificationStatus = PrefsHelper.getString(activity, "notifcation_status");
        imageUrl = PrefsHelper.getString(activity, "image");
        company = PrefsHelper.getString(activity, "company");
        designation = PrefsHelper.getString(activity, "designation");
        address = PrefsHelper.getString(activity, "address");
        firstName = PrefsHelper.getString(activity, "first_name");
        lastName = PrefsHelper.getString(activity, "last_name");

        nameView = (TextView) findViewById(R.id.name);
        designationView = (TextView) findViewById(R.id.designation);
        designationLabelView = (TextView) findViewById(R.id.designationTxt);
        locationView = (TextView) findViewById(R.id.location);
        nameView.setText(firstName + " " + lastName);
        // True when the designation, the company or both are non-empty; when both are empty, the
        // label and the value are hidden instead of showing a blank line.
        boolean display = false;
        if (!designation.equalsIgnoreCase("")) {
            designationLine = designationLine + designation;
            display = true;
        }
        if (!company.equalsIgnoreCase("")) {
            designationLine = designationLine + " at " + company;
            display = true;
        }
        if (display) {
            designationView.setText(designationLine.trim());
        } else {
            designationLabelView.setVisibility(View.GONE);
            designationView.setVisibility(View.GONE);
        }
        locationView.setText(address);
        profileImage = (ImageView) findViewById(R.id.profileIv);

        String profilePic = PrefsHelper.getString(activity, "image");
        // With no stored URL, the default picture is set directly, without a Picasso load.
        if (!profilePic.equalsIgnoreCase("")) {
            Picasso.with(activity).load(profilePic).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).error(R.drawable.default_menu).placeholder(R.drawable.default_menu).into(profileImage);
        } else {
            profileImage.setImageResource(R.drawable.default_menu);
        }


        // Field order here must match the rebuild in onActivityResult so the code encodes the same
        // layout after an edit.
        profileText = firstName + " " + lastName + " \n " + email + " \n " + designation + " \n " + company + " \n " + imageUrl + " \n " + address;
        showQrCode(profileText);

        assert editProfileTv != null;
        editProfileTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, EditProfileActivity.class);
                // Request code 111 is the value onActivityResult checks before refreshing.
                startActivityForResult(intent, 111);
            }
        });
        assert noteTv != null;
        noteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, NoteActivity.class);
                startActivity(intent);
            }
        });

        assert moreTv != null;
        moreTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty stored share text makes the tap do nothing.
                String shareContent = PrefsHelper.getString(activity, "share_content");
                if (!shareContent.equals("")) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
                    sendIntent.setType("text/plain");
                    // Wraps the send intent in a chooser titled "Share data!" so the user picks
                    // the app to share to.
                    startActivity(Intent.createChooser(sendIntent, "Share data!"));
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApp.getInstance().trackScreen("Profile Screen");
    }
}
