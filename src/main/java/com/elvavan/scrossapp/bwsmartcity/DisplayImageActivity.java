/*
 * Shows one image full screen, loaded by Glide from the "url" extra, and sends Back to
 * ConversationActivity.
 */
package com.elvavan.scrossapp.bwsmartcity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.elvavan.scrossapp.R;

public class DisplayImageActivity extends AppCompatActivity {
    ImageView imageView;
    /**
     * Static, so it holds the URL from the latest onCreate across instances.
     */
    static String imageUrl;
    Context context;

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
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // setStatusBarColor exists only from API 21, hence the version check.
            window.setStatusBarColor(getResources().getColor(R.color.logion_btncolor));
        }
        setContentView(R.layout.activity_display_image);
        imageUrl = getIntent().getStringExtra("url");
        imageView = (ImageView) findViewById(R.id.imageView1);
        context = this;
        // skipMemoryCache(true) keeps the decoded image out of Glide's memory cache, so each
        // opening loads it again from the disk cache or the network.
        Glide.with(context).load(imageUrl).skipMemoryCache(true).into(imageView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApp.getInstance().trackScreen("Display Image Screen");
    }
}
