/*
 * Shows one album's items in a grid that reuses the gallery layout, with no request or cache of
 * its own. Everything comes from the Intent that GalleryActivity built: the title from EXTRA_TITLE
 * and the items from EXTRA_ITEMS.
 */
package com.elvavan.scrossapp.bwsmartcity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.elvavan.scrossapp.R;
import com.elvavan.scrossapp.adapter.VideoAdapter;
import com.elvavan.scrossapp.common.PrefsHelper;
import com.elvavan.scrossapp.model.GalleryItem;

import java.util.List;

/**
 * The images and videos of one gallery album, handed on by GalleryActivity; the album's title is
 * the screen's title.
 */
public class GalleryItemsActivity extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        PrefsHelper.applyBackTransition(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same layout as GalleryActivity, so the grid is found under the same id.
        setContentView(R.layout.activity_gallery);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ((TextView) findViewById(R.id.toolbar_title)).setText(getIntent().getStringExtra(GalleryActivity.EXTRA_TITLE));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_chevron_left_black_24dp));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The unchecked cast, silenced by the annotation above, matches the ArrayList of
        // GalleryItem that GalleryActivity puts under this key.
        List<GalleryItem> items = (List<GalleryItem>) getIntent().getSerializableExtra(GalleryActivity.EXTRA_ITEMS);
        ((GridView) findViewById(R.id.galleryGrid)).setAdapter(new VideoAdapter(this, items));
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApp.getInstance().trackScreen("Gallery Album Screen");
    }
}
